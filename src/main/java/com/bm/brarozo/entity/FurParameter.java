/*
 * Serializable bag of string fields, most prefixed pc. Every field has a plain getter and setter
 * that store or return the value unchanged, with no trimming, validation or defaults, so a field
 * never set reads as null. Setters may be called in any order, because no field depends on
 * another.
 */
package com.bm.brarozo.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding, removing or retyping a field changes the derived one
 * and breaks reading of earlier serialized copies.
 */
public class FurParameter implements Serializable{

	  private String  pcCKNo;
	   private String  pcName;
	   private String  pcNo;
	   private String  pcCode;
	   private String  pcType;
	   private String  pcSource;
	   private String  pcColor;
	   private String  pcSize;
	   private String  pcLevel;
	   private String  pcClarity;
	   private String  pcMaoFeng;
	   private String  pcSex;
	   private String  pcRecord;
	   private String  pcResume;
	   private String  pcShippers;
	   private String  pcCKName;
	   private String  pcState;
	   /**
	    * Held as a String, which keeps leading zeros and separators. A value such as "0512" would
	    * lose its leading zero if stored as a number.
	    */
	   private String  pcTel;
	   /**
	    * The two URL fields are independent, and setting one never touches the other.
	    */
	   private String  pcUrl;
	   private String  pcUrl1;
	   private String  pcVideo;
	   private String  pcWay;
	   private String  userImages;
	   private String  pcMessage;
	   /**
	    * The price is text. Arithmetic needs parsing, and a null or non-numeric value must be
	    * handled by the caller.
	    */
	   private String  pcPrice;
	   
	   public String getPcPrice() {
		return pcPrice;
	}

	public void setPcPrice(String pcPrice) {
		this.pcPrice = pcPrice;
	}

	public String getPcMessage() {
		return pcMessage;
	}

	public void setPcMessage(String pcMessage) {
		this.pcMessage = pcMessage;
	}

	public String getPcCKName() {
		return pcCKName;
	}

	public void setPcCKName(String pcCKName) {
		this.pcCKName = pcCKName;
	}

	public String getUserImages() {
		return userImages;
	}

	public void setUserImages(String userImages) {
		this.userImages = userImages;
	}

	public String getPcUrl1() {
		return pcUrl1;
	}

	public void setPcUrl1(String pcUrl1) {
		this.pcUrl1 = pcUrl1;
	}

	public String getPcCKNo() {
		return pcCKNo;
	}

	public void setPcCKNo(String pcCKNo) {
		this.pcCKNo = pcCKNo;
	}

	public String getPcClarity() {
		return pcClarity;
	}

	public void setPcClarity(String pcClarity) {
		this.pcClarity = pcClarity;
	}

	public String getPcCode() {
		return pcCode;
	}

	public void setPcCode(String pcCode) {
		this.pcCode = pcCode;
	}

	public String getPcColor() {
		return pcColor;
	}

	public void setPcColor(String pcColor) {
		this.pcColor = pcColor;
	}

	public String getPcLevel() {
		return pcLevel;
	}

	public void setPcLevel(String pcLevel) {
		this.pcLevel = pcLevel;
	}

	public String getPcMaoFeng() {
		return pcMaoFeng;
	}

	public void setPcMaoFeng(String pcMaoFeng) {
		this.pcMaoFeng = pcMaoFeng;
	}

	public String getPcName() {
		return pcName;
	}

	public void setPcName(String pcName) {
		this.pcName = pcName;
	}

	public String getPcNo() {
		return pcNo;
	}

	public void setPcNo(String pcNo) {
		this.pcNo = pcNo;
	}

	public String getPcRecord() {
		return pcRecord;
	}

	public void setPcRecord(String pcRecord) {
		this.pcRecord = pcRecord;
	}

	public String getPcResume() {
		return pcResume;
	}

	public void setPcResume(String pcResume) {
		this.pcResume = pcResume;
	}

	public String getPcSex() {
		return pcSex;
	}

	public void setPcSex(String pcSex) {
		this.pcSex = pcSex;
	}

	public String getPcShippers() {
		return pcShippers;
	}

	public void setPcShippers(String pcShippers) {
		this.pcShippers = pcShippers;
	}

	public String getPcSize() {
		return pcSize;
	}

	public void setPcSize(String pcSize) {
		this.pcSize = pcSize;
	}

	public String getPcSource() {
		return pcSource;
	}

	public void setPcSource(String pcSource) {
		this.pcSource = pcSource;
	}

	public String getPcState() {
		return pcState;
	}

	public void setPcState(String pcState) {
		this.pcState = pcState;
	}

	public String getPcTel() {
		return pcTel;
	}

	public void setPcTel(String pcTel) {
		this.pcTel = pcTel;
	}

	public String getPcType() {
		return pcType;
	}

	public void setPcType(String pcType) {
		this.pcType = pcType;
	}

	public String getPcUrl() {
		return pcUrl;
	}

	public void setPcUrl(String pcUrl) {
		this.pcUrl = pcUrl;
	}

	public String getPcVideo() {
		return pcVideo;
	}

	public void setPcVideo(String pcVideo) {
		this.pcVideo = pcVideo;
	}

	public String getPcWay() {
		return pcWay;
	}

	public void setPcWay(String pcWay) {
		this.pcWay = pcWay;
	}

	
}
