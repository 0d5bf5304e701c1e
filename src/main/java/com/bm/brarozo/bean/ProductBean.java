/*
 * Gson target pairing a status string with one Product read from the key data; missing keys stay
 * null.
 */
package com.bm.brarozo.bean;

import com.bm.brarozo.entity.Product;

/**
 * 拍品参数（Gson）：{"status":..,"data":{..}}
 */
public class ProductBean {
	private String status;
	private Product data;

	public String getStatus() {
		return status;
	}

	public Product getData() {
		return data;
	}
}
