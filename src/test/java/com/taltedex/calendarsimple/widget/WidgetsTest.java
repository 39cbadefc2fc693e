package com.taltedex.calendarsimple.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.StartActivity;
import com.taltedex.calendarsimple.receiver.WidgetReceiver;
import com.taltedex.calendarsimple.weather.entities.LunarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends WidgetTestBase {

    @Test
    public void oneByOneShowsTodayAndOpensTheApp() {
        int id = place(Widget1x1.class, R.layout.widget_1x1_layout, 11);
        Calendar today = Calendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.DATE)), text(id, R.id.widget_day));
        assertEquals(new LunarDate(today).getLunarText(), text(id, R.id.data_lunar));
        Intent open = clickTarget(id, R.id.img);
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("widget1x1", false));
        // The first widget turns the receiver of the app's update broadcasts on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, WidgetReceiver.class)));
    }
}
