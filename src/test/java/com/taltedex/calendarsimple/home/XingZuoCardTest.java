/*
 * Drives the home tab's horoscope card against a local stub server from start to finish. It stores
 * sign position 0, builds MainTab and waits until the card is bound. It then opens the sign
 * dialog, picks the grid row at index 7, and waits until the card's overall text equals the
 * expected entry for that sign and today. After that it checks the name, the lucky colour and the
 * count of lit stars, and that clicking the card starts XingZuoActivity with the dialog already
 * closed.
 */
package com.taltedex.calendarsimple.home;

import static com.taltedex.calendarsimple.XingZuoActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.MainTab;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.XingZuoActivity;
import com.taltedex.calendarsimple.prefs.XingZuoPreferences;
import com.taltedex.calendarsimple.server.StubServer;
import com.taltedex.calendarsimple.server.XingZuoHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class XingZuoCardTest {

    /**
     * Returns the card if it is already in the tab's view tree. Otherwise it forces a layout pass
     * over the content view so that list rows get bound, then looks again. It can still return
     * null, and callers poll on that.
     */
    public static View card(MainTab tab) {
        View found = tab.findViewById(R.id.xingzuo_layout);
        if (found != null) return found;
        layout(tab.findViewById(R.id.content));
        return tab.findViewById(R.id.xingzuo_layout);
    }

    /**
     * Walks the tree depth first. Each RecyclerView gets an exact 1080 by 10000 measure and
     * layout, because a RecyclerView creates and binds child holders only during layout. Without
     * this, findViewById and findViewHolderForAdapterPosition find nothing. Children are visited
     * after their parent is laid out, so nested lists are reached too.
     */
    static void layout(View v) {
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 10000);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) layout(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void theCardShowsTheChosenSignsDayAndOpensTheScreen() throws Exception {
        StubServer server = StubServer.start();
        try {
            // Writes the stored sign before the activity is built, so the card starts from a known
            // sign rather than index 7.
            new XingZuoPreferences(RuntimeEnvironment.getApplication()).setPosition(0);
            final MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
            // await, from XingZuoActivityTest, polls the condition. Because card(tab) re-runs
            // layout on each try, a card that is bound late is still found.
            await(() -> card(tab) != null);
            while (shadowOf(tab).getNextStartedActivity() != null) ;

            // "change" opens the 12-sign dialog; choosing a sign fetches its day and the card shows it
            card(tab).getRootView().findViewById(R.id.change_xing_zuo).performClick();
            // The latest dialog is the one the click on change_xing_zuo just opened. Its grid must
            // be laid out before the holder at adapter position 7 exists to be clicked.
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recycler_view);
            layout(grid);
            grid.findViewHolderForAdapterPosition(7).itemView.performClick();
            // Builds the expected JSON for sign 7 and today's date. The assertions below compare
            // the card field by field against it.
            final JSONObject today = XingZuoHandler.entry(7, "today", LocalDate.now(), "今日", true);
            // Compares the text instead of only waiting for the card, because the card is already
            // showing sign 0. Only the fetched day of sign 7 makes this true.
            await(() -> card(tab) != null && today.getString("overallDesc").equals(
                    ((TextView) card(tab).findViewById(R.id.zongheyunshi)).getText().toString()));
            View card = card(tab);
            assertEquals(XingZuoActivity.zodiacNames[7], ((TextView) card.findViewById(R.id.name)).getText().toString());
            assertEquals(today.getString("luckyColor"), ((TextView) card.findViewById(R.id.lucky_color)).getText().toString());
            // Counts stars whose background was created from yellow_star_icon1. With overallStar
            // 3, exactly three of star1 to star5 must carry that drawable.
            int lit = 0;
            for (int id : new int[]{R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) {
                if (shadowOf(card.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.yellow_star_icon1) lit++;
            }
            assertEquals(today.getInt("overallStar"), lit);

            // The drain loop after setup emptied the started-activity queue, so the next started
            // activity is the one from this click.
            card.performClick();
            Intent open = shadowOf(tab).getNextStartedActivity();
            assertEquals(XingZuoActivity.class.getName(), open.getComponent().getClassName());
            assertTrue(!dialog.isShowing());
        } finally {
            server.stop();
        }
    }
}
