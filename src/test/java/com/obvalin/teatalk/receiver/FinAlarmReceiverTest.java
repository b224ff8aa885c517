package com.obvalin.teatalk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The keep-alive alarm: one exact alarm at a time, and reconnect delays that back off to five minutes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FinAlarmReceiverTest {

    @Test
    public void oneAlarmIsArmedAndRetriesBackOff() throws Exception {
        // The receiver keeps its AlarmManager and PendingIntent in statics: drop any left by an earlier test's app.
        for (String name : new String[] { "am", "pending" }) {
            java.lang.reflect.Field f = FinAlarmReceiver.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));

        FinAlarmReceiver.setNextFinAlarm(ctx, 45000);
        FinAlarmReceiver.setNextFinAlarm(ctx, 1000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals("com.obvalin.teatalk.FIN_ALARM", shadowOf(alarm.operation).getSavedIntent().getAction());

        FinAlarmReceiver.cancelAlarm(ctx);
        assertNull(alarms.getNextScheduledAlarm());

        FinAlarmReceiver.resetRetryCount();
        long[] delays = new long[10];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = FinAlarmReceiver.getRetryExpire();
        }
        assertEquals(1000, delays[0]);
        assertEquals(3000, delays[2]);
        assertEquals(3000, delays[7]);
        assertEquals(300000, delays[8]);
    }
}
