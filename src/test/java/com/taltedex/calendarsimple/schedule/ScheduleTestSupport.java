/*
 * Prepares a Robolectric application for the schedule tests: AsyncTasks run on the calling thread,
 * and every registered WidgetReceiver is unregistered. Call setUp before the code under test
 * starts a task or sends a broadcast.
 */
package com.taltedex.calendarsimple.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;

import com.taltedex.calendarsimple.receiver.WidgetReceiver;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** What the schedule tests share: AsyncTasks run at once; no widget placed, so WidgetReceiver is off as its manifest entry says. */
final class ScheduleTestSupport {

    static void setUp(Application app) {
        // An executor that runs each command inline makes AsyncTask work finish before the
        // triggering call returns, so tests need no waiting.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        List<BroadcastReceiver> widgetReceivers = new ArrayList<BroadcastReceiver>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof WidgetReceiver) {
                widgetReceivers.add(wrapper.getBroadcastReceiver());
            }
        }
        // Receivers are gathered first and unregistered afterwards, so the registry is not changed
        // while it is being walked.
        for (BroadcastReceiver receiver : widgetReceivers) {
            app.unregisterReceiver(receiver);
        }
    }
}
