/*
 * Holds one auction session as four strings: id, name, content text and introduce_pic_url, each
 * stored and returned with no parsing, so an empty or null value passes through as is.
 */
package com.bm.brarozo.entity;

/**
 * 拍卖专场
 */
public class Special_type {
	private String id;
	private String name;
	private String content;
	private String introduce_pic_url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIntroduce_pic_url() {
		return introduce_pic_url;
	}

	public void setIntroduce_pic_url(String introduce_pic_url) {
		this.introduce_pic_url = introduce_pic_url;
	}
}
