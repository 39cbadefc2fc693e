/*
 * Models a calendar event on top of RepeatRule: Gson fills the fields from JSON, and an
 * EventExtension object holds the label, text, time, extra type and the included and excluded day
 * offsets. computeStatus derives an overdue status from the repeat type, the completed flag, a due
 * date and the extra type. setStartDate, setCompleted and setRepeatType reset the extra type to 0
 * in the cases they check, so that status stays consistent. Parceling writes the whole object
 * through Java serialization, and CREATOR reads it back the same way.
 */
package com.taltedex.calendarsimple.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltedex.calendarsimple.schedule.EventExtension;
import com.taltedex.calendarsimple.schedule.Occurrence;
import com.taltedex.calendarsimple.schedule.RepeatRule;
import com.taltedex.calendarsimple.util.DateUtil;
import com.taltedex.calendarsimple.util.GsonHolder;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 事件
 */
public class Event extends RepeatRule implements Parcelable {

	private static final long serialVersionUID = -850472324784623525L;

	@SerializedName("accessType")
	int accessType;

	/**
	 * Gson reads either "ownerId" or "owner" from JSON but writes only "ownerId"; "title" and
	 * "text" below work the same way.
	 */
	@SerializedName(value = "ownerId", alternate = "owner")
	long ownerId;

	/**
	 * The server's JSON "id" lands here and is exposed through getId and setId; it is separate
	 * from eventId.
	 */
	@SerializedName("id")
	long serverId;

	@SerializedName("location")
	String location;

	@SerializedName(value = "title", alternate = "text")
	String title;

	@SerializedName("description")
	String description;

	@SerializedName("checkCompleted")
	boolean completed;

	@SerializedName("uuid")
	String uuid;

	@SerializedName("url")
	String url;

	@SerializedName("syncState")
	String syncState;

	@SerializedName("statusBusy")
	boolean statusBusy;

	@SerializedName("allDayEvent")
	boolean allDayEvent;

	@SerializedName("created")
	long created;

	@SerializedName("modified")
	long modified;

	/**
	 * Starts as "S" for objects built through the constructor, until JSON or setCalendarType
	 * supplies another value.
	 */
	@SerializedName("calendarType")
	String calendarType = "S";

	private boolean pendingSync;

	@SerializedName("eventId")
	private long eventId;

	// 来源
	@SerializedName("fromType")
	private int fromType = 0;

	@SerializedName("relatedUuid")
	String relatedUuid;

	/**
	 * Starts non-null, so the getters and setters that delegate to it work on a fresh event. The
	 * included and excluded lists hold day offsets from the start date, not dates.
	 */
	@SerializedName("extension")
	EventExtension extension = new EventExtension();

	public String getExtraLabel() {
		return getExtension().getLabel();
	}

	public String getRelatedUuid() {
		return relatedUuid;
	}

	public int getFromType() {
		return fromType;
	}

	public long getId() {
		return serverId;
	}

	public String getLocation() {
		return this.location;
	}

	public long getModified() {
		return this.modified;
	}

	public long getOwnerId() {
		return this.ownerId;
	}

	public long getExtraTime() {
		return getExtension().getTime();
	}

	public String getExtraText() {
		return getExtension().getText();
	}

	public String getSyncState() {
		return this.syncState;
	}

	public String getTitle() {
		return this.title;
	}

	public String getUrl() {
		return this.url;
	}

	public String getUuid() {
		return this.uuid;
	}

	public boolean isAllDayEvent() {
		return this.allDayEvent;
	}

	public boolean isCompleted() {
		return this.completed;
	}

	public boolean hasExcludedDates() {
		return getExtension().getExcludedDays().size() > 0;
	}

	public boolean hasIncludedDates() {
		return getExtension().getIncludedDays().size() > 0;
	}

	public boolean isPendingSync() {
		return this.pendingSync;
	}

	public boolean isStatusBusy() {
		return this.statusBusy;
	}

	@Override
	public int getReminderSeconds() {
		return this.reminderSeconds;
	}

	@Override
	public void setStartDate(Date start) {
		// getStatusNow runs before super.setStartDate, so the status is judged against the old
		// start date. The extra type is reset to 0 only when that old status is 0.
		if (getStatusNow() == 0) {
			// 更改为正常状态
			setExtraType(0);
		}
		super.setStartDate(start);
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
		// 如果已经完成，闹钟状态不能是已过时
		if (completed) {
			setExtraType(0);
		}
	}

	@Override
	public void setRepeatType(int type) {
		// Writes the field directly; computeStatus yields 2 or 3 only for repeat type 0, so any
		// repeating event keeps extra type 0.
		this.type = type;
		// 如果不是正常事件，闹钟状态肯定是 正常状态
		if (type != 0) {
			setExtraType(0);
		}
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	@Override
	public String getByMonth() {
		return remark;
	}

	@Override
	public String getMonthDayText() {
		return lunarText;
	}

	public void setExtraLabel(String label) {
		getExtension().setLabel(label);
	}

	public void setDescription(String d) {
		this.description = d;
	}

	@Override
	public String getHolidayName() {
		return this.holidayName;
	}

	public void setExtensionJson(String json) {
		// A null or empty string keeps the current extension. Any other JSON replaces it
		// wholesale, which drops the labels and day offsets set earlier.
		if (StringUtils.isEmpty(json)) {
			return;
		}
		this.extension = GsonHolder.getGson().fromJson(json, EventExtension.class);
	}

	@Override
	public String getCategoryName() {
		return categoryName;
	}

	public void setLocation(String l) {
		this.location = l;
	}

	public void setExtraText(String text) {
		getExtension().setText(text);
	}

	@Override
	public String getTimeZone() {
		// Lazily stores "Asia/Shanghai" when no zone is set, so later reads and serialization see
		// that zone too.
		if (this.timeZone == null) {
			this.timeZone = "Asia/Shanghai";
		}
		return timeZone;
	}

	public void setSyncState(String s) {
		this.syncState = s;
	}

	public void setTitle(String t) {
		this.title = t;
	}

	@Override
	public boolean isFlagged() {
		return this.flagged;
	}

	public void setUrl(String u) {
		this.url = u;
	}

	public void clearExcludedDates() {
		getExtension().getExcludedDays().clear();
	}

	public void setUuid(String u) {
		this.uuid = u;
	}

	public void clearIncludedDates() {
		getExtension().getIncludedDays().clear();
	}

	public int getAccessType() {
		return this.accessType;
	}

	public String getCalendarType() {
		return this.calendarType;
	}

	public String getExtraName() {
		return getExtension().getName();
	}

	public int getExtraType() {
		return getExtension().getType();
	}

	public int getStatusNow() {
		// Reads the clock on each call, so the result for the same event changes as time passes.
		return computeStatus(this.getStartDate(), new Date());
	}

	public long getCreated() {
		return this.created;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The whole object, including the superclass fields and the extension, goes through Java
		// serialization. Every value it reaches must be Serializable, or the write fails at run
		// time.
		out.writeSerializable(this);
	}

	public String getDescription() {
		return this.description;
	}

	public long getEventId() {
		return eventId;
	}

	public EventExtension getExtension() {
		return extension;
	}

	@Override
	public void setReminderSeconds(int s) {
		// Negative values clamp to zero, for example -300 becomes 0, so a stored reminder offset
		// is never negative.
		this.reminderSeconds = s < 0 ? 0 : s;
	}

	public void setStatusBusy(boolean sb) {
		this.statusBusy = sb;
	}

	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	@Override
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public int getRepeatType() {
		return type;
	}

	public void setExtraType(int type) {
		getExtension().setType(type);
	}

	public void setExtraTime(long time) {
		getExtension().setTime(time);
	}

	/**
	 * Only a non-repeating, uncompleted event can get a nonzero result, and only when
	 * DateUtil.daysBetween(dueDate, now) is negative. In that case extra type 0 gives 2 and any
	 * other extra type gives 3. Example: type 0, not completed, daysBetween -1, extra type 1 gives
	 * 3. A repeating or completed event always gives 0.
	 */
	public int computeStatus(Date dueDate, Date now) {
		int result = 0;

		if (this.getRepeatType() == 0 && !isCompleted()) {
			if (DateUtil.daysBetween(dueDate, now) < 0) {
				if (getExtraType() == 0) {
					result = 2;
				} else {
					result = 3;
				}
			}
		}
		return result;
	}

	@Override
	public void setByMonth(String remark) {
		this.remark = remark;
	}

	public void setModified(long m) {
		this.modified = m;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public void setAllDayEvent(boolean allDay) {
		this.allDayEvent = allDay;
	}

	@Override
	public int getSequence() {
		return sequence;
	}

	@Override
	public String getRule() {
		return rule;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public void setColor(int c) {
		this.color = c;
	}

	@Override
	public void setHolidayName(String name) {
		this.holidayName = name;
	}

	@Override
	public void setCategoryName(String cn) {
		this.categoryName = cn;
	}

	public void setCreated(long c) {
		this.created = c;
	}

	@Override
	public void setSequence(int seq) {
		this.sequence = seq;
	}

	public void setId(long serverId) {
		this.serverId = serverId;
	}

	@Override
	public void setMonthDayText(String lunarText) {
		this.lunarText = lunarText;
	}

	public void setPendingSync(boolean pending) {
		this.pendingSync = pending;
	}

	@Override
	public List<Date> getOccurrenceDates() {
		List<Date> result = new ArrayList<Date>();
		// A null occurrence list yields an empty list, never null.
		if (null != this.occurrences) {
			for (Occurrence o : this.occurrences) {
				result.add(o.getDate());
			}
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void setRule(String rule) {
		this.rule = rule;
	}

	@Override
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isIncludedOn(Date date) {
		// Dates are turned into the offset that DateUtil.daysBetween gives from the current start
		// date. If the start date moves afterwards, each stored offset names a different calendar
		// day.
		int d = DateUtil.daysBetween(this.getStartDate(), date);
		return this.getExtension().getIncludedDays().contains(d);
	}

	public void removeIncludedDate(Date date) {
		int d = DateUtil.daysBetween(this.getStartDate(), date);
		if (this.getExtension().getIncludedDays().contains(d)) {
			// The cast to Object makes the call remove the value d itself rather than treat d as a
			// position.
			this.getExtension().getIncludedDays().remove((Object) d);
		}

	}

	public void addIncludedDate(Date date) {
		int d = DateUtil.daysBetween(this.getStartDate(), date);
		// An offset that is already present is not added again, so adding through these methods
		// keeps each offset once.
		if (!this.getExtension().getIncludedDays().contains(d)) {
			this.getExtension().getIncludedDays().add(d);
		}
	}

	public void addExcludedDate(Date date) {
		int d = DateUtil.daysBetween(this.getStartDate(), date);
		if (!this.getExtension().getExcludedDays().contains(d)) {
			this.getExtension().getExcludedDays().add(d);
		}
	}

	/**
	 * Must mirror writeToParcel: it reads one Serializable and casts it back to Event.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		@Override
		public Event createFromParcel(Parcel in) {
			return (Event) in.readSerializable();
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
