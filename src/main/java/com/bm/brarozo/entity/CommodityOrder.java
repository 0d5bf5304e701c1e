/*
 * Holds one settlement order with its buyer, delivery, payment and logistics details plus the list
 * of commodities in it, each field stored and returned unchanged. It is Serializable so the order
 * list fragments can put it into Intent extras for the detail, payment and return screens.
 */
package com.bm.brarozo.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品订单（一个商户的一笔结算订单）
 */
public class CommodityOrder implements Serializable {
	private String oid;
	private String merchant;
	private String orderState;
	/**
	 * The order list fragment treats the literal text "null" here as no payment date and shows an
	 * offline-payment label instead.
	 */
	private String payDate;
	private String consignee;
	private String phone;
	private String postCode;
	private String address;
	/**
	 * Kept as text and handed as is to the payment screen as its price extra.
	 */
	private String totalPrice;
	/**
	 * logisticsNo and logcompany are sent to the logistics screen as the extras postid and type.
	 */
	private String logisticsNo;
	private String logcompany;
	private String paymentNo;
	/**
	 * Serialized along with the order, so each Commodity must be serializable too or writing the
	 * Intent extra fails.
	 */
	private List<Commodity> listCommodity;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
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

	public String getPostCode() {
		return postCode;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getLogisticsNo() {
		return logisticsNo;
	}

	public void setLogisticsNo(String logisticsNo) {
		this.logisticsNo = logisticsNo;
	}

	public String getLogcompany() {
		return logcompany;
	}

	public void setLogcompany(String logcompany) {
		this.logcompany = logcompany;
	}

	public String getPaymentNo() {
		return paymentNo;
	}

	public void setPaymentNo(String paymentNo) {
		this.paymentNo = paymentNo;
	}

	public List<Commodity> getListCommodity() {
		return listCommodity;
	}

	public void setListCommodity(List<Commodity> listCommodity) {
		this.listCommodity = listCommodity;
	}
}
