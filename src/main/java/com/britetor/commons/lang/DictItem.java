/*
 * Mutable bean for one dictionary entry, filled through setters; of its four fields only key and
 * value have getters.
 */
package com.britetor.commons.lang;

/**
 * 数据字典条目 group.cate.key=value
 */
public class DictItem {
	private String group;

	private String cate;

	private String key;

	private String value;

	public void setGroup(String group) {
		this.group = group;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
