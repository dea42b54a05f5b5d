/*
 * Checks what the system's minute tick, ACTION_TIME_TICK, drives once the home page and the
 * service's foreground notification are up, with a 4x1 widget in place and the clock set to 12
 * hours. Each tick is broadcast through tickRedrawsWidget, which also reports whether an update
 * for that widget went out. The test checks that the page clock follows a changed 24-hour setting
 * and that a new notification object is posted. It also sets last_time_update so that data 19
 * minutes old is kept and data 21 minutes old is loaded again.
 */
package com.dallavan.weather;

import static com.dallavan.weather.LocationPagesTest.page;
import static com.dallavan.weather.LocationPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system's minute tick on the page clock and in the service. */
@RunWith(RobolectricTestRunner.class)
public class MinuteTickTest {

    /**
     * Wall-clock millis that many minutes back; 60000L makes the product a long, so 19 gives
     * 1,140,000 ms earlier.
     */
    private static long minutesAgo(int minutes) {
        return System.currentTimeMillis() - minutes * 60000L;
    }

    private static Notification notification() {
        // The last notification the service passed to the foreground; null until the service has
        // gone foreground.
        return shadowOf(AppHost.service).getLastForegroundNotification();
    }

    /** Ticks and tells whether the 4x1 widget was asked to redraw. */
    private static boolean tickRedrawsWidget(Application app) {
        // Clears earlier broadcasts so that only what this tick sends is inspected.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHost.pump(() -> false, 300);
        // Counts only an APPWIDGET_UPDATE aimed by component at WeatherWidget4x1; updates for
        // other widget classes do not count.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction()) && sent.getComponent() != null
                    && WeatherWidget4x1.class.getName().equals(sent.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void tickRefreshesClockWidgetsNotificationAndOldData() throws Exception {
        AppHost.useStandIn();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean("enable_notification", true);
        prefs.putBoolean("is_24h_format", false);
        Application app = RuntimeEnvironment.getApplication();
        // Registers one 4x1 widget instance so there is a widget for the tick to update.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        assertTrue(AppHost.pump(() -> text(page(activity, "HOME"), R.id.text_temperature).length() > 0
                && notification() != null, 20000));
        AppHost.pump(() -> false, 500);
        // With is_24h_format false, the AM/PM label is visible before any tick.
        assertEquals(View.VISIBLE, page(activity, "HOME").findViewById(R.id.text_am_pm).getVisibility());

        // The page clock follows the 24-hour setting at the next tick; data 19 minutes old stays.
        prefs.putBoolean("is_24h_format", true);
        long updated = minutesAgo(19);
        // 19 minutes old: the assertion below requires the stored time to come back unchanged,
        // meaning no reload.
        prefs.putLong("last_time_update", updated);
        Notification before = notification();
        assertTrue(tickRedrawsWidget(app));
        assertEquals(View.GONE, page(activity, "HOME").findViewById(R.id.text_am_pm).getVisibility());
        assertTrue(text(page(activity, "HOME"), R.id.text_time).matches("\\d\\d:\\d\\d"));
        assertEquals(updated, prefs.getLong("last_time_update", 0));
        // The tick posts a new Notification object rather than leaving the earlier one.
        assertNotSame(before, notification());

        // Data 21 minutes old is reloaded.
        prefs.putLong("last_time_update", minutesAgo(21));
        assertTrue(tickRedrawsWidget(app));
        // After reloading 21-minute-old data the stored time lies within the last minute.
        assertTrue(prefs.getLong("last_time_update", 0) > minutesAgo(1));
    }
}
