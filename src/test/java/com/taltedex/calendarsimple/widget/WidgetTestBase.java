/*
 * Robolectric helpers for widget tests. place() installs a provider on the shadow
 * AppWidgetManager, binds it to the given id and delivers the broadcasts itself, then drains the
 * main looper. text() and clickTarget() then read and tap the views the shadow shows for that
 * widget id. setUp must run first, because manager and shadowManager are only set there.
 */
package com.taltedex.calendarsimple.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Places widgets as a launcher does, and reads and taps their views. */
abstract class WidgetTestBase {

    /**
     * The one application instance serves as the provider's context and as the place where started
     * activities are recorded, which clickTarget reads back.
     */
    final Application app = RuntimeEnvironment.getApplication();
    AppWidgetManager manager;
    ShadowAppWidgetManager shadowManager;

    @Before
    public void setUp() {
        manager = AppWidgetManager.getInstance(app);
        shadowManager = shadowOf(manager);
    }

    /** Binds the provider to a new widget id and hands it the enable and update broadcasts, as a launcher does. */
    int place(Class<? extends AppWidgetProvider> provider, int layout, int id) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.initialLayout = layout;
        shadowManager.addInstalledProvider(info);
        shadowManager.bindAppWidgetId(id, info.provider);
        try {
            // newInstance needs a public no-argument constructor; without one the reflective
            // failure is rethrown as an AssertionError and fails the test.
            AppWidgetProvider receiver = provider.newInstance();
            // ENABLED goes before UPDATE, so whatever the provider does in onEnabled has run
            // before it builds the views for this id.
            receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(info.provider));
            receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs whatever the provider posted to the main thread, so the views are in place before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    String text(int widgetId, int viewId) {
        // A viewId that is missing from the widget's view throws, and so does a view that is not a
        // TextView.
        return ((TextView) shadowManager.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    Intent clickTarget(int widgetId, int viewId) {
        // After the click and the idle, the intent is taken from the application's shadow; it is
        // null when the click started no activity.
        shadowManager.getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
