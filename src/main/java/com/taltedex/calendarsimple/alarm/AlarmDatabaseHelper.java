/*
 * Creates the SQLite file behind the alarm content provider: one table of text columns, whose
 * meaning is set by the repository that fills them.
 */
package com.taltedex.calendarsimple.alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {

    public AlarmDatabaseHelper(Context context) {
        // Schema version 1. onUpgrade is empty, so raising this number leaves the existing table
        // untouched.
        super(context, "Alarm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE alarm ("
                + "_id TEXT PRIMARY KEY,"
                + "created TEXT,"
                + "modified TEXT,"
                + "content TEXT "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
