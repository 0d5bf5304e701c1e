/*
 * Mutable holder for account, profile and bank fields; each setter stores its value as given with
 * no trimming or checks, so validation is left to the code that reads it back.
 */
package com.bm.brarozo.entity;

/**
 * 用户（注册、登录、修改密码、个人资料、银行卡）；未设置的字段为null，校验时跳过
 */
public class User {
	private String phone;
	private String password;
	/**
	 * Second copy of the password as typed; nothing here compares it with password, so any match
	 * check lies with the caller.
	 */
	private String verify_password;
	/**
	 * Held as a string, so leading zeros in a typed code are kept.
	 */
	private String phone_verifyCody;
	private String state;
	private String type;
	/**
	 * name, trueName and userName are three separate fields; setting one never fills the others.
	 */
	private String name;
	private String trueName;
	private String email;
	private String company;
	private String demand;
	private String userName;
	/**
	 * Bank name and card number are strings, so a card number with leading zeros or longer than a
	 * long can hold is kept exactly.
	 */
	private String bankName;
	private String bankCode;
	private String eNo;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVerify_password() {
		return verify_password;
	}

	public void setVerify_password(String verify_password) {
		this.verify_password = verify_password;
	}

	public String getPhone_verifyCody() {
		return phone_verifyCody;
	}

	public void setPhone_verifyCody(String phone_verifyCody) {
		this.phone_verifyCody = phone_verifyCody;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDemand() {
		return demand;
	}

	public void setDemand(String demand) {
		this.demand = demand;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	/**
	 * Accessor names keep the lowercase e of the field eNo.
	 */
	public String geteNo() {
		return eNo;
	}

	public void seteNo(String eNo) {
		this.eNo = eNo;
	}
}
