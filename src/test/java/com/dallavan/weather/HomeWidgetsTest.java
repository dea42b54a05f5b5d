/*
 * Places one 4x1 widget and one daily widget through Robolectric's ShadowAppWidgetManager, after
 * AppHost.bindService. Tapping reload on the small widget must start the service with
 * ACTION_RELOAD_WIDGET and show its progress bar. The test then waits until both widgets show the
 * same place, a temperature and a weather text, and the daily widget fills five rows of
 * temperature ranges.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Placed widgets show the home weather; their reload button makes the service reload. */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void placedWidgetsShowHomeWeatherAfterReload() throws Exception {
        AppHost.useStandIn();
        AppHost.bindService();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each call asks for one widget, so element 0 of the returned array is its id.
        int small = widgets.createWidgets(WeatherWidget4x1.class, R.layout.weather_widget4x1, 1)[0];
        int daily = widgets.createWidgets(WeatherWidgetDaily.class, R.layout.weather_widget_daily, 1)[0];
        // The always-false condition just runs the loop for 100 ms, so the new widgets can settle
        // before the tap.
        AppHost.pump(() -> false, 100);

        widgets.getViewFor(small).findViewById(R.id.btn_reload).performClick();
        // peekNextStartedService leaves the intent in the queue. The reload action must be on the
        // next started service.
        assertEquals(WeatherService.ACTION_RELOAD_WIDGET, shadowOf(app).peekNextStartedService().getAction());
        assertTrue(AppHost.pump(() -> widgets.getViewFor(small).findViewById(R.id.pb_loading).getVisibility() == View.VISIBLE, 2000));

        // Loading counts as done when the fifth daily row has text and the small widget's reload
        // button is visible again, within 20 seconds.
        assertTrue(AppHost.pump(() -> text(widgets.getViewFor(daily), R.id.text_temp_daily_5).length() > 0
                && widgets.getViewFor(small).findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE, 20000));
        for (int id : new int[]{small, daily}) {
            View widget = widgets.getViewFor(id);
            assertEquals("Rio de Janeiro, Brazil", text(widget, R.id.text_location));
            // The temperature is an optional minus sign, digits and a degree sign with no unit
            // letter, for example "-3°" or "27°".
            assertTrue(text(widget, R.id.text_temperature).matches("-?\\d+°"));
            assertTrue(text(widget, R.id.text_weather).length() > 0);
            assertEquals(View.GONE, widget.findViewById(R.id.pb_loading).getVisibility());
        }
        View days = widgets.getViewFor(daily);
        int[] rows = {R.id.text_temp_daily_1, R.id.text_temp_daily_2, R.id.text_temp_daily_3,
                R.id.text_temp_daily_4, R.id.text_temp_daily_5};
        // Each of the five rows must hold two temperatures joined by " ~ ".
        for (int row : rows) assertTrue(text(days, row).contains(" ~ "));
    }
}
