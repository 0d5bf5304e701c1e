/*
 * Generic Gson target for list responses; subclasses fix T so Gson can read the element type from
 * their declared superclass.
 */
package com.bm.brarozo.bean;

import java.util.List;

/**
 * 列表接口的返回（Gson）：{"status":..,"rows":[..]}
 */
public class RowsBean<T> {
	private String status;
	private List<T> rows;

	public String getStatus() {
		return status;
	}

	public List<T> getRows() {
		return rows;
	}
}
