/*
 * Tests ApiConfig's server override and the config endpoint served by the stub server. The
 * override is a system property. resolve returns URLs unchanged while it is unset, and otherwise
 * swaps scheme, host and port while keeping path and query. The second test posts an encoded
 * config form through HttpUtil and checks the reply codes, the per-year holiday stamps, and
 * HttpUtil's null result for an unanswered path.
 */
package com.taltedex.calendarsimple.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.utils.HttpUtil;

import com.nlf.calendar.util.HolidayUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiConfigTest {

    /**
     * System properties are process-wide, so a server set by one test would otherwise redirect
     * every URL in later tests.
     */
    @After
    public void clear() {
        System.clearProperty(ApiConfig.SERVER_PROPERTY);
    }

    @Test
    public void resolveReplacesSchemeHostAndPortOnlyWhenTheServerIsSet() {
        String url = "https://weather.example:8091/maya/weather/get?city=北京&x=1";
        assertEquals(url, ApiConfig.resolve(url));

        // The trailing slash of the property is not doubled. A URL with no path resolves to the
        // bare server, without a slash.
        System.setProperty(ApiConfig.SERVER_PROPERTY, "http://127.0.0.1:4567/");
        assertEquals("http://127.0.0.1:4567/maya/weather/get?city=北京&x=1", ApiConfig.resolve(url));
        assertEquals("http://127.0.0.1:4567", ApiConfig.resolve("http://app-update.example"));
        assertTrue(ApiConfig.url().startsWith("http://127.0.0.1:4567/"));
    }

    @Test
    public void configPostWithEncodedParamsIsAnsweredByTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start();
        try {
            Map<String, String> form = new HashMap<>();
            // The form's data field carries the query string passed through encodeParams, with the
            // app's real version code as currentversion.
            form.put("data", StatusBarUtils.encodeParams("aidx=13_&source=测试&currentversion="
                    + StatusBarUtils.getVersionCode(app) + "&apiv=100"));
            JSONObject reply = new JSONObject(HttpUtil.post("http://api.calendar.example/calendar/config", form));
            assertEquals(0, reply.getInt("code"));
            // a year is stamped when the server has holiday data for it
            int year = Calendar.getInstance().get(Calendar.YEAR);
            JSONObject extra = reply.getJSONObject("extra");
            // For this year and the next, extra holds calendar plus the year as a yyyy-MM-dd value
            // exactly when HolidayUtil has holidays for that year. optString gives an empty string
            // for a missing key, which fails the pattern, so a year without data must have no
            // stamp.
            for (int y = year; y <= year + 1; y++) {
                assertEquals(!HolidayUtil.getHolidays(y).isEmpty(),
                        extra.optString("calendar" + y).matches("\\d{4}-\\d{2}-\\d{2}"));
            }

            // a form whose data is not the encoding is refused
            form.put("data", "aidx=13_&currentversion=1");
            // Plain, unencoded data gets code 1 instead of 0.
            assertEquals(1, new JSONObject(HttpUtil.post(ApiConfig.url(), form)).getInt("code"));

            // an address the server does not answer gives null, not an exception
            assertNull(HttpUtil.get("http://weather.example/no/such/path?"));
            // A request with null as its second argument must still get an answer.
            assertNotNull(HttpUtil.request(ApiConfig.url(), null));
        } finally {
            server.stop();
        }
    }
}
