/*
 * Read-only Gson target for one list entry: id, name, resume and userImages, each a string
 * returned exactly as parsed.
 */
package com.bm.brarozo.entity;

/**
 * 验皮师（Gson，字段名即JSON键）
 */
public class YanPiShi {
	private String id;
	private String name;
	private String resume;
	private String userImages;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getResume() {
		return resume;
	}

	public String getUserImages() {
		return userImages;
	}
}
