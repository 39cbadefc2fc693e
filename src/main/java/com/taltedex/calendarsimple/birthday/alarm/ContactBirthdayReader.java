/*
 * Reads birthdays from the system contacts provider and pairs them with contact display names.
 * Three Data queries build maps from raw contact id to date text: birthday events, marked "S";
 * events of type other, marked "L"; and rows of one further mimetype whose DATA2 is '0', also
 * marked "L". readContactBirthdays then walks the structured-name rows and emits a {name, date,
 * type} array for each map that holds that row's raw contact id. Date text is passed on exactly as
 * stored.
 */
package com.taltedex.calendarsimple.birthday.alarm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactBirthdayReader {

    private static ContactBirthdayReader instance;

    private ContactBirthdayReader(Context context) {
        // Only the ContentResolver is kept, not the Context.
        resolver = context.getContentResolver();
    }

    public static ContactBirthdayReader getInstance(Context context) {
        if (instance == null) {
            instance = new ContactBirthdayReader(context);
        }
        return instance;
    }

    private ContentResolver resolver;

    /**
     * Each map keeps one date per raw contact, so a later row for the same id overwrites an
     * earlier one; null and empty dates are skipped.
     */
    private Map<Integer, String> queryBirthdayEvents() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        Uri eventUri = Data.CONTENT_URI;
        String where = Data.MIMETYPE + "=" + "'" + Event.CONTENT_ITEM_TYPE + "'" + " and " + Event.TYPE
                + "=" + "'" + Event.TYPE_BIRTHDAY + "'";
        Cursor cursor = resolver.query(eventUri, null, where, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int rawId = cursor.getInt(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                String date = cursor.getString(cursor.getColumnIndex(Event.START_DATE));
                if (date != null && !date.equals("")) {
                    map.put(rawId, date);
                }
            }
            cursor.close();
        }
        return map;
    }

    /**
     * Same query shape as queryBirthdayEvents but for events of type other, whose dates the caller
     * labels lunar.
     */
    private Map<Integer, String> queryAnniversaryEvents() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        Uri eventUri = Data.CONTENT_URI;
        String where = Data.MIMETYPE + "=" + "'" + Event.CONTENT_ITEM_TYPE + "'" + " and " + Event.TYPE
                + "=" + "'" + Event.TYPE_OTHER + "'";
        Cursor cursor = resolver.query(eventUri, null, where, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int rawId = cursor.getInt(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                String date = cursor.getString(cursor.getColumnIndex(Event.START_DATE));
                if (date != null && !date.equals("")) {
                    map.put(rawId, date);
                }
            }
            cursor.close();
        }
        return map;
    }

    /**
     * Takes the DATA1 text of rows with this mimetype and DATA2 equal to '0', keyed by raw contact
     * id.
     */
    private Map<Integer, String> queryMiuiLunarBirthdays() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        Uri uri = Data.CONTENT_URI;
        String selection = Data.MIMETYPE + "=" + "'vnd.com.miui.cursor.item/lunarBirthday'" + " and " + Data.DATA2 + "=" + "'0'";
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int rawId = cursor.getInt(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                String value = cursor.getString(cursor.getColumnIndex(Data.DATA1));
                if (value != null && !value.equals("")) {
                    map.put(rawId, value);
                }
            }
            cursor.close();
        }
        return map;
    }

    /**
     * Name rows are sorted by raw contact id, so the output is grouped per contact. Each name row
     * yields at most one entry per source, a contact with several name rows has its entries
     * repeated, and a contact without a name row is left out.
     */
    public List<String[]> readContactBirthdays() {
        List<String[]> results = new ArrayList<String[]>();
        Map<Integer, String> solarMap = queryBirthdayEvents();
        Set<Integer> solarIds = solarMap.keySet();
        Map<Integer, String> lunarMap = queryAnniversaryEvents();
        Set<Integer> lunarIds = lunarMap.keySet();
        Map<Integer, String> miuiLunarMap = queryMiuiLunarBirthdays();
        Set<Integer> miuiLunarIds = miuiLunarMap.keySet();
        Cursor cursor = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + "=" + "'" + StructuredName.CONTENT_ITEM_TYPE + "'", null, Data.RAW_CONTACT_ID);
        if (cursor != null) {
            // An exception while reading ends the loop and is printed, and the entries gathered so
            // far are still returned; finally closes the cursor either way.
            try {
                while (cursor.moveToNext()) {
                    int rawId = cursor.getInt(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
                    for (Integer id : solarIds) {
                        if (rawId == id.intValue()) {
                            results.add(new String[]{truncate(cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME))),
                                    solarMap.get(id),
                                    "S"});
                        }
                    }
                    for (Integer id : lunarIds) {
                        if (rawId == id.intValue()) {
                            results.add(new String[]{truncate(cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME))),
                                    lunarMap.get(id),
                                    "L"});
                        }
                    }
                    for (Integer id : miuiLunarIds) {
                        if (rawId == id.intValue()) {
                            results.add(new String[]{truncate(cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME))),
                                    miuiLunarMap.get(id),
                                    "L"});
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Names of 50 or more characters are cut to their first 50, and null passes through unchanged.
     */
    private String truncate(String value) {
        if (value != null && value.length() >= 50) {
            return value.substring(0, 50);
        }
        return value;
    }

}
