/*
 * Launches the main activity and declines location, so the home place has to come from the IP
 * lookup. The first test waits for a temperature and then checks the place name, the units, both
 * lists and the hidden loading view. The second test points api_host at a path that gets no answer
 * and checks that the loading view still goes away.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page finds its place by IP and shows the stand-in's weather. */
@RunWith(RobolectricTestRunner.class)
public class HomeWeatherTest {

    @Test
    public void homePageShowsWeatherFoundByIp() throws Exception {
        AppHost.useStandIn();
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        // Polls for up to 20 seconds for the temperature text. assertTrue fails if it never fills.
        assertTrue(AppHost.pump(() -> ((TextView) activity.findViewById(R.id.text_temperature)).getText().length() > 0, 20000));
        // An extra half second after the temperature appears lets the rest of the page fill before
        // it is read.
        AppHost.pump(() -> false, 500);

        // 127.0.0.1 is Singapore in the stand-in's city list.
        assertEquals("Singapore", ((TextView) activity.findViewById(R.id.text_location)).getText().toString());
        // The unit reads °C with no unit setting changed in this test.
        assertEquals("°C", ((TextView) activity.findViewById(R.id.text_temp_unit)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.text_temp_max_min)).getText().toString().contains(" ~ "));
        assertTrue(((TextView) activity.findViewById(R.id.text_pressure)).getText().toString().endsWith("mBar"));
        assertTrue(((RecyclerView) activity.findViewById(R.id.rv_hourly)).getAdapter().getItemCount() > 0);
        assertTrue(((RecyclerView) activity.findViewById(R.id.rv_daily)).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void failedIpLookupHidesTheLoadingView() throws Exception {
        AppHost.useStandIn();
        // A folder the stand-in does not serve: the IP lookup gets no answer.
        AppPreferences prefs = AppPreferences.getInstance();
        // Appending "/none" keeps the stored host but sends requests to a path with no answer.
        // This must happen before launchMain, so that the first lookup already uses it.
        prefs.putString("api_host", prefs.getString("api_host", null) + "/none");
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        assertTrue(AppHost.pump(() -> activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE, 5000));
    }
}
