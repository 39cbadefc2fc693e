package com.taltedex.calendarsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.taltedex.calendarsimple.prefs.CalendarPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void displaySettingsToggleTheHomeCards() {
        CalShowSetting screen = Robolectric.setupActivity(CalShowSetting.class);
        screen.findViewById(R.id.show_weather_switch).performClick();
        CalendarPreferences prefs = new CalendarPreferences(app);
        assertFalse(prefs.isShowWeather());
        assertTrue(prefs.isShowHuangli());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.taltedex.calendarsimple.update.show.list", sent.get(sent.size() - 1).getAction());

        // A new screen shows the saved state, and a second tap turns the card back on.
        screen = Robolectric.setupActivity(CalShowSetting.class);
        assertEquals(R.drawable.switch_close_icon,
                shadowOf(screen.findViewById(R.id.show_weather_switch).getBackground()).getCreatedFromResId());
        screen.findViewById(R.id.show_weather_switch).performClick();
        assertTrue(prefs.isShowWeather());
    }

    static void createDb(Application app, String name, String value) {
        app.getDatabasePath(name).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS t (v TEXT)");
        db.execSQL("DELETE FROM t");
        db.execSQL("INSERT INTO t (v) VALUES (?)", new Object[]{value});
        db.close();
    }

    static String readDb(File file) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT v FROM t", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    @Test
    public void backupCopiesBothDatabasesOnceStorageIsAllowed() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        createDb(app, "ddnDatabase", "开会");
        createDb(app, "birthdaydb", "张三");
        BackupsActivity screen = Robolectric.setupActivity(BackupsActivity.class);
        File dir = new File(Environment.getExternalStorageDirectory(), "doudouBackups");

        // Without the storage permission the tap asks for it and copies nothing yet.
        screen.findViewById(R.id.backup_bt).performClick();
        assertFalse(new File(dir, "ddnDatabase.db").exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.backup_bt).performClick();
        assertEquals("开会", readDb(new File(dir, "ddnDatabase.db")));
        assertEquals("张三", readDb(new File(dir, "birthdaydb.db")));
    }
}
