/*
 * Remembers which guides have been shown, with one boolean for each guide name in
 * "guide_preference".
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class GuidePreferences {

	private SharedPreferences prefs;

	public GuidePreferences(Context context) {
		this.prefs = context.getSharedPreferences("guide_preference", Context.MODE_PRIVATE);
	}

	public boolean isShown(String guide) {
		// Returns true for a guide name that has never been marked, and false once markShown has
		// stored false for it.
		return prefs.getBoolean(guide, true);
	}

	public void markShown(String guide) {
		prefs.edit().putBoolean(guide, false).commit();
	}

}
