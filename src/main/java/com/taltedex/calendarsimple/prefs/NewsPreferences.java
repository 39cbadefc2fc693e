/*
 * Keeps the show-news flag and a pager position in "news_preferences", opened with
 * MODE_MULTI_PROCESS.
 */
package com.taltedex.calendarsimple.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NewsPreferences {

    private SharedPreferences prefs;

    public NewsPreferences(Context context) {
        this.prefs = context.getSharedPreferences("news_preferences", Context.MODE_MULTI_PROCESS);
    }

    public void setShowNews(boolean showNews){
        prefs.edit().putBoolean("show_news", showNews).commit();
    }

    public boolean isShowNews(){
        // Returns false until setShowNews(true) has been stored, and again after clear.
        return prefs.getBoolean("show_news", false);
    }

    public int getViewpagerPos() {
        // Returns 0 when no position is stored.
        return prefs.getInt("viewpager_pos", 0);
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

}
