/*
 * Drives the holiday screen in its two modes. With the public_holidays extra, the test waits for
 * the list fetched from the StubServer. Without it, the test checks the solar-term list. Static
 * helpers poll the main looper until a condition holds, lay out a fragment's RecyclerView at a
 * fixed size so its rows exist, and find a row by the text of one of its views. The test works out
 * the next solar term itself with the lunar calendar library, then compares it with the marked
 * cell and with the intent that a tap starts.
 */
package com.taltedex.calendarsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.taltedex.calendarsimple.fragment.HolidayFragment;
import com.taltedex.calendarsimple.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HolidayActivityTest {

    /**
     * Polls up to 200 times, each time sleeping 25 ms and then running the queued main-looper
     * tasks, which gives asynchronous work about five seconds. The final call asserts the
     * condition and fails with "timed out".
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    public static RecyclerView list(HolidayActivity a, String tag) {
        // Looks up the fragment by its tag, then measures and lays out its list at 1080 by 8000
        // pixels. The height is enough for many rows to be bound as child views; a list that was
        // never laid out has no children to inspect.
        RecyclerView rv = (RecyclerView) a.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the children that are currently laid out and skips those without the given
     * view id. Fails the test when no row shows the value.
     */
    public static View row(RecyclerView rv, int id, String value) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            if (v.findViewById(id) != null && value.equals(text(v, id))) return v;
        }
        throw new AssertionError(value + " not listed");
    }

    public static HolidayActivity open(boolean publicHolidays) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HolidayActivity.class);
        // The extra is only added when true, so the false case opens the screen with the key
        // absent.
        if (publicHolidays) i.putExtra("public_holidays", true);
        return Robolectric.buildActivity(HolidayActivity.class, i).setup().get();
    }

    @Test
    public void listsTheHolidaysFromTheServerAndTheSolarTermsWithTheNextMarked() throws Exception {
        StubServer server = StubServer.start();
        try {
            final HolidayActivity a = open(true);
            // the list fetches the holidays of its own year from the stand-in server
            final String year = Calendar.getInstance().get(Calendar.YEAR) + "年放假安排";
            // Waits until the first child carries the current year's header text, which shows the
            // list has been filled from the server.
            await(() -> list(a, "public_holidays").getChildCount() > 0
                    && text(list(a, "public_holidays").getChildAt(0), R.id.holiday_year).equals(year));
            View spring = row(list(a, "public_holidays"), R.id.holiday_name, "春节");
            assertTrue(text(spring, R.id.holiday_range).contains("~"));
            assertTrue(text(spring, R.id.holiday_days).matches("共\\d+天"));
        } finally {
            server.stop();
        }

        // the 24 solar terms, the next one from today marked; a tap opens its detail
        HolidayActivity a = open(false);
        RecyclerView terms = list(a, "solar_term");
        // The adapter must hold all 24 terms, not just the rows that happen to be visible.
        assertEquals(24, terms.getAdapter().getItemCount());
        Calendar today = Calendar.getInstance();
        Solar now = Solar.fromYmd(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        String next = null;
        Solar nextDay = null;
        // Scans the term tables built for last, this and next year, because the term nearest to
        // today can lie in a neighbouring year. The earliest day not before today wins, and on a
        // term day today itself counts. The \p{IsHan}+ filter keeps only keys written wholly in
        // Han characters.
        for (int y = now.getYear() - 1; y <= now.getYear() + 1; y++) {
            for (Map.Entry<String, Solar> e : Lunar.fromYmd(y, 6, 1).getJieQiTable().entrySet()) {
                // Rebuilds each date from its year, month and day alone, matching how now is
                // built, so the isBefore checks compare days.
                Solar d = Solar.fromYmd(e.getValue().getYear(), e.getValue().getMonth(), e.getValue().getDay());
                if (e.getKey().matches("\\p{IsHan}+") && !d.isBefore(now) && (nextDay == null || d.isBefore(nextDay))) {
                    nextDay = d;
                    next = e.getKey();
                }
            }
        }
        // Counts the selected cells among the laid-out children; exactly one must be marked.
        int marked = 0;
        for (int i = 0; i < terms.getChildCount(); i++) {
            if (terms.getChildAt(i).isSelected()) marked++;
        }
        assertEquals(1, marked);
        View cell = row(terms, R.id.term_name, next);
        assertTrue(cell.isSelected());
        // The date text is month and day with 月 and 日, for example 3月5日 for a term on March 5.
        assertEquals(nextDay.getMonth() + "月" + nextDay.getDay() + "日", text(cell, R.id.term_date));
        cell.performClick();
        // Reads the intent the click started from the activity's shadow, so the detail screen is
        // checked by its extras without being launched.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(next, detail.getStringExtra("name"));
        assertTrue(detail.getBooleanExtra("is_solar_term", false));
    }
}
