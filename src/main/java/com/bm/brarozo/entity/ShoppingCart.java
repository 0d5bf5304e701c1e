/*
 * Serializable line of a shopping cart: the item, its buyer and seller, the quantity and price,
 * and payment and status flags. Every field is a String with a plain getter and setter, so
 * quantities and prices must be parsed before any total is worked out.
 */
package com.bm.brarozo.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields breaks reading of copies serialized
 * before the change.
 */
public class ShoppingCart implements Serializable{

	private String shoppid;
	private String saleUnit;
	/**
	 * A line total needs both values parsed. For example, a price of "12.5" and a buynum of "2"
	 * give 25.0, while a null in either must be handled first.
	 */
	private String price;
	private String saleFenlei;
	private String saleUrl;
	private String leatherid;
	private String usercode;
	private String buynum;
	/**
	 * A free string with no fixed set of values. Comparisons against it must match the exact text
	 * the producer used.
	 */
	private String ispayment;
	private String adddate;
	private String salename;
	private String sellerid;//商家id
	private String sellername;//商家名字
	
	public String getShoppid() {
		return shoppid;
	}
	public void setShoppid(String shoppid) {
		this.shoppid = shoppid;
	}
	public String getSaleUnit() {
		return saleUnit;
	}
	public void setSaleUnit(String saleUnit) {
		this.saleUnit = saleUnit;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSaleFenlei() {
		return saleFenlei;
	}
	public void setSaleFenlei(String saleFenlei) {
		this.saleFenlei = saleFenlei;
	}
	public String getSaleUrl() {
		return saleUrl;
	}
	public void setSaleUrl(String saleUrl) {
		this.saleUrl = saleUrl;
	}
	public String getLeatherid() {
		return leatherid;
	}
	public void setLeatherid(String leatherid) {
		this.leatherid = leatherid;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public String getBuynum() {
		return buynum;
	}
	public void setBuynum(String buynum) {
		this.buynum = buynum;
	}
	public String getIspayment() {
		return ispayment;
	}
	public void setIspayment(String ispayment) {
		this.ispayment = ispayment;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	public String getSalename() {
		return salename;
	}
	public void setSalename(String salename) {
		this.salename = salename;
	}
	public String getSellerid() {
		return sellerid;
	}
	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}
	public String getSellername() {
		return sellername;
	}
	public void setSellername(String sellername) {
		this.sellername = sellername;
	}
	/**
	 * Declared after the accessors, but it is serialized like any other instance field regardless
	 * of where it appears.
	 */
	private String status;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}


}
