/*
 * Holds one margin order as plain strings (number, type name, date, payment state and amount),
 * each stored and returned exactly as set with no parsing or validation.
 */
package com.bm.brarozo.entity;

/**
 * 保证金订单
 */
public class MarginOrder {
	private String marginId;
	private String marginNo;
	private String typeName;
	private String addDate;
	private String payState;
	/**
	 * The amount is text; arithmetic on it needs parsing by the caller.
	 */
	private String payment;

	public void setMarginId(String marginId) {
		this.marginId = marginId;
	}

	public String getMarginNo() {
		return marginNo;
	}

	public void setMarginNo(String marginNo) {
		this.marginNo = marginNo;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}
}
