/*
 * Collects copies of event occurrences that start after a given date. collectEvents resets the
 * collected list and stores the start date and skip flag. It extends the range end to the latest
 * repeat end date among the kept events, then calls the inherited expand. expand calls
 * collectOccurrence, which adds a clone to collected when the rule's current start date lies
 * strictly between startDate and nextCal. Completed events can be dropped both before expansion
 * and per occurrence.
 */
package com.taltedex.calendarsimple.schedule.expand;

import com.taltedex.calendarsimple.category.Category;
import com.taltedex.calendarsimple.category.CategoryManager;
import com.taltedex.calendarsimple.schedule.RepeatRule;
import com.taltedex.calendarsimple.event.Event;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 范围事件收集器
 */
public class RangeEventCollector extends RepeatExpander {

	/**
	 * Filled by collectOccurrence during expand and returned by collectEvents; each collectEvents
	 * call replaces it.
	 */
	List<Event> collected;
	Date startDate;
	boolean skipCompleted;

	public List<Event> collectEvents(List<Event> events, Date startDate) {
		return collectEvents(events, startDate, false);
	}

	public List<Event> collectEvents(List<Event> events, Date startDate, boolean skipCompleted) {
		this.collected = new ArrayList<Event>();
		// A copy, so a Date passed in and changed later does not shift the lower bound.
		this.startDate = (Date) startDate.clone();
		this.skipCompleted = skipCompleted;

		// Starts equal to startDate and moves later only when an event's repeat end date is
		// strictly after it.
		Date end = new Date(startDate.getTime());

		List<RepeatRule> repeatRules = new ArrayList<RepeatRule>();
		for (Event e : events) {
			if (skipCompleted && e.isCompleted()) {
				continue;
			}

			repeatRules.add(e);
			Date until = getRepeatEndDate(e);

			if (until != null && until.after(end)) {
				end = until;
			}
		}

		// 范围为空时延长结束时间
		if (end.getTime() == startDate.getTime()) {
			// 864000000000 ms is 10000 days, used when no kept event has a later repeat end date.
			end.setTime(end.getTime() + 864000000000L);
		}
		super.expand(repeatRules, startDate, end);
		return this.collected;
	}

	private Date getRepeatEndDate(Event event) {
		Date until = event.getRepeatEndDate();

		if (until != null) {
			// Returns a copy, so the range end held in collectEvents is never the event's own Date
			// object.
			return (Date) until.clone();
		}
		return null;
	}

	@Override
	public List<Object> collectOccurrence(RepeatRule repeatRule, Calendar currentCal, Calendar nextCal,
			boolean completed) {
		List<Object> results = new ArrayList<Object>();
		if (completed) {
			// Copies of completed occurrences would be marked completed below, so they are dropped
			// when completed events are skipped.
			if (skipCompleted) {
				return results;
			}
		}
		// Both bounds are strict, so an occurrence exactly at startDate is not collected.
		if (repeatRule.getStartDate().after(startDate) && repeatRule.getStartDate().before(nextCal.getTime())) {
			Event clone = (Event) repeatRule.clone();
			if (completed) {
				clone.setCompleted(true);
			}
			this.collected.add(clone);
			// Results go into collected rather than the return value, which is null here and an
			// empty list otherwise.
			return null;
		}
		return results;
	}

	@Override
	public Map<String, Integer> getCategoryColors() {
		CategoryManager categoryManager = new CategoryManager();
		Map<String, Category> categoryStyles = categoryManager.getCategories();

		Map<String, Integer> map = new HashMap<String, Integer>();
		if (categoryStyles != null) {
			for (Map.Entry<String, Category> entry : categoryStyles.entrySet()) {
				map.put(entry.getKey(), entry.getValue().getColor());
			}
		}
		return map;
	}
}
