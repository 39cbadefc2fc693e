package com.taltedex.calendarsimple.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.StartActivity;
import com.taltedex.calendarsimple.receiver.WidgetReceiver;
import com.taltedex.calendarsimple.weather.entities.LunarDate;




import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppWidgetManager manager;
    private ShadowAppWidgetManager shadowManager;

    @Before
    public void setUp() {
        manager = AppWidgetManager.getInstance(app);
        shadowManager = shadowOf(manager);
    }

    /** Binds the provider to a new widget id and hands it the enable and update broadcasts, as a launcher does. */
    private int place(Class<? extends AppWidgetProvider> provider, int layout, int id) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.initialLayout = layout;
        shadowManager.addInstalledProvider(info);
        shadowManager.bindAppWidgetId(id, info.provider);
        try {
            AppWidgetProvider receiver = provider.newInstance();
            receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(info.provider));
            receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) shadowManager.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private Intent clickTarget(int widgetId, int viewId) {
        shadowManager.getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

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
