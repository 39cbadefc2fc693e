/*
 * Checks the keep-alive path. startKeepAlive starts KeepAliveService and schedules two alarms. A
 * second start command does not repeat the service's setup, and stopKeepAlive cancels one alarm.
 * The static stopped flag is reset at the end because it outlives the test.
 */
package com.taltedex.calendarsimple.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.weather.keepalive.KeepAliveManager;
import com.taltedex.calendarsimple.weather.service.KeepAliveService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class KeepAliveTest extends WeatherTestBase {

    @Test
    public void keepAliveStartsTheServiceOnceAndArmsItsRestart() throws Exception {
        KeepAliveManager.startKeepAlive(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class, started).create();
        service.startCommand(0, 1);
        // The receiver count after the first command is the baseline for checking the second.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        service.startCommand(0, 2);
        // the work runs once while it is running
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());

        KeepAliveService.stopKeepAlive();
        // the restart alarm is taken back; the weather update alarm stays
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // stopped is static, so without this reset later tests in the same process would find the
        // service already stopped.
        KeepAliveService.stopped = false;
    }
}
