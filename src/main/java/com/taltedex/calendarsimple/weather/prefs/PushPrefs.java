/*
 * Keeps a push uuid and a message on/off switch in the xg_preference file, committing each change
 * synchronously.
 */
package com.taltedex.calendarsimple.weather.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs {
	private SharedPreferences prefs;

	public PushPrefs(Context context) {
		prefs = context.getSharedPreferences("xg_preference", Context.MODE_PRIVATE);
	}

	public void setUuid(String uuid) {
		prefs.edit().putString("uuid", uuid).commit();
	}

	public boolean isMsgOpen() {
		// Messages count as on until they are switched off.
		return prefs.getBoolean("msg_open", true);
	}

	public String getUuid() {
		// Empty string when no uuid has been saved.
		return prefs.getString("uuid", "");
	}

	public void setMsgOpen(boolean isOpen) {
		prefs.edit().putBoolean("msg_open", isOpen).commit();
	}

	public void clear() {
		prefs.edit().clear().commit();
	}
}
