/*
 * Holds one schedule's repeat rule together with display fields such as category, color, flag and
 * holiday name, as a bean that Gson can serialize and that can be cloned. RepeatExpander clones a
 * rule for each occurrence and gives the copy that occurrence's start, and getDueDate then works
 * out the end from that start. clone copies both Date fields, so changing a copy's dates in place
 * leaves the original alone. equals compares only the fields that define the repetition and the
 * time, and hashCode uses a subset of them, so equal rules always hash alike.
 */
package com.taltedex.calendarsimple.schedule;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 重复规则：开始时间、持续秒数、重复类型（0 不重复，1 每天，5 工作日，7 每周，29 农历每月，31 每月，
 * 354 农历每年，365 每年）、间隔、次数、截止日期、星期（"MON:WED"，每月第几个星期为 "2MON"）、
 * 日（"1".."31"，"-1" 为最后一天；农历类型为农历日）、月（从 0 起；农历每年为农历月）。
 */
public class RepeatRule implements Serializable, Cloneable {

	private static final long serialVersionUID = 4391682201145027433L;

	@SerializedName("start")
	protected Date startDate = new Date();

	@SerializedName("timeZone")
	protected String timeZone;

	// 持续秒数，结束时间 = 开始时间 + 该值
	@SerializedName("reminderSeconds")
	protected int reminderSeconds;

	@SerializedName("type")
	protected int type;

	@SerializedName("interval")
	protected int interval = 1;

	@SerializedName("count")
	protected int count;

	@SerializedName("until")
	protected Date repeatEndDate;

	@SerializedName("byDay")
	protected String repeatWeekday;

	/**
	 * Holds the by-month-day value and is read and written only through getMonthDayText and
	 * setMonthDayText.
	 */
	@SerializedName("byMonthDay")
	protected String lunarText;

	/**
	 * Holds the by-month value and is read and written only through getByMonth and setByMonth.
	 */
	@SerializedName("byMonth")
	protected String remark;

	@SerializedName("tempTime")
	protected String tempTime;

	@SerializedName("holidayName")
	protected String holidayName;

	@SerializedName("categoryName")
	protected String categoryName;

	@SerializedName("flagged")
	protected boolean flagged;

	@SerializedName("sequence")
	protected int sequence;

	@SerializedName("rule")
	protected String rule;

	@SerializedName("color")
	protected int color;

	/**
	 * Has no SerializedName, so Gson uses the field name itself. getOccurrenceDates treats null as
	 * empty.
	 */
	protected List<Occurrence> occurrences;

	// 展开时该次发生所属规则的原开始时间
	protected transient Date originalStart;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * 本次发生的结束时间
	 */
	public Date getDueDate() {
		// Multiplying by 1000L keeps the arithmetic in long, so a large duration cannot overflow
		// int. For example, 3600 seconds moves the end 3,600,000 ms past the start.
		return new Date(getStartDate().getTime() + getReminderSeconds() * 1000L);
	}

	public Date getOriginalStart() {
		return originalStart;
	}

	public void setOriginalStart(Date originalStart) {
		this.originalStart = originalStart;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public int getReminderSeconds() {
		return reminderSeconds;
	}

	public void setReminderSeconds(int reminderSeconds) {
		this.reminderSeconds = reminderSeconds;
	}

	public int getRepeatType() {
		return type;
	}

	public void setRepeatType(int type) {
		this.type = type;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Date getRepeatEndDate() {
		return repeatEndDate;
	}

	public void setRepeatEndDate(Date repeatEndDate) {
		this.repeatEndDate = repeatEndDate;
	}

	public String getRepeatWeekday() {
		return repeatWeekday;
	}

	public void setRepeatWeekday(String repeatWeekday) {
		this.repeatWeekday = repeatWeekday;
	}

	public String getMonthDayText() {
		return lunarText;
	}

	public void setMonthDayText(String monthDay) {
		this.lunarText = monthDay;
	}

	public String getByMonth() {
		return remark;
	}

	public void setByMonth(String month) {
		this.remark = month;
	}

	public String getTempTime() {
		return tempTime;
	}

	public void setTempTime(String tempTime) {
		this.tempTime = tempTime;
	}

	public String getHolidayName() {
		return holidayName;
	}

	public void setHolidayName(String holidayName) {
		this.holidayName = holidayName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public List<Date> getOccurrenceDates() {
		// Builds a new list on every call and returns an empty list when occurrences is null.
		List<Date> result = new ArrayList<Date>();
		if (occurrences != null) {
			for (Occurrence o : occurrences) {
				result.add(o.getDate());
			}
		}
		return result;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone is shallow, so Strings and the occurrences list stay shared between the
			// copy and the original. Only the two Dates are copied below.
			RepeatRule copy = (RepeatRule) super.clone();
			if (startDate != null) {
				copy.startDate = (Date) startDate.clone();
			}
			if (repeatEndDate != null) {
				copy.repeatEndDate = (Date) repeatEndDate.clone();
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RepeatRule)) {
			return false;
		}
		RepeatRule r = (RepeatRule) o;
		// timeZone, holidayName, categoryName, flagged, sequence, rule, color and occurrences take
		// no part in equality.
		return type == r.type && interval == r.interval && count == r.count
				&& reminderSeconds == r.reminderSeconds
				&& same(startDate, r.startDate) && same(repeatEndDate, r.repeatEndDate)
				&& same(repeatWeekday, r.repeatWeekday) && same(lunarText, r.lunarText)
				&& same(remark, r.remark) && same(tempTime, r.tempTime);
	}

	@Override
	public int hashCode() {
		// Uses only fields that equals also compares, which keeps the hash contract. A null start
		// contributes 0.
		return type * 31 + interval * 7 + count + (startDate == null ? 0 : startDate.hashCode());
	}

	private static boolean same(Object a, Object b) {
		// Two nulls count as equal. A null and a non-null value never do.
		return a == null ? b == null : a.equals(b);
	}
}
