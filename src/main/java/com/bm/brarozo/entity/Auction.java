/*
 * Plain holder for one auction item, each field stored and returned unchanged with no checks.
 * Amounts come in two forms: beginMoney, currentMoney, currentPrice and margin are ints that read
 * 0 when never set, while topPrice, bidPrice and paymentPrice are strings that read null, so code
 * comparing the two kinds has to parse the strings first. Every time and state field is a string
 * too, so ordering or state checks are left to the caller.
 */
package com.bm.brarozo.entity;

/**
 * 拍品（拍卖列表、详情、拍品订单）
 */
public class Auction {
	/**
	 * Identifier of the auction; the other ids kept here (topPrice_userId, createId, leatherId)
	 * are separate strings that nothing in this class ties to it.
	 */
	private String auctionId;
	private String typeName;
	private String url;
	private String yardName;
	private String unit;
	/**
	 * proceedState and state are two independent strings; setting one never changes the other.
	 */
	private String proceedState;
	private String state;
	private String publishType;
	private String oddNumber;
	/**
	 * Times are kept as text, so sorting or comparing them means parsing in the caller.
	 */
	private String beginTime;
	private String endTime;
	/**
	 * The numeric fields below are Java ints: a missing value and a real zero look the same.
	 */
	private int beginMoney;
	private int currentMoney;
	private int currentPrice;
	private int margin;
	private int rang;
	private int bidTime;
	private int count;
	private int attendPeople;
	private int personCount;
	/**
	 * Highest price as text, paired with topPrice_userId; the two are set separately, so a caller
	 * updating the leader must set both.
	 */
	private String topPrice;
	private String topPrice_userId;
	private String bidPrice;
	private String paymentPrice;
	/**
	 * payState, sendState and evaluationState are stored as given; no fixed set of values is
	 * enforced here.
	 */
	private String payState;
	private String sendState;
	private String evaluationState;
	/**
	 * The order, logistics and payment references below start out null and stay so until a setter
	 * or the parser fills them.
	 */
	private String orderNo;
	private String logisticsName;
	private String logisticsNo;
	private String createId;
	private String createName;
	private String leatherId;
	private String payName;
	private String paymentNo;

	public String getAuctionId() {
		return auctionId;
	}

	public void setAuctionId(String auctionId) {
		this.auctionId = auctionId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getYardName() {
		return yardName;
	}

	public void setYardName(String yardName) {
		this.yardName = yardName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getProceedState() {
		return proceedState;
	}

	public void setProceedState(String proceedState) {
		this.proceedState = proceedState;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}

	public void setOddNumber(String oddNumber) {
		this.oddNumber = oddNumber;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getBeginMoney() {
		return beginMoney;
	}

	public void setBeginMoney(int beginMoney) {
		this.beginMoney = beginMoney;
	}

	public int getCurrentMoney() {
		return currentMoney;
	}

	public void setCurrentMoney(int currentMoney) {
		this.currentMoney = currentMoney;
	}

	public int getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(int currentPrice) {
		this.currentPrice = currentPrice;
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public int getRang() {
		return rang;
	}

	public void setRang(int rang) {
		this.rang = rang;
	}

	public int getBidTime() {
		return bidTime;
	}

	public void setBidTime(int bidTime) {
		this.bidTime = bidTime;
	}

	/**
	 * count, attendPeople and personCount are separate counters; none is derived from another
	 * here.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAttendPeople() {
		return attendPeople;
	}

	public void setAttendPeople(int attendPeople) {
		this.attendPeople = attendPeople;
	}

	public void setPersonCount(int personCount) {
		this.personCount = personCount;
	}

	public String getTopPrice() {
		return topPrice;
	}

	public void setTopPrice(String topPrice) {
		this.topPrice = topPrice;
	}

	public String getTopPrice_userId() {
		return topPrice_userId;
	}

	public void setTopPrice_userId(String topPrice_userId) {
		this.topPrice_userId = topPrice_userId;
	}

	public String getBidPrice() {
		return bidPrice;
	}

	public void setBidPrice(String bidPrice) {
		this.bidPrice = bidPrice;
	}

	public String getPaymentPrice() {
		return paymentPrice;
	}

	public void setPaymentPrice(String paymentPrice) {
		this.paymentPrice = paymentPrice;
	}

	public String getPayState() {
		return payState;
	}

	public void setPayState(String payState) {
		this.payState = payState;
	}

	public String getSendState() {
		return sendState;
	}

	public void setSendState(String sendState) {
		this.sendState = sendState;
	}

	public void setEvaluationState(String evaluationState) {
		this.evaluationState = evaluationState;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getLogisticsName() {
		return logisticsName;
	}

	public void setLogisticsName(String logisticsName) {
		this.logisticsName = logisticsName;
	}

	public String getLogisticsNo() {
		return logisticsNo;
	}

	public void setLogisticsNo(String logisticsNo) {
		this.logisticsNo = logisticsNo;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getLeatherId() {
		return leatherId;
	}

	public void setLeatherId(String leatherId) {
		this.leatherId = leatherId;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	/**
	 * Like payName, paymentNo is a plain string returned exactly as set.
	 */
	public String getPaymentNo() {
		return paymentNo;
	}

	public void setPaymentNo(String paymentNo) {
		this.paymentNo = paymentNo;
	}
}
