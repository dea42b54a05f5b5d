/*
 * Checks the rules the pages rest on. UnitFormatter's output is checked for each unit choice
 * stored in the preferences. A saved home location must be reused while its lookup is under a
 * minute old. DailyChart points must come out right when a forecast day marks a temperature
 * missing with -999. The last two tests run through a launched MainActivity.
 */
package com.dallavan.weather;

import static com.dallavan.weather.LocationPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.views.chart.ChartPoint;
import com.dallavan.weather.ui.views.chart.DailyChart;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.UnitFormatter;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import weather.data.api.listener.WeatherListener;

/** The rules the pages rest on: unit conversion, the home location cache, chart points. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    @Test
    public void unitsConvertFromMetric() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean("is_celsius_unit", true);
        // Celsius is rounded to the nearest whole degree: 21.6 gives 22.
        assertEquals(22, UnitFormatter.convertTemperature(21.6));
        prefs.putBoolean("is_celsius_unit", false);
        // 20 × 9/5 + 32 = 68; -40 is the same on both scales.
        assertEquals(68, UnitFormatter.convertTemperature(20));
        assertEquals(-40, UnitFormatter.convertTemperature(-40));

        // The array index is the speed_unit value. Each entry is 100 km/h converted, for example
        // 100 / 3.6 = 27.78 m/s and 100 / 1.852 = 53.996, shown as "54" because trailing zeros are
        // dropped.
        String[] speeds = {"100 kph", "62.14 mph", "100 km/h", "27.78 m/s", "54 knots", "91.13 ft/s"};
        // The index is pressure_unit. 1013.25 mbar is one standard atmosphere: 29.92 inHg, 14.7
        // psi, 1.01 bar, 760 mmHg.
        String[] pressures = {"1013.25 mBar", "29.92 inHg", "14.7 psi", "1.01 bar", "760 mmHg"};
        for (int unit = 0; unit < speeds.length; unit++) {
            prefs.putInt("speed_unit", unit);
            assertEquals(speeds[unit], UnitFormatter.formatWindSpeed(100));
        }
        for (int unit = 0; unit < pressures.length; unit++) {
            prefs.putInt("pressure_unit", unit);
            assertEquals(pressures[unit], UnitFormatter.formatPressure(1013.25));
        }
        prefs.putBoolean("is_km_unit", true);
        prefs.putBoolean("is_mm_unit", true);
        assertEquals("10 km", UnitFormatter.formatVisibility(10));
        assertEquals("25.4 mm", UnitFormatter.formatPrecipitation(25.4));
        prefs.putBoolean("is_km_unit", false);
        prefs.putBoolean("is_mm_unit", false);
        // 10 km / 1.609 = 6.21 mi, and 25.4 mm is exactly 1 in.
        assertEquals("6.21 mi", UnitFormatter.formatVisibility(10));
        assertEquals("1 in", UnitFormatter.formatPrecipitation(25.4));
    }

    @Test
    public void homeLocationIsLookedUpAgainAfterOneMinute() throws Exception {
        AppHost.useStandIn();
        AppPreferences prefs = AppPreferences.getInstance();
        MainActivity activity = AppHost.launchMain();
        // The home place is saved as JSON under home_location_model.
        prefs.putString("home_location_model", "{\"key\":\"1003\",\"name\":\"London\",\"latitude\":51.5074,"
                + "\"longitude\":-0.1278,\"source\":\"HOME\",\"index\":0}");

        // Looked up 59 s ago: the saved home is used and the time of the lookup stays.
        long lookedUp = System.currentTimeMillis() - 59000;
        prefs.putLong("last_time_get_home_location", lookedUp);
        activity.loadLocation(false);
        assertEquals("London", text(activity.getWindow().getDecorView(), R.id.text_location));
        // The timestamp is unchanged, which shows no new lookup happened.
        assertEquals(lookedUp, prefs.getLong("last_time_get_home_location", 0));

        // A minute ago: the place is looked up again (by IP here) and the time is stamped.
        prefs.putLong("last_time_get_home_location", System.currentTimeMillis() - 60000);
        activity.loadLocation(false);
        assertTrue(AppHost.pump(() -> "Singapore".equals(text(activity.getWindow().getDecorView(), R.id.text_location)), 20000));
        // The new stamp must be within 20 s of now.
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_time_get_home_location", 0) < 20000);
    }

    private static DailyForecast day(double min, double max) {
        DailyForecast day = new DailyForecast();
        day.minTemp = min;
        day.maxTemp = max;
        return day;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void invalidTemperatureTakesTheOtherInChart() throws Exception {
        // Fahrenheit, so the expected points are in °F.
        AppPreferences.getInstance().putBoolean("is_celsius_unit", false);
        MainActivity activity = AppHost.launchMain();
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        // The first child of the main fragment is the home page, which is fed the forecast
        // directly.
        WeatherListener home = (WeatherListener) main.getChildFragmentManager().getFragments().get(0);
        List<DailyForecast> days = new ArrayList<>();
        // -999 marks a missing temperature.
        days.add(day(10, -999));
        days.add(day(-999, 20));
        days.add(day(-999, -999));
        days.add(day(20, 30));
        home.onDailyForecastLoaded(days, new LocationModel());
        AppHost.pump(() -> false, 300);

        // points is private, so it is read by reflection.
        Field field = DailyChart.class.getDeclaredField("points");
        field.setAccessible(true);
        List<ChartPoint> points = (List<ChartPoint>) field.get(activity.findViewById(R.id.daily_chart));
        // Each pair is {max, min}. Day 0 has only min 10 °C, so both become 50 °F. Day 1 has only
        // max 20, so both become 68. Day 2 has neither, so both are 0. Day 3 gives 30 → 86 and 20
        // → 68.
        int[][] expected = {{50, 50}, {68, 68}, {0, 0}, {86, 68}};
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("max " + i, expected[i][0], points.get(i).maxTemp);
            assertEquals("min " + i, expected[i][1], points.get(i).minTemp);
        }
    }
}
