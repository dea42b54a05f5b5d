/*
 * Opens Unit setting from the nav drawer, picks mph and the 12-hour clock, goes back, then checks
 * the stored speed unit and that the home page shows wind in mph and an AM or PM label.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.UnitSettingFragment;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Units and the time format chosen in Unit setting are stored and shown on the page. */
@RunWith(RobolectricTestRunner.class)
public class UnitSettingTest {

    @Test
    public void switchingToMphAnd12HoursShowsThemOnThePage() throws Exception {
        AppHost.useStandIn();
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        // Waits until the wind reads in km/h, the unit before any choice.
        assertTrue(AppHost.pump(() -> ((TextView) activity.findViewById(R.id.text_wind)).getText().toString().endsWith("km/h"), 20000));

        activity.findViewById(R.id.btn_nav).performClick();
        AppHost.pump(() -> false, 100);
        activity.findViewById(R.id.nav_unit_setting).performClick();
        AppHost.pump(() -> false, 200);
        UnitSettingFragment settings = (UnitSettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        ((ViewGroup) settings.requireView().findViewById(R.id.switch_speed)).getChildAt(1).performClick();
        ((ViewGroup) settings.requireView().findViewById(R.id.switch_time_format)).getChildAt(0).performClick();
        // Both choices are made before returning; the page is checked only after back.
        AppHost.pump(() -> false, 100);
        activity.onBackPressed();
        AppHost.pump(() -> false, 200);

        // Child 1 of the speed switch stores 1; the 2 is only the fallback for a missing key.
        assertEquals(1, AppPreferences.getInstance().getInt("speed_unit", 2));
        assertTrue(((TextView) activity.findViewById(R.id.text_wind)).getText().toString().endsWith(" mph"));
        // Child 0 of the time-format switch is the 12-hour clock, so the AM/PM label shows with AM
        // or PM.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_am_pm).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.text_am_pm)).getText().toString().matches("AM|PM"));
    }
}
