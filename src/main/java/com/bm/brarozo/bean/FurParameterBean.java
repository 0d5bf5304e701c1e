/*
 * Gson target for a response holding a status string and one FurParameter under the key bean;
 * absent keys leave the fields null.
 */
package com.bm.brarozo.bean;

import com.bm.brarozo.entity.FurParameter;

/**
 * 二维码皮草信息（Gson）：{"status":..,"bean":{..}}
 */
public class FurParameterBean {
	private String status;
	private FurParameter bean;

	public String getStatus() {
		return status;
	}

	public FurParameter getBean() {
		return bean;
	}
}
