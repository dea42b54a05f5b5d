package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dallavan.weather.receiver.AlarmReceiver;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily warning alarm, and the rule that places it. */
@RunWith(RobolectricTestRunner.class)
public class WarningNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** Whether an alarm is set at the given hour, days ahead of today (to the second). */
    private boolean alarmAt(int hour, int days) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, days);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        return alarms().getScheduledAlarms().stream()
                .anyMatch(alarm -> alarm.triggerAtTime / 1000 == expected.getTimeInMillis() / 1000);
    }

    @Test
    public void alarmPostsWarningsTheWeatherMeets() throws Exception {
        AppHost.useStandIn();
        // Any temperature the stand-in gives is at most 60 degrees: the coat warning applies.
        prefs.putInt("value_coat_temp", 60);
        AppHost.bindService();
        // The host delivers the alarm's broadcast to its receiver (Robolectric matches no
        // receiver declared without an intent filter).
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(context, fired);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.pump(() -> shadowOf(manager).getNotification(1234) != null, 20000));

        Notification warning = shadowOf(manager).getNotification(1234);
        assertEquals(context.getString(R.string.prepare_your_day), warning.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(warning.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains(context.getString(R.string.msg_need_coat)));
        assertEquals(0, prefs.getLong("time_notify_warning", -1));
        // The next one is set a repeat interval (24 h) after the 7:00 alarm.
        assertTrue(alarmAt(7, 1));
    }

    @Test
    public void alarmIsSetAtTheNextWholeHourStepAfterNow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // This hour's start has passed: the next daily step is tomorrow.
        AlarmReceiver.scheduleAlarm(context, hour);
        assertTrue(alarmAt(hour, 1));
        // Every 4 hours: the step after this hour's start, past midnight when the day ends.
        prefs.putInt("warning_time_repeat", 4);
        AlarmReceiver.scheduleAlarm(context, hour);
        assertTrue(alarmAt((hour + 4) % 24, hour + 4 >= 24 ? 1 : 0));
        assertEquals((hour + 4) % 24, prefs.getInt("alarm_time_of_day", -1));
    }
}
