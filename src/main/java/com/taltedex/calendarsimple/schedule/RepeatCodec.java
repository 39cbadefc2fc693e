/*
 * Converts repeat rules to and from JSON with one shared Gson instance, whose adapter writes dates
 * as millisecond numbers. Both encode and applyTo go through copyRule, which copies the ten rule
 * fields one by one.
 */
package com.taltedex.calendarsimple.schedule;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.taltedex.calendarsimple.event.Event;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 重复规则与字符串（JSON，日期为毫秒数）之间的转换，用于在界面之间传递规则。
 */
public class RepeatCodec {

	static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, new DateAdapter())
			.create();

	public static String encode(RepeatRule rule) {
		// Copying into a plain RepeatRule first means only the rule's fields reach the JSON, even
		// when an Event or another subclass is passed.
		RepeatRule copy = new RepeatRule();
		copyRule(rule, copy);
		return GSON.toJson(copy, RepeatRule.class);
	}

	public static RepeatRule decode(String text) {
		// Null or empty text gives a default rule instead of an error.
		if (text == null || text.length() == 0) {
			return new RepeatRule();
		}
		RepeatRule rule = GSON.fromJson(text, RepeatRule.class);
		// A missing start date becomes the current moment, so callers never receive a null start
		// date.
		if (rule.getStartDate() == null) {
			rule.setStartDate(new Date());
		}
		return rule;
	}

	/**
	 * 把规则的各项写入事件
	 */
	public static void applyTo(Event event, RepeatRule rule) {
		copyRule(rule, event);
	}

	static void copyRule(RepeatRule from, RepeatRule to) {
		to.setRepeatType(from.getRepeatType());
		to.setStartDate(from.getStartDate());
		to.setReminderSeconds(from.getReminderSeconds());
		to.setInterval(from.getInterval());
		to.setCount(from.getCount());
		to.setRepeatEndDate(from.getRepeatEndDate());
		to.setRepeatWeekday(from.getRepeatWeekday());
		to.setMonthDayText(from.getMonthDayText());
		to.setByMonth(from.getByMonth());
		to.setTempTime(from.getTempTime());
	}

	static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			// A date becomes its milliseconds since the epoch, for example 0 for the epoch itself,
			// and deserialize reads that number back.
			return new JsonPrimitive(src.getTime());
		}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			return new Date(json.getAsLong());
		}
	}
}
