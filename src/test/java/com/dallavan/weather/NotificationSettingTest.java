/*
 * Tests the notification settings screen reached from the nav drawer. The first test flips the
 * notification switch and checks the stored flag, the service's foreground state and notification
 * id 111. It also checks that, while the switch is off, neither a reload nor a redraw from cached
 * data brings the notification back, and that turning it on again shows it with Singapore's
 * weather. It then steps the warning time in its dialog from 7:00 to 9:00 and checks the stored
 * hour, the label and the single alarm. The second test picks a repeat interval, checks it is
 * stored in hours and that the label still shows it after reopening the screen.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The notification settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

    /**
     * Uses fixed pauses instead of polling, so it returns whatever fragment sits in the main
     * container 200 ms after the drawer item is clicked.
     */
    private static Fragment openSettings(MainActivity activity) {
        activity.findViewById(R.id.btn_nav).performClick();
        AppHost.pump(() -> false, 100);
        activity.findViewById(R.id.nav_notification).performClick();
        AppHost.pump(() -> false, 200);
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationSwitchAndWarningTime() throws Exception {
        AppHost.useStandIn();
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().putInt("notification_position", 3);
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        assertTrue(AppHost.pump(() -> ((TextView) activity.findViewById(R.id.text_temperature)).getText().length() > 0, 20000));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        View settings = openSettings(activity).requireView();
        // On by default: off removes the service's notification, on shows it again.
        settings.findViewById(R.id.switch_notification).performClick();
        AppHost.pump(() -> false, 100);
        assertFalse(AppPreferences.getInstance().getBoolean("enable_notification", true));
        assertTrue(shadowOf(AppHost.service).isForegroundStopped());
        // 111 is the id the notification is looked up by in the notification manager; it must be
        // gone once the switch is off.
        assertNull(shadowOf(manager).getNotification(111));
        // Weather that arrives while it is off does not bring it back.
        AppHost.service.onStartCommand(new Intent(context, WeatherService.class)
                .setAction(WeatherService.ACTION_RELOAD_DATA), 0, 1);
        // Three seconds lets the forced reload finish, so a notification it posted would be
        // visible here.
        AppHost.pump(() -> false, 3000);
        assertNull(shadowOf(manager).getNotification(111));
        // Nor does the service's redraw from data cached within the minute.
        AppHost.service.loadLocation();
        // Advances the main looper's clock by 600 ms so redraws that loadLocation posts with a
        // delay actually run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(manager).getNotification(111));

        settings.findViewById(R.id.switch_notification).performClick();
        AppHost.pump(() -> false, 100);
        assertTrue(AppPreferences.getInstance().getBoolean("enable_notification", false));
        assertNotNull(shadowOf(manager).getNotification(111));
        Notification notification = shadowOf(AppHost.service).getLastForegroundNotification();
        // The expanded RemoteViews are inflated into a throwaway FrameLayout so their texts can be
        // read like normal views.
        View big = notification.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("Singapore", text(big, R.id.text_location));
        // The temperature ends in a bare degree sign.
        assertTrue(text(big, R.id.text_temperature).endsWith("°"));
        assertTrue(text(big, R.id.text_weather).length() > 0);
        assertTrue(text(big, R.id.text_temp_hourly_1).length() > 0);

        // 7:00 stepped up three hours and down one is 9:00.
        settings.findViewById(R.id.select_time_notification).performClick();
        AppHost.pump(() -> false, 200);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogSelectTime")).getDialog();
        // Worked example: from the 7:00 start, three ups and one down give 7 + 3 - 1 = 9.
        for (int id : new int[]{R.id.btn_up, R.id.btn_up, R.id.btn_up, R.id.btn_down}) dialog.findViewById(id).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
        AppHost.pump(() -> false, 100);

        // 7 is only the fallback for a missing key; the stored value must be 9.
        assertEquals(9, AppPreferences.getInstance().getInt("warning_time_of_day", 7));
        assertTrue(text(settings, R.id.time_notification).contains("9:00"));
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, 9);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        // The expected trigger is 9:00 today, or tomorrow if that has passed; milliseconds are
        // left as they are, so the comparison below is made in whole seconds.
        if (expected.getTimeInMillis() < System.currentTimeMillis()) expected.add(Calendar.DAY_OF_YEAR, 1);
        // The 7:00 alarm is replaced by the 9:00 one.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Exactly one alarm is scheduled, so the earlier 7:00 alarm was not kept beside the new
        // one.
        assertEquals(1, alarms.size());
        assertEquals(expected.getTimeInMillis() / 1000, alarms.get(0).triggerAtTime / 1000);
    }

    @Test
    public void repeatChoiceIsStoredAsHoursAndShownAgain() {
        MainActivity activity = AppHost.launchMain();
        View settings = openSettings(activity).requireView();
        // Before any choice the label shows 24 hours.
        assertEquals("24 hours", text(settings, R.id.time_repeat));
        settings.findViewById(R.id.select_time_repeat).performClick();
        AppHost.pump(() -> false, 100);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the list's second entry, position 1, which must store 8 hours; 24 below is only
        // the fallback for a missing key.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppHost.pump(() -> false, 100);
        assertEquals(8, AppPreferences.getInstance().getInt("warning_time_repeat", 24));

        activity.onBackPressed();
        AppHost.pump(() -> false, 200);
        // Leaving the screen and opening it again still shows "8 hours".
        assertEquals("8 hours", text(openSettings(activity).requireView(), R.id.time_repeat));
    }
}
