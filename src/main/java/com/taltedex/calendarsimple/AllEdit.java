/*
 * Hosts the three add pages as fragments in one content area and switches between them with the
 * tab row. onCreate either finds the fragments a previous instance left in the fragment manager by
 * tag, or adds all three at once, then restores or picks the page to show. showPage hides every
 * other fragment and recolours the tabs. The title bar is shared: its save and back buttons always
 * call into pages[current], and its text comes from titles[current], which pages fill through
 * onResult. current must be set before updateTitleBar runs or any listener fires, since all of
 * them index by it.
 */
package com.taltedex.calendarsimple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltedex.calendarsimple.fragment.BaseFragment;
import com.taltedex.calendarsimple.fragment.BirthEditFragment;
import com.taltedex.calendarsimple.fragment.MemorialEditFragment;
import com.taltedex.calendarsimple.schedule.ScheduleEditFragment;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;

/**
 * The add screen (started by the shortcut tab, the day card and the schedule list with
 * "starttime", and "hasBirthList" from the birthday list): three pages, a schedule (page 0), a
 * birthday (1) and a memorial day (2), each page's fragment answering to the request code of its
 * page. The title bar's save and back go to the page shown, as in EditBirthdayActivity.
 */
public class AllEdit extends BaseActivity implements BaseFragment.ResultCallback {

    /**
     * Indexed by page number, as are TAB_IDS, DEFAULT_TITLES, pages and titles; the tags let
     * onCreate find fragments the system recreated.
     */
    private static final String[] TAGS = {"all_edit_schedule", "all_edit_birthday", "all_edit_memorial"};
    private static final int[] TAB_IDS = {R.id.all_edit_tab_schedule, R.id.all_edit_tab_birthday,
            R.id.all_edit_tab_memorial};
    private static final String[] DEFAULT_TITLES = {"新建日程", "添加生日", "添加纪念日"};

    /**
     * Filled in onCreate before any click can arrive, so the listeners below index it without a
     * null check.
     */
    private final BaseFragment[] pages = new BaseFragment[3];
    /** The last title each page reported through onResult. */
    private final String[] titles = new String[3];
    /**
     * Page shown, 0 to 2; saved under "current" so a recreated screen reopens the same page.
     */
    private int current;

    /**
     * Reads current at click time, so this one listener serves every page.
     */
    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            pages[current].onBack();
        }
    };

    View.OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View v) {
            pages[current].onSave();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_edit);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        // After recreation the fragment manager already holds the three fragments; reusing them by
        // tag avoids adding a second copy of each.
        FragmentManager manager = getSupportFragmentManager();
        for (int i = 0; i < pages.length; i++) {
            pages[i] = (BaseFragment) manager.findFragmentByTag(TAGS[i]);
        }
        // All three are added together, so a missing page 0 means none of them exist yet.
        if (pages[0] == null) {
            pages[0] = new ScheduleEditFragment();
            pages[1] = new BirthEditFragment();
            pages[2] = new MemorialEditFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            for (int i = 0; i < pages.length; i++) {
                transaction.add(R.id.all_edit_content, pages[i], TAGS[i]);
            }
            // commitNow, unlike commit, attaches the fragments before showPage below runs its own
            // transaction on them.
            transaction.commitNow();
        }
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt("current", 0);
        } else {
            // A fresh start opens the birthday page only when hasBirthList is true, and the
            // schedule page otherwise.
            current = getIntent().getBooleanExtra("hasBirthList", false) ? 1 : 0;
        }

        for (int i = 0; i < TAB_IDS.length; i++) {
            // A final copy of i, since the anonymous listener cannot read the changing loop
            // variable.
            final int page = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
        }
        showPage(current);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current", current);
    }

    /**
     * Example: showPage(2) sets current to 2, hides pages 0 and 1, shows page 2, colours tab 2
     * with the main colour and greys the other two, so exactly one fragment is visible.
     */
    private void showPage(int page) {
        current = page;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i == page) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(i == page
                    ? getResources().getColor(R.color.main_color) : 0xff909090);
        }
        // commitNow applies the show and hide before updateTitleBar reads current.
        transaction.commitNow();
        updateTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The birthday and memorial pages refresh their own headers on return to this screen
        // before the shared title bar is redrawn.
        if (pages[current] instanceof BirthEditFragment) {
            ((BirthEditFragment) pages[current]).updateActionBar();
        } else if (pages[current] instanceof MemorialEditFragment) {
            ((MemorialEditFragment) pages[current]).updateTitle();
        }
        updateTitleBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is taken; repeats from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The shown page decides what back does, so the screen does not finish here by itself.
            pages[current].onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A page, known by its request code, reports whether it was edited (2 unchanged, 3 edited) and
     * its title; the title bar follows the page shown, whose save and back stay open in both.
     */
    @Override
    public void onResult(int requestCode, int resultCode, String title) {
        for (int i = 0; i < pages.length; i++) {
            // A page is matched by the request code it is waiting on. A code no page holds changes
            // nothing, and a title for a hidden page is kept until that page is shown.
            if (pages[i] != null && pages[i].getPendingRequestCode() == requestCode) {
                titles[i] = title;
                if (i == current) {
                    updateTitleBar();
                }
            }
        }
    }

    private void updateTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        // A null or empty title falls back to the page's default title.
        titleText.setText(StringUtils.isEmpty(titles[current]) ? DEFAULT_TITLES[current] : titles[current]);
        Button rightButton = (Button) findViewById(R.id.right_button);
        // The save button is made visible and rebound on each call, so whichever page is shown
        // receives the save.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("保存");
        rightButton.setOnClickListener(saveListener);
        ((ImageView) findViewById(R.id.left_button)).setOnClickListener(backListener);
    }
}
