/*
 * Holds a merchant's id, name, url and the zonghe and jiaoyi strings; it is Serializable so it can
 * be placed in a Bundle or Intent extra, and every value is returned exactly as set.
 */
package com.bm.brarozo.entity;

import java.io.Serializable;

/**
 * 商户
 */
public class Merchant implements Serializable {
	private String mid;
	private String name;
	private String url;
	private String zonghe;
	private String jiaoyi;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getZonghe() {
		return zonghe;
	}

	public void setZonghe(String zonghe) {
		this.zonghe = zonghe;
	}

	public String getJiaoyi() {
		return jiaoyi;
	}

	public void setJiaoyi(String jiaoyi) {
		this.jiaoyi = jiaoyi;
	}
}
