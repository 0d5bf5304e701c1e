/*
 * Holds one delivery address; it is Serializable so it can be put in an Intent or Bundle, and
 * every field is stored and returned unchanged.
 */
package com.bm.brarozo.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class UserAddress implements Serializable {
	private String id;
	private String consignee;
	private String phone;
	/**
	 * Display text for the region, kept apart from the three code fields below; nothing here keeps
	 * text and codes in step, so a caller changing the region must update all four.
	 */
	private String province_city;
	private String postcode;
	private String detail;
	/**
	 * Default flag as a string, not a boolean, so callers compare it against whatever text the
	 * data uses.
	 */
	private String isDefault;
	private String province_code;
	private String city_code;
	private String area_code;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince_city() {
		return province_city;
	}

	public void setProvince_city(String province_city) {
		this.province_city = province_city;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}
}
