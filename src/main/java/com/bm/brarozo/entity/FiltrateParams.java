/*
 * Reuses Product's protected fields as filter values and supplies the setters Product lacks, so
 * Product's getters read back whatever is written here and getSource always agrees with
 * getlSource. leatherName and price are extra conditions kept only in this subclass; since the
 * class extends a Serializable type, they travel with it when it is serialized.
 */
package com.bm.brarozo.entity;

/**
 * 拍品筛选条件：皮草参数沿用Product的字段（来源=lSource，品种=leatherType），
 * 另加皮草名称和价格；未选的条件为null
 */
public class FiltrateParams extends Product {
	private String leatherName;
	private String price;

	public String getLeatherName() {
		return leatherName;
	}

	public void setLeatherName(String leatherName) {
		this.leatherName = leatherName;
	}

	public String getSource() {
		return lSource;
	}

	public void setSource(String source) {
		this.lSource = source;
	}

	public String getBreed() {
		return leatherType;
	}

	public void setBreed(String breed) {
		this.leatherType = breed;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setLeatherLength(String leatherLength) {
		this.leatherLength = leatherLength;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
