/*
 * Starts the app as a user would: SplashActivity first, then MainActivity built from the intent
 * the splash started. The first test checks the first-run units setup. The preferences it writes
 * stay in place within the test, so a second launch after pressing next goes straight to
 * MainFragment. Each check on a preference passes a default opposite to the expected value, so a
 * missing write fails the assert.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.MainFragment;
import com.dallavan.weather.ui.SetupUnitValueFragment;
import com.dallavan.weather.ui.SplashActivity;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Launch, first-run units setup, and back on the setup screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void idle() {
        // Runs whatever is still queued on the main looper when each test ends.
        shadowOf(getMainLooper()).idle();
    }

    private MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash must have started MainActivity and be finishing. Its intent is reused to
        // build MainActivity, so the activity gets the same extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        AppHost.bindService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idling runs posted work, such as the transaction that puts a screen into layout_main.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private Fragment mainContent(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    @Test
    public void firstRunShowsUnitSetupThenMainScreen() {
        MainActivity activity = launch();
        assertTrue(mainContent(activity) instanceof SetupUnitValueFragment);
        AppPreferences prefs = AppPreferences.getInstance();
        // The default passed here is false, so reading true shows the app set Celsius on before
        // the user chose anything.
        assertTrue(prefs.getBoolean("is_celsius_unit", false));

        ToggleSwitch temperature = activity.findViewById(R.id.switch_temperature);
        ((ViewGroup) temperature).getChildAt(1).performClick();
        // Tapping child 1 of the temperature switch turns Celsius off. With true as the default,
        // the assert passes only if false was actually written.
        assertFalse(prefs.getBoolean("is_celsius_unit", true));
        ToggleSwitch speed = activity.findViewById(R.id.switch_speed);
        ((ViewGroup) speed).getChildAt(3).performClick();
        // Child 3 of the speed switch stores 3 in speed_unit. The default of 2 differs, so a
        // missing write fails.
        assertEquals(3, prefs.getInt("speed_unit", 2));

        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        // After next, setup_unit_value must be stored as false, which marks setup as done. The
        // default of true is the opposite.
        assertFalse(prefs.getBoolean("setup_unit_value", true));
        assertTrue(mainContent(activity) instanceof MainFragment);

        MainActivity again = launch();
        // A fresh launch with the stored preferences skips setup and opens on MainFragment.
        assertTrue(mainContent(again) instanceof MainFragment);
    }

    @Test
    public void backOnSetupClosesTheApp() {
        MainActivity activity = launch();
        // Back on the setup screen finishes the activity instead of moving past setup to the main
        // screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
