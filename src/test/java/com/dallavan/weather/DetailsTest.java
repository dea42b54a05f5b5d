/*
 * Checks the hourly and daily detail screens that open from the home page. start() launches the
 * activity and waits until the daily list has rows. open() taps a view and polls until the top
 * fragment in layout_main is the expected class with a filled list, and back() returns to
 * MainFragment. Expected date labels are formatted in the Asia/Singapore zone, so they match only
 * while the home place resolves to Singapore. The last test calls the fragment's load callbacks
 * directly to check how earlier hours of today are merged.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bstech.weatherlib.models.AirQualityInfo;
import com.bstech.weatherlib.models.LocationModel;
import com.dallavan.weather.ui.DailyDetailsFragment;
import com.dallavan.weather.ui.HourlyDetailsFragment;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.MainFragment;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The hourly and daily details screens of the home page (Singapore, UTC+8). */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * One hour in milliseconds, used to round times to whole hours and to step across days.
     */
    private static final long HOUR = 3600000L;
    private MainActivity activity;

    private void start() throws Exception {
        AppHost.useStandIn();
        activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        assertTrue(AppHost.pump(() -> ((RecyclerView) activity.findViewById(R.id.rv_daily)).getAdapter().getItemCount() > 0, 20000));
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private static RecyclerView list(Fragment fragment) {
        RecyclerView rv = fragment.requireView().findViewById(R.id.rv_hourly);
        // Measuring and laying out at 1080 by 100000 px gives every row the tests read a bound
        // view holder. findViewHolderForAdapterPosition returns null for rows that were not laid
        // out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 100000);
        return rv;
    }

    private static String text(RecyclerView rv, int position, int id) {
        // This throws NullPointerException if the row at that position has no view holder, so the
        // list must first be laid out through list() or dailyRow().
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String singapore(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
        return format.format(new Date(time));
    }

    /** Opens the screen from this view and waits for its rows; returns the row count. */
    private RecyclerView open(View start, Class<?> screen) {
        start.performClick();
        assertTrue(AppHost.pump(() -> screen.isInstance(top()) && list(top()).getAdapter().getItemCount() > 0, 10000));
        // Once the first rows appear, one more second of pumping lets any later updates run before
        // the loading indicator is checked.
        AppHost.pump(() -> false, 1000);
        assertEquals(View.GONE, top().requireView().findViewById(R.id.loading_indicator_view).getVisibility());
        return list(top());
    }

    private String title() {
        return ((Toolbar) top().requireView().findViewById(R.id.toolbar)).getTitle().toString();
    }

    private void back() {
        activity.onBackPressed();
        assertTrue(AppHost.pump(() -> top() instanceof MainFragment, 2000));
        // A non-empty temperature shows that the home page has its data again after returning.
        assertTrue(((TextView) activity.findViewById(R.id.text_temperature)).getText().length() > 0);
    }

    private View dailyRow(int position) {
        RecyclerView daily = activity.findViewById(R.id.rv_daily);
        daily.measure(0, 0);
        // The 5000 px height only needs to leave room for rows 0 and 1, the ones the tests tap.
        daily.layout(0, 0, 1080, 5000);
        return daily.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertHours(RecyclerView rv, String firstHour, String lastHour) {
        // Every hourly screen must hold exactly 24 rows. The first and last are checked by their
        // labels, and row 1 is the sample for all the other fields.
        assertEquals(24, rv.getAdapter().getItemCount());
        assertEquals(firstHour, text(rv, 0, R.id.text_date_time));
        assertEquals(lastHour, text(rv, 23, R.id.text_date_time));
        for (int id : new int[]{R.id.text_temperature, R.id.text_weather, R.id.text_precipitation, R.id.text_humidity,
                R.id.text_dew_point, R.id.text_visibility, R.id.text_wind_speed, R.id.text_wind_direction, R.id.text_uv_index,
                R.id.text_cloud_cover, R.id.text_rain_probability, R.id.text_snow_probability}) {
            assertTrue(text(rv, 1, id).length() > 0);
        }
        assertTrue(text(rv, 1, R.id.text_temperature).endsWith("°C"));
    }

    @Test
    public void hourlyDetailsShowNext24HoursTodayAndAnotherDay() throws Exception {
        start();
        String hour = "HH:'00' EEE, MMM dd";
        long now = System.currentTimeMillis();
        // Rounds down to the whole hour and adds one. For example, at 10:25 UTC, now % HOUR is 25
        // minutes, so nextHour is 11:00 UTC, which reads 19:00 in Singapore. Rounding in UTC works
        // because the Singapore offset is a whole number of hours.
        long nextHour = now - now % HOUR + HOUR;

        RecyclerView rv = open(activity.findViewById(R.id.next_24_hours), HourlyDetailsFragment.class);
        assertEquals("Next 24 hours", title());
        // The list runs from the coming hour to 23 hours later, for example 19:00 today to 18:00
        // tomorrow.
        assertHours(rv, singapore(nextHour, hour), singapore(nextHour + 23 * HOUR, hour));
        back();

        // Today: the hours already past are put in front of the coming ones.
        rv = open(dailyRow(0), HourlyDetailsFragment.class);
        assertEquals("Today", title());
        String today = singapore(now, "EEE, MMM dd");
        // Row 0 of the daily list covers all of today, from 00:00 to 23:00 in Singapore time,
        // whatever the current hour.
        assertHours(rv, "00:00 " + today, "23:00 " + today);
        back();

        rv = open(dailyRow(1), HourlyDetailsFragment.class);
        // Adding 24 hours and formatting in Singapore gives the next calendar day there, at any
        // time of day.
        String tomorrow = singapore(now + 24 * HOUR, "EEE, MMM dd");
        assertEquals(tomorrow, title());
        assertHours(rv, "00:00 " + tomorrow, "23:00 " + tomorrow);
        back();
    }

    @Test
    public void dailyDetailsShowOneRowPerDay() throws Exception {
        start();
        RecyclerView rv = open(activity.findViewById(R.id.next_10_days), DailyDetailsFragment.class);
        assertEquals(10, rv.getAdapter().getItemCount());
        long now = System.currentTimeMillis();
        // day takes the values 0 and then 9, so only the first and last of the ten rows are
        // checked.
        for (int day = 0; day < 10; day += 9) {
            assertEquals(singapore(now + day * 24 * HOUR, "EEE, MMM dd"), text(rv, day, R.id.text_date));
            // The temperature cell holds two values joined by "~ ".
            assertTrue(text(rv, day, R.id.text_temperature).contains("~ "));
            for (int id : new int[]{R.id.text_weather, R.id.text_precipitation, R.id.text_thunderstorm, R.id.text_cloud_cover,
                    R.id.text_moon_phase, R.id.text_wind_speed, R.id.text_wind_direction, R.id.text_sun_rise, R.id.text_sun_set,
                    R.id.text_rain_probability, R.id.text_snow_probability}) {
                assertTrue(text(rv, day, id).length() > 0);
            }
        }
        back();
    }

    private static AirQualityInfo hourAt(long time) {
        AirQualityInfo hour = new AirQualityInfo();
        hour.time = time;
        return hour;
    }

    @Test
    public void earlierHoursOfTodayGoInFrontOnce() throws Exception {
        AppHost.useStandIn();
        activity = AppHost.launchMain();
        // A key the stand-in does not know: the screen's own fetches find nothing.
        HourlyDetailsFragment today = HourlyDetailsFragment.newDayInstance("0", "Asia/Singapore", 10 * HOUR, 0);
        // commitNow attaches the fragment at once, so requireView works on the lines that follow.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.layout_main, today).commitNow();

        LocationModel unknown = new LocationModel("0", null, null, 0);
        // The coming hours show at once, though no earlier ones come for this key.
        today.onAirQualityLoaded(new ArrayList<>(Arrays.asList(hourAt(10 * HOUR), hourAt(11 * HOUR))), unknown);
        AppHost.pump(() -> false, 200);
        assertEquals(View.GONE, today.requireView().findViewById(R.id.loading_indicator_view).getVisibility());
        // Row 1 is the 11 * HOUR entry, the second of the two coming hours.
        assertEquals(singapore(11 * HOUR, "HH:'00' EEE, MMM dd"), text(list(today), 1, R.id.text_date_time));
        // The earlier ones' last hour, already shown, is dropped.
        List<AirQualityInfo> earlier = new ArrayList<>(Arrays.asList(hourAt(8 * HOUR), hourAt(9 * HOUR), hourAt(10 * HOUR)));
        today.onAirQualityDetailsLoaded(earlier, unknown);
        AppHost.pump(() -> false, 200);
        RecyclerView rv = list(today);
        // The hours 8, 9 and 10 arrive while 10 and 11 are already shown. The 10 is dropped as a
        // duplicate, which leaves 8, 9, 10 and 11: four rows in time order.
        assertEquals(4, rv.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(singapore((8 + i) * HOUR, "HH:'00' EEE, MMM dd"), text(rv, i, R.id.text_date_time));
        }
    }
}
