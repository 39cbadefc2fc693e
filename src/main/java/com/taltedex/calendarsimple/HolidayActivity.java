/*
 * Two tabs share one content area; each fragment is created the first time its tab is picked and
 * after that only shown or hidden. onCreate recovers fragments the system kept by tag, so a
 * recreated screen does not add duplicates, then opens the tab chosen by the extra.
 */
package com.taltedex.calendarsimple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.fragment.HolidayFragment;
import com.taltedex.calendarsimple.fragment.SolarTermFragment;

/**
 * Festivals and solar terms: two tabs, the 24 solar terms of the year (SolarTermFragment) and the
 * public holidays of the year (HolidayFragment). The extra public_holidays opens the second.
 */
public class HolidayActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String[] TAGS = {"solar_term", "public_holidays"};

    TextView[] tabs;

    Fragment[] fragments = new Fragment[2];

    /**
     * -1 until the first selectTab, so that first call never returns early.
     */
    int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holiday_activity_layout);
        findViewById(R.id.holiday_back).setOnClickListener(this);
        tabs = new TextView[]{(TextView) findViewById(R.id.solar_term_tab), (TextView) findViewById(R.id.holiday_tab)};
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        fragments[0] = fm.findFragmentByTag(TAGS[0]);
        fragments[1] = fm.findFragmentByTag(TAGS[1]);
        selectTab(getIntent().getBooleanExtra("public_holidays", false) ? 1 : 0);
    }

    void selectTab(int index) {
        // Tapping the tab already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Fragments not yet created are skipped.
            if (i != index && fragments[i] != null) {
                ft.hide(fragments[i]);
            }
        }
        // Example: opening with public_holidays true adds only HolidayFragment; SolarTermFragment
        // is added on the first tap of its tab.
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new SolarTermFragment() : new HolidayFragment();
            ft.add(R.id.holiday_content, fragments[index], TAGS[index]);
        } else {
            ft.show(fragments[index]);
        }
        ft.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        current = index;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.holiday_back) {
            finish();
        } else if (id == R.id.solar_term_tab) {
            selectTab(0);
        } else if (id == R.id.holiday_tab) {
            selectTab(1);
        }
    }
}
