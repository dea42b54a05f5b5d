/*
 * Checks that the umbrella threshold on the Prepare screen controls the home page's umbrella
 * warning. The test starts with value_umbrella at 0 so the warning shows, reads the rain chance on
 * screen and sets the slider one percent above it. After going back, it expects the threshold
 * stored and need_umbrella gone. The "new" badge on the Prepare entry must also stay gone on a
 * fresh activity.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallavan.weather.ui.FeatureSettingFragment;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Prepare your day" thresholds decide the warnings on the home page. */
@RunWith(RobolectricTestRunner.class)
public class WarningsTest {

    @Test
    public void raisingUmbrellaThresholdHidesUmbrellaWarning() throws Exception {
        AppHost.useStandIn();
        AppPreferences.getInstance().putInt("value_umbrella", 0);
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        // Waits up to 20000 for the rain chance text, which marks the forecast as shown.
        assertTrue(AppHost.pump(() -> ((TextView) activity.findViewById(R.id.text_rain_probability)).getText().length() > 0, 20000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_warning).getVisibility());
        String rain = ((TextView) activity.findViewById(R.id.text_rain_probability)).getText().toString();
        // Every non-digit is stripped, so "35%" gives 35.
        int chance = Integer.parseInt(rain.replaceAll("\\D", ""));
        // At 100 no value above it exists on the percent slider, so the test is skipped rather
        // than failed.
        assumeTrue(chance < 100);

        activity.findViewById(R.id.btn_nav).performClick();
        AppHost.pump(() -> false, 100);
        activity.findViewById(R.id.nav_prepare).performClick();
        AppHost.pump(() -> false, 200);
        assertEquals(View.GONE, activity.findViewById(R.id.text_new_prepare).getVisibility());
        FeatureSettingFragment settings = (FeatureSettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        View umbrella = settings.requireView().findViewById(R.id.warning_umbrella);
        ((SeekBar) umbrella.findViewById(R.id.seek_value)).setProgress(chance + 1);
        assertEquals((chance + 1) + "%", ((TextView) umbrella.findViewById(R.id.text_value)).getText().toString());
        activity.onBackPressed();
        AppHost.pump(() -> false, 200);

        assertEquals(chance + 1, AppPreferences.getInstance().getInt("value_umbrella", 50));
        assertEquals(View.GONE, activity.findViewById(R.id.need_umbrella).getVisibility());

        // The badge stays gone on the next start.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.pump(() -> false, 200);
        assertEquals(View.GONE, again.findViewById(R.id.text_new_prepare).getVisibility());
    }
}
