/*
 * Caches horoscope data strings, a selected position and a news id in "xing_zuo_preferences".
 * Every setter uses commit, so each value is written before the call returns.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class XingZuoPreferences {

	private SharedPreferences prefs;

	public XingZuoPreferences(Context context) {
		this.prefs = context.getSharedPreferences("xing_zuo_preferences", Context.MODE_PRIVATE);
	}

	public void setLocalXingzuoData(String xingzuoData) {
		prefs.edit().putString("local_xingzuo_data", xingzuoData).commit();
	}

	public String getLocalXingzuoData() {
		// Returns an empty string when no data has been cached.
		return prefs.getString("local_xingzuo_data", "");
	}

	public void setLocalOtherXingzuoData(String localOtherXingzuoData) {
		prefs.edit().putString("local_other_xingzuo_data", localOtherXingzuoData).commit();
	}

	public String getLocalOtherXingzuoData() {
		// Kept under its own key, separate from local_xingzuo_data.
		return prefs.getString("local_other_xingzuo_data", "");
	}

	public void setPosition(int position) {
		prefs.edit().putInt("position", position).commit();
	}

	public int getPosition() {
		// Returns -1 when no position has been saved.
		return prefs.getInt("position", -1);
	}

	public void setNewsId(String newsId) {
		prefs.edit().putString("news_id", newsId).commit();
	}


	public String getNewsId() {
		// Returns an empty string until a news id has been saved.
		return prefs.getString("news_id", "");
	}


}
