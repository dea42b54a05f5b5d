/*
 * Tests the top bar's C/F switch. It enables the notification, saves a London page, waits until
 * both pages have a temperature, daily and hourly rows and the notification shows a temperature,
 * then reads both Celsius values. After a tap on the Fahrenheit half it checks the stored flag and
 * each page's converted value. It also checks the unit labels on the page, the dew point and the
 * first hourly and daily rows, and that the notification matches the home page.
 */
package com.dallavan.weather;

import static com.dallavan.weather.LocationPagesTest.page;
import static com.dallavan.weather.LocationPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The C/F switch of the top bar. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureToggleTest {

    /**
     * Inflates the notification's collapsed contentView into a FrameLayout and reads its
     * temperature text.
     */
    private static String notificationTemperature(MainActivity activity) {
        Notification notification = shadowOf(AppHost.service).getLastForegroundNotification();
        return text(notification.contentView.apply(activity.getApplicationContext(), new FrameLayout(activity)), R.id.text_temperature);
    }

    /**
     * True only once the page exists and has a temperature and at least one row in both lists, so
     * getChildAt(0) and getChildAt(1) below have rows to read.
     */
    private static boolean loaded(View page) {
        return page != null && text(page, R.id.text_temperature).length() > 0
                && ((RecyclerView) page.findViewById(R.id.rv_daily)).getChildCount() > 0
                && ((RecyclerView) page.findViewById(R.id.rv_hourly)).getChildCount() > 0;
    }

    @Test
    public void switchToFahrenheitConvertsEveryPage() throws Exception {
        AppHost.useStandIn();
        AppPreferences.getInstance().putBoolean("enable_notification", true);
        LocationPagesTest.saveLocations("1003", "London");
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        assertTrue(AppHost.pump(() -> loaded(page(activity, "1003")) && loaded(page(activity, "HOME"))
                && notificationTemperature(activity).length() > 0, 20000));
        // Parsed as an int, so the temperature text must be a bare whole number with no unit.
        int homeCelsius = Integer.parseInt(text(page(activity, "HOME"), R.id.text_temperature));
        int londonCelsius = Integer.parseInt(text(page(activity, "1003"), R.id.text_temperature));

        ViewGroup toggle = activity.findViewById(R.id.switch_temperature);
        // Child 1 of the toggle is the Fahrenheit side, which stores is_celsius_unit as false.
        toggle.getChildAt(1).performClick();
        AppHost.pump(() -> false, 300);

        assertFalse(AppPreferences.getInstance().getBoolean("is_celsius_unit", true));
        for (String key : new String[]{"HOME", "1003"}) {
            View page = page(activity, key);
            int celsius = key.equals("HOME") ? homeCelsius : londonCelsius;
            int fahrenheit = Integer.parseInt(text(page, R.id.text_temperature));
            // Both are rounded from the same reading.
            assertTrue(key + ": " + fahrenheit, Math.abs(fahrenheit - (celsius * 1.8 + 32)) <= 1.5);
            assertEquals("°F", text(page, R.id.text_temp_unit));
            assertTrue(text(page, R.id.text_dew_point).endsWith("°F"));
            assertEquals("°F", text(((RecyclerView) page.findViewById(R.id.rv_hourly)).getChildAt(0), R.id.text_temp_unit));
            RecyclerView daily = page.findViewById(R.id.rv_daily);
            assertEquals("°F", text(daily.getChildAt(0), R.id.text_temp_unit));
            // The daily rows stand side by side, one under each column of the chart.
            assertEquals(daily.getChildAt(0).getWidth(), daily.getChildAt(1).getLeft());
        }
        // The notification shows the home page's number followed by a bare degree sign.
        assertEquals(text(page(activity, "HOME"), R.id.text_temperature) + "°", notificationTemperature(activity));
    }
}
