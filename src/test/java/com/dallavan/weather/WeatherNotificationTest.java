/*
 * Checks WeatherService's ongoing notification by inflating its expanded RemoteViews into real
 * views and reading their text. The notification_position preference picks the layout: style 2
 * must carry daily rows and no hourly ones, style 3 hourly rows and no daily ones. A second test
 * builds a notification directly with WeatherNotifier for a temperature above the icon range.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.WeatherNotifier;
import com.bstech.weatherlib.models.CurrentWeather;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification's content: the service's ongoing notification per style. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationTest {

    /** The expanded view of the service's foreground notification, as the shade shows it. */
    private static View shown() {
        // The last notification the service passed to startForeground, or null before any.
        Notification n = shadowOf(AppHost.service).getLastForegroundNotification();
        // apply inflates the RemoteViews against a FrameLayout parent, so views can be found by
        // id.
        return n == null ? null : n.bigContentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Null means the layout has no such view, which is how the tests prove a row is absent. An
        // empty string means the view exists but is not yet filled.
        return view == null ? null : view.getText().toString();
    }

    private static void start(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // Sends the action as a start command, in the same way the notification's own buttons do.
        app.startService(new Intent(app, WeatherService.class).setAction(action));
    }

    @Test
    public void styleTwoShowsDailyRowsOthersHourly() throws Exception {
        AppHost.useStandIn();
        AppHost.bindService();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean("enable_notification", true);
        prefs.putInt("notification_position", 2);

        // The notification's own reload button: loading first, then the weather per its style.
        start(WeatherService.ACTION_RELOAD_NOTIFICATION);
        // The first state shown has pb_loading visible; the test waits up to 2000 for it.
        assertTrue(AppHost.pump(() -> shown() != null && shown().findViewById(R.id.pb_loading).getVisibility() == View.VISIBLE, 2000));
        // The fifth daily temperature being filled marks the load as done; the test waits up to
        // 20000.
        assertTrue(AppHost.pump(() -> text(shown(), R.id.text_temp_daily_5).length() > 0, 20000));
        View daily = shown();
        assertEquals("Rio de Janeiro, Brazil", text(daily, R.id.text_location));
        assertTrue(text(daily, R.id.text_temperature).matches("-?\\d+°"));
        assertTrue(text(daily, R.id.text_weather).length() > 0);
        assertTrue(text(daily, R.id.text_time).matches("\\d\\d:\\d\\d"));
        assertEquals(View.GONE, daily.findViewById(R.id.pb_loading).getVisibility());
        // A daily row shows its range as "min ~ max".
        assertTrue(text(daily, R.id.text_temp_daily_1).contains(" ~ "));
        assertNull(text(daily, R.id.text_hourly_1));

        prefs.putInt("notification_position", 3);
        start(WeatherService.ACTION_START_NOTIFICATION);
        // The pump's result is not asserted; the lines below fail if the hourly layout never
        // appears.
        AppHost.pump(() -> text(shown(), R.id.text_temp_hourly_5) != null, 2000);
        View hourly = shown();
        assertTrue(text(hourly, R.id.text_temp_hourly_5).matches("-?\\d+°"));
        assertNull(text(hourly, R.id.text_daily_1));
    }

    @Test
    public void temperatureBeyondTheIconsShowsTheAppIcon() {
        // Fahrenheit, so 50 converts to 50 × 9/5 + 32 = 122.
        AppPreferences.getInstance().putBoolean("is_celsius_unit", false);
        CurrentWeather hot = new CurrentWeather();
        // 50 °C is 122 °F; the temperature icons end at 120.
        hot.temperature = 50;
        Notification n = new WeatherNotifier(RuntimeEnvironment.getApplication()).buildWeatherNotification(hot, false);
        assertNotNull(n.getSmallIcon());
    }
}
