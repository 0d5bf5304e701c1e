/*
 * Serializable record of one review: the reviewer, the rated item, the seller, the settlement it
 * belongs to, a score and its text and state. Every field is a String, with plain getters and
 * setters that do no trimming or checking.
 */
package com.bm.brarozo.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the derived one and breaks
 * reading of earlier serialized copies.
 */
public class CommodityEvaluation implements Serializable{
	private String name;
	/**
	 * The score is text. Callers must parse it and cope with null, because every field starts as
	 * null until its setter runs.
	 */
	private String score;
	private String commontState;
	private String leatherid;
	private String username;
	private String commonttext;
	private String usercode;
	private String sellerid;
	private String settlementId;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getCommontState() {
		return commontState;
	}
	public void setCommontState(String commontState) {
		this.commontState = commontState;
	}
	public String getLeatherid() {
		return leatherid;
	}
	public void setLeatherid(String leatherid) {
		this.leatherid = leatherid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getCommonttext() {
		return commonttext;
	}
	public void setCommonttext(String commonttext) {
		this.commonttext = commonttext;
	}
	public String getUsercode() {
		return usercode;
	}
	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}
	public String getSellerid() {
		return sellerid;
	}
	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}
	public String getSettlementId() {
		return settlementId;
	}
	public void setSettlementId(String settlementId) {
		this.settlementId = settlementId;
	}
	
	
}
