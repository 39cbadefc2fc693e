/*
 * Keeps app-wide calendar flags and values in the private "calendarPre" preferences file, one key
 * for each getter and setter pair. The defaults matter to callers: the first-run, agreement,
 * new-user and each show_* display flag read true until set, while comment and has_birth_list read
 * false. Numbers read 0 and strings read empty when unset. Some setters use commit, which writes
 * before returning, and the rest use apply, which writes in the background; reads made later in
 * the same process see the new value either way.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CalendarPreferences {

	private SharedPreferences prefs = null;

	public CalendarPreferences(Context context) {
		prefs = context.getSharedPreferences("calendarPre", Context.MODE_PRIVATE);
	}

	public void setFirstInCalendar(boolean isFirstInCalendar) {
		// The key is spelled "isFirthInCalendar"; any change to the spelling would make earlier
		// saved values unreadable.
		prefs.edit().putBoolean("isFirthInCalendar", isFirstInCalendar).commit();
	}

	/**
	 * Returns true until setFirstInCalendar(false) has been stored.
	 */
	public boolean isFirstInCalendar() {
		return prefs.getBoolean("isFirthInCalendar", true);
	}

	public void setComment(boolean isComment) {
		prefs.edit().putBoolean("comment", isComment).apply();
	}

	/**
	 * 是否评论
	 * @return
	 */
	public boolean isComment() {
		// Returns false until setComment(true) has been stored.
		return prefs.getBoolean("comment", false);
	}

	public void setOpenCount(int count) {
		prefs.edit().putInt("openCount", count).apply();
	}

	public int getOpenCount() {
		// Returns 0 before any count is saved; the caller is responsible for incrementing the
		// value and storing it back.
		return prefs.getInt("openCount", 0);
	}

	public void setVersionCode(int versionCode) {
		// Written with commit, so the value is on disk before the method returns.
		prefs.edit().putInt("versionCode", versionCode).commit();
	}

	public int getVersionCode() {
		return prefs.getInt("versionCode", 0);
	}

	public void setShowAgreement(boolean showAgreement) {
		prefs.edit().putBoolean("show_agreement", showAgreement).commit();
	}

	public boolean isShowAgreement() {
		return prefs.getBoolean("show_agreement", true);
	}

	public void setShowHuangli(boolean showHuangli) {
		prefs.edit().putBoolean("show_huangli", showHuangli).apply();
	}

	public boolean isShowHuangli() {
		return prefs.getBoolean("show_huangli", true);
	}

	public void setShowJieri(boolean showJieri) {
		prefs.edit().putBoolean("show_jieri", showJieri).apply();
	}

	public boolean isShowJieri() {
		return prefs.getBoolean("show_jieri", true);
	}

	public void setShowWeather(boolean showWeather) {
		prefs.edit().putBoolean("show_weather", showWeather).apply();
	}

	public boolean isShowWeather() {
		return prefs.getBoolean("show_weather", true);
	}

	public void setShowXingzuo(boolean showXingzuo) {
		prefs.edit().putBoolean("show_xingzuo", showXingzuo).apply();
	}

	public boolean isShowXingzuo() {
		return prefs.getBoolean("show_xingzuo", true);
	}

	public void setShowNotifyTime(long time) {
		prefs.edit().putLong("show_notify_time", time).apply();
	}

	/**
	 * Returns 0 when no time has been stored, which callers can use to mean that nothing was
	 * recorded yet.
	 */
	public long getShowNotifyTime() {
		return prefs.getLong("show_notify_time", 0);
	}

	public void setHolLastModified(String value) {
		prefs.edit().putString("hol_last_modified", value).apply();
	}

	public String getHolLastModified() {
		// The hol_* string getters return an empty string until a value has been stored.
		return prefs.getString("hol_last_modified", "");
	}

	public void setHolEtag(String value) {
		prefs.edit().putString("hol_etag", value).apply();
	}

	public String getHolEtag() {
		return prefs.getString("hol_etag", "");
	}

	public int getCurrentVersion() {
		// current_version is a key separate from versionCode, and each has its own setter.
		return prefs.getInt("current_version", 0);
	}

	public void setCurrentVersion(int version) {
		prefs.edit().putInt("current_version", version).apply();
	}

	public void setHolDescLastModified(String value) {
		prefs.edit().putString("hol_desc_last_modified", value).apply();
	}

	public String getHolDescLastModified() {
		return prefs.getString("hol_desc_last_modified", "");
	}

	public void setHolDescEtag(String etag) {
		prefs.edit().putString("hol_desc_etag", etag).apply();
	}

	public String getHolDescEtag() {
		return prefs.getString("hol_desc_etag", "");
	}

	public int getHolDescYear() {
		return prefs.getInt("hol_desc_year", 0);
	}

	public void setHolDescYear(int year) {
		// Written with commit, unlike the other hol_desc setters, which use apply.
		prefs.edit().putInt("hol_desc_year", year).commit();
	}

	public void setNewUser(boolean value) {
		prefs.edit().putBoolean("new_user", value).apply();
	}

	public boolean isNewUser() {
		// Returns true until setNewUser(false) has been stored.
		return prefs.getBoolean("new_user", true);
	}

	public void setHasBirthList(boolean value) {
		prefs.edit().putBoolean("has_birth_list", value).apply();
	}

	public boolean hasBirthList() {
		return prefs.getBoolean("has_birth_list", false);
	}

	public void setShowCommentDate(long value) {
		prefs.edit().putLong("show_comment_date", value).apply();
	}

	public long getShowCommentDate() {
		// Returns 0 when no date has been stored.
		return prefs.getLong("show_comment_date", 0);
	}


}
