/*
 * Presses back three times on one activity and checks that each press closes the innermost open
 * thing: first the drawer, then the location manager screen in layout_main, and only then the
 * activity itself.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.MainFragment;
import com.dallavan.weather.ui.ManagerLocationFragment;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back closes the drawer, then leaves a sub-screen, then closes the app. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {

    @Test
    public void backClosesDrawerThenSubScreenThenApp() throws Exception {
        AppHost.useStandIn();
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        activity.findViewById(R.id.btn_nav).performClick();
        // Moves the drawer animation forward so that isDrawerOpen reports the settled state rather
        // than the state mid-slide.
        AppHost.slideDrawer(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        AppHost.slideDrawer(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Back with the drawer open must close only the drawer. Finishing is expected only once no
        // drawer or sub-screen is left.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_nav).performClick();
        // The condition is always false, so the pump simply runs for the full 100 ms. That gives
        // the drawer time to open before the entry inside it is tapped.
        AppHost.pump(() -> false, 100);
        activity.findViewById(R.id.nav_manager_location).performClick();
        AppHost.pump(() -> false, 300);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof ManagerLocationFragment);
        activity.onBackPressed();
        AppHost.pump(() -> false, 300);
        // Back from the sub-screen must swap MainFragment back into layout_main rather than finish
        // the activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof MainFragment);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
