/*
 * Adds a date and a second set of accessor names over the inherited fields: nickName, busStars and
 * busContent read and write username, score and commonttext, so both names always show the same
 * value.
 */
package com.bm.brarozo.entity;

/**
 * 评价列表中的一条评价：与CommodityEvaluation是同一条服务器数据
 * （username/score/commonttext），另加评价日期adddate
 */
public class Evaluation extends CommodityEvaluation {
	private String addDate;

	public String getNickName() {
		return getUsername();
	}

	public void setNickName(String nickName) {
		setUsername(nickName);
	}

	public String getBusStars() {
		return getScore();
	}

	public void setBusStars(String busStars) {
		setScore(busStars);
	}

	public String getBusContent() {
		return getCommonttext();
	}

	public void setBusContent(String busContent) {
		setCommonttext(busContent);
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
}
