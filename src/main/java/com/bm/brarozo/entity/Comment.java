/*
 * Read-only Gson target for one comment; stars1 is held as a string, so numeric use needs parsing
 * first.
 */
package com.bm.brarozo.entity;

/**
 * 验皮师评论（Gson，字段名即JSON键）
 */
public class Comment {
	private String stars1;
	private String comment1;
	private String addDate;

	public String getStars1() {
		return stars1;
	}

	public String getComment1() {
		return comment1;
	}

	public String getAddDate() {
		return addDate;
	}
}
