/*
 * A Serializable holder whose fields Gson fills by the given JSON names. Both day lists start out
 * empty and are kept non-null by their getters.
 */
package com.taltedex.calendarsimple.schedule;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件的扩展信息（以 JSON 存储）：分类、附加文字与时间、提醒状态，以及按距开始日的天数记录的
 * 已完成（included）与已删除（excluded）的重复日。
 */
public class EventExtension implements Serializable {

	/**
	 * A fixed version id, so serialized forms stay readable as long as the class shape is kept.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("label")
	String label;

	@SerializedName("name")
	String name;

	@SerializedName("text")
	String text;

	@SerializedName("time")
	long time;

	@SerializedName("type")
	int type;

	@SerializedName("includedDays")
	List<Integer> includedDays = new ArrayList<Integer>();

	@SerializedName("excludedDays")
	List<Integer> excludedDays = new ArrayList<Integer>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<Integer> getIncludedDays() {
		// JSON that holds null for a list sets the field to null. The getter then stores a new
		// empty list, so items added through the returned list are kept.
		if (includedDays == null) {
			includedDays = new ArrayList<Integer>();
		}
		return includedDays;
	}

	public List<Integer> getExcludedDays() {
		if (excludedDays == null) {
			excludedDays = new ArrayList<Integer>();
		}
		return excludedDays;
	}
}
