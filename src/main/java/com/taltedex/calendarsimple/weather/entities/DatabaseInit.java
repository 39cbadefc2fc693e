package com.taltedex.calendarsimple.weather.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.taltedex.calendarsimple.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Prepares the city-search database "weathercity_tmp" from the city list that ships with the app
 * (res/raw/weathercity: id,name,province a line), once.
 */
public class DatabaseInit {

    public static final String DB_NAME = "weathercity_tmp";
    public static final String TABLE = "city";

    public static synchronized void ensureDatabase(Context context) {
        if (context.getDatabasePath(DB_NAME).isFile()) {
            return;
        }
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityid TEXT, name TEXT, province TEXT)");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.weathercity), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(",");
                if (line.startsWith("#") || parts.length < 3) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("cityid", parts[0].trim());
                values.put("name", parts[1].trim());
                values.put("province", parts[2].trim());
                db.insert(TABLE, null, values);
            }
            reader.close();
            db.setTransactionSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}
