/*
 * filter empties the inherited name and id lists and refills them from the city table. It matches
 * the text anywhere in the name or the province, in _id order. If the database file does not exist
 * yet, the lists stay empty; the list is notified either way.
 */
package com.taltedex.calendarsimple.weather.cities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltedex.calendarsimple.weather.entities.DatabaseInit;

/**
 * Searches the app's city list (the database DatabaseInit prepares) by name or province. Each row
 * reads "name  -  province".
 */
public class CitySearchAdapter extends BaseCityAdapter {

    public CitySearchAdapter(Context context) {
        super(context);
    }

    public void filter(String text) {
        names.clear();
        ids.clear();
        // Opening a read-only database whose file is absent would throw, so the query runs only
        // when the file is there.
        if (context.getDatabasePath(DatabaseInit.DB_NAME).isFile()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DatabaseInit.DB_NAME).getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            // The input is trimmed and wrapped in % wildcards, so " bei " becomes %bei%. An empty
            // text therefore matches every row with a non-null name or province.
            String like = "%" + text.trim() + "%";
            Cursor cursor = db.query(DatabaseInit.TABLE, new String[]{"cityid", "name", "province"},
                    "name LIKE ? OR province LIKE ?", new String[]{like, like}, null, null, "_id");
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
                names.add(cursor.getString(1) + "  -  " + cursor.getString(2));
            }
            cursor.close();
            db.close();
        }
        notifyDataSetChanged();
    }
}
