/*
 * Checks the almanac screens for one fixed day, with every expected string tied to the day built
 * by day(). The first test hosts HuangliFragment in a bare FragmentActivity and feeds it a goto
 * intent. It steps one day forward, then clicks through to HuangLiDetail and expects the shown day
 * in the "date" extra. The second test starts HuangLiDetail directly with that day. It checks the
 * lunar summary, gods' directions, chong-sha, the twelve hour rows, and stepping one day forward
 * and back.
 */
package com.taltedex.calendarsimple.huangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HuangliTest {

    /**
     * Returns the epoch millis of noon on the given day in the default time zone. Month is 1-based
     * and becomes Calendar's 0-based month, so 2 is stored as 1. clear() zeroes the minute-level
     * leftovers of the current time, so equal arguments always give equal millis.
     */
    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 12, 0);
        return c.getTimeInMillis();
    }

    /**
     * Throws if the id is missing or the view is not a TextView, which turns a layout mismatch
     * into a test failure.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void huangliTabShowsTheDayOfTheGotoIntentAndOpensItsDetail() {
        // Uses a plain FragmentActivity so the fragment runs without MainTab. commitNow makes the
        // fragment's view exist before handleIntent and getView are called.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HuangliFragment fragment = new HuangliFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // what MainTab hands on for "com.taltedex.calendarsimple.goto.huangli"
        fragment.handleIntent(new Intent("com.taltedex.calendarsimple.goto.huangli")
                .putExtra("date", day(2024, 2, 10)));
        // Every expected value below belongs to that one day. A different "date" extra would
        // change them all.
        View view = fragment.getView();
        assertEquals("2024年2月10日", text(view, R.id.time_title_text));
        assertTrue(text(view, R.id.lunar_text).contains("甲辰年 正月初一"));
        assertTrue(text(view, R.id.yi).contains("嫁娶"));
        assertTrue(text(view, R.id.ji).contains("入宅"));
        assertEquals("冲狗(戊戌)煞南", text(view, R.id.chongsha_text));

        // right_bt moves one day forward. back_today is shown whenever the displayed day is not
        // today.
        view.findViewById(R.id.right_bt).performClick();
        assertEquals("2024年2月11日", text(view, R.id.time_title_text));
        assertEquals(View.VISIBLE, view.findViewById(R.id.back_today).getVisibility());

        // The detail receives the currently displayed day, not the one from the intent, so its day
        // of month is 11 after the step forward.
        view.findViewById(R.id.huangli_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HuangLiDetail.class.getName(), started.getComponent().getClassName());
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(started.getLongExtra("date", 0));
        assertEquals(11, shown.get(Calendar.DAY_OF_MONTH));

        // back_today returns to today and hides itself.
        view.findViewById(R.id.back_today).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.back_today).getVisibility());
    }

    @Test
    public void detailShowsTheAlmanacOfTheDateWithItsHoursAndMovesByDay() {
        // The detail reads its day only from the "date" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuangLiDetail.class)
                .putExtra("date", day(2024, 2, 10));
        HuangLiDetail activity = Robolectric.buildActivity(HuangLiDetail.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        assertEquals("2024年2月10日", text(root, R.id.time_title_text));
        assertEquals("2024(甲辰)年  正月  初一日  星期六", text(root, R.id.time_summary_text));
        assertTrue(text(root, R.id.yi).startsWith("嫁娶   开光"));
        assertTrue(text(root, R.id.ji).contains("安葬"));
        assertEquals("喜神-东北", text(root, R.id.xishen));
        assertEquals("财神-东北", text(root, R.id.caishen));
        assertEquals("门碓栖 房内东", text(root, R.id.taishen_text));
        // Unlike the fragment, the detail breaks the chong-sha text onto two lines.
        assertEquals("冲狗(戊戌)\n煞南", text(root, R.id.chongsha_text));
        assertEquals("甲不开仓财物耗散 辰不哭泣必主重丧", text(root, R.id.pzu_text));
        assertEquals("覆灯火 满执位", text(root, R.id.wuhang_text));

        // the twelve hours of that day: 子 and 丑 凶, 寅 吉, 卯 凶, 辰 吉
        RecyclerView hours = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The hour list binds rows only after layout. The 2000-pixel width and a height of at most
        // 200 must leave room for at least the first five children read below, while the adapter
        // always reports twelve.
        hours.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        hours.layout(0, 0, 2000, 200);
        assertEquals(12, hours.getAdapter().getItemCount());
        String[] expected = {"凶", "凶", "吉", "凶", "吉"};
        for (int i = 0; i < expected.length; i++) {
            View item = hours.getChildAt(i);
            // Row i shows the i-th character of 子丑寅卯辰, so row 2 shows 寅 with expected[2], which is
            // 吉.
            assertEquals(String.valueOf("子丑寅卯辰".charAt(i)), text(item, R.id.shichen));
            assertEquals(expected[i], text(item, R.id.jishi));
        }

        // One step forward and then two back gives one day before the start.
        activity.findViewById(R.id.right_bt).performClick();
        assertEquals("2024年2月11日", text(root, R.id.time_title_text));
        activity.findViewById(R.id.left_bt).performClick();
        activity.findViewById(R.id.left_bt).performClick();
        assertEquals("2024年2月9日", text(root, R.id.time_title_text));
    }
}
