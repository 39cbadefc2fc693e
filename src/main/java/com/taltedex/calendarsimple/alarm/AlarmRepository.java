/*
 * Stores at most one pending alarm per handler class through the content provider and answers
 * which one fires next. Each row maps to an AlarmEntry: the time is in "created", the class name
 * in "modified" and the extra in "content". save upserts by class name. findNextAlarm scans all
 * rows for the earliest future time. removeExpired reads, then deletes, every row due by the end
 * of the current minute and returns them for dispatch. The reading and writing methods are
 * synchronized on the single instance, so a query-then-write pair is not interleaved within one
 * process.
 */
package com.taltedex.calendarsimple.alarm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmRepository {

    private static AlarmRepository instance;
    /**
     * The provider ignores the path and always works on its one table, so only the authority
     * matters here.
     */
    protected Uri uri = Uri.parse("content://com.taltedex.calendarsimple.mixed.alarm.database");
    protected ContentResolver resolver;

    private AlarmRepository(Context context) {
        resolver = context.getContentResolver();
    }

    public static AlarmRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (AlarmRepository.class) {
                if (instance == null) {
                    instance = new AlarmRepository(context);
                }
            }
        }
        return instance;
    }

    // Last millisecond-precise point of the minute containing the given time (second 59)
    private long computeWindowEnd(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: 10:15:37.250 is truncated to 10:15:00.000, and adding 59 seconds gives
        // 10:15:59.000.
        calendar.add(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    // One entry per handler class: "modified" holds the class name, "created" the time, "content" the extra
    public synchronized void save(long time, String extra, String className) {
        ContentValues values = new ContentValues();
        values.put("modified", className);
        values.put("created", time);
        values.put("content", extra);
        // Querying first decides between update and insert, so a second save for the same class
        // moves its time and extra instead of adding a second row.
        Cursor cursor = resolver.query(uri, null, "modified = ?", new String[] { className }, null);
        if (cursor != null && cursor.getCount() > 0) {
            resolver.update(uri, values,"modified = ?", new String[] { className });
        } else {
            resolver.insert(uri, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    public AlarmEntry findNextAlarm() {
        AlarmEntry nextEntry = null;
        List<AlarmEntry> list = getAll();
        for (AlarmEntry alarmEntry : list) {
            // Only strictly future entries count. A past entry not yet removed is skipped, and on
            // equal times the first row read wins.
            if (alarmEntry.time > System.currentTimeMillis()) {
                if (nextEntry == null || nextEntry.time > alarmEntry.time) {
                    nextEntry = alarmEntry;
                }
            }
        }
        return nextEntry;
    }

    public synchronized List<AlarmEntry> getAll() {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        return readEntries(cursor);
    }

    private List<AlarmEntry> readEntries(Cursor cursor) {
        List<AlarmEntry> entries = new ArrayList<>();
        // A null cursor, which the provider returns when its query fails, yields an empty list.
        // The cursor is closed here, so callers never hold it.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int timeIndex = cursor.getColumnIndex("created");
                int classIndex = cursor.getColumnIndex("modified");
                int extraIndex = cursor.getColumnIndex("content");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    entries.add(new AlarmEntry(cursor.getLong(timeIndex), cursor.getString(classIndex), cursor.getString(extraIndex)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return entries;
    }

    /**
     * Example: called at 10:15:37 with rows at 10:15:40 and 10:16:05, end is 10:15:59. The
     * 10:15:40 row is returned and deleted, and the 10:16:05 row stays. Rows from earlier minutes
     * are also returned.
     */
    public synchronized List<AlarmEntry> removeExpired(long time) {
        long end = computeWindowEnd(time);
        Cursor cursor = resolver.query(uri, null, "created < ?", new String[] { end + "" }, null);
        List<AlarmEntry> triggered = readEntries(cursor);
        for (AlarmEntry alarmEntry : triggered) {
            // Deletes by class name, the key that save keeps unique.
            removeByKey(alarmEntry.cls);
        }
        return triggered;
    }

    public synchronized void removeByKey(String className) {
        resolver.delete(uri, "modified = ?", new String[] { className });
    }

    /**
     * Holds one row. The SerializedName keys let Gson map it to the JSON names time, cls and
     * extra.
     */
    public static class AlarmEntry {
        @SerializedName("time")
        long time;
        @SerializedName("cls")
        String cls;
        @SerializedName("extra")
        String extra;

        public AlarmEntry(long time, String className, String extra) {
            this.time = time;
            this.cls = className;
            this.extra = extra;
        }
    }
}
