/*
 * Turns a schedule JSON element into an Event by handing it to a private Gson. That Gson's only
 * extra is a Date reader, so the Event's Date fields accept either epoch milliseconds or text. The
 * private Gson has no adapter for Event, so the handover cannot call back into this adapter.
 */
package com.taltedex.calendarsimple.schedule2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.taltedex.calendarsimple.event.Event;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日程 JSON 转 Event；日期可为毫秒数或 "yyyy-MM-dd HH:mm:ss" 文字
 */
public class ScheduleJsonAdapter implements JsonDeserializer<Event> {

	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				@Override
				public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
					// A JSON number is read as milliseconds since the epoch. Any other primitive
					// is read as text.
					if (json.getAsJsonPrimitive().isNumber()) {
						return new Date(json.getAsLong());
					}
					try {
						// The text is parsed in the device's default time zone. A new formatter is
						// made on each call because SimpleDateFormat keeps state between parses.
						return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getAsString());
					} catch (ParseException e) {
						// Wrapping the error lets Gson report bad date text as its own parse
						// error.
						throw new JsonParseException(e);
					}
				}
			})
			.create();

	@Override
	public Event deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return GSON.fromJson(json, Event.class);
	}
}
