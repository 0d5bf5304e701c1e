/*
 * Read-only set of fur parameters: the eight protected fields have getters but no setters here, so
 * they are filled by Gson or written by the FiltrateParams subclass. checkLeather is private with
 * no setter, so FiltrateParams cannot write it.
 */
package com.bm.brarozo.entity;

import java.io.Serializable;

/**
 * 拍品的皮草参数（Gson，字段名即JSON键）；FiltrateParams以同样的字段作筛选条件
 */
public class Product implements Serializable {
	protected String sex;
	protected String level;
	protected String lSource;
	protected String leatherType;
	protected String color;
	protected String size;
	protected String leatherLength;
	protected String definition;
	private String checkLeather;

	public String getSex() {
		return sex;
	}

	public String getLevel() {
		return level;
	}

	public String getlSource() {
		return lSource;
	}

	public String getLeatherType() {
		return leatherType;
	}

	public String getColor() {
		return color;
	}

	public String getSize() {
		return size;
	}

	public String getLeatherLength() {
		return leatherLength;
	}

	public String getDefinition() {
		return definition;
	}

	public String getCheckLeather() {
		return checkLeather;
	}
}
