/*
 * Inserts a row through the content provider declared in the manifest, then queries it back by
 * name, checking both the returned row and that exactly one matching row is found.
 */
package com.taltedex.calendarsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BirthdayProviderTest {

    @Test
    public void insertsAndQueriesThroughTheManifestsProvider() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.taltedex.calendarsimple.birthday.provider.database/name/birthday");
        ContentValues v = new ContentValues();
        v.put("name", "张三");
        Uri row = cr.insert(uri, v);
        // The whole returned Uri string is parsed as a number, so the test expects the provider to
        // return a bare row id; a value of 0 or below fails the test.
        assertTrue(Long.parseLong(row.toString()) > 0);
        try (Cursor c = cr.query(uri, new String[]{"name"}, "name=?", new String[]{"张三"}, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
