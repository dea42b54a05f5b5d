package com.dallavan.weather;

import static com.dallavan.weather.LocationPagesTest.drag;
import static com.dallavan.weather.LocationPagesTest.page;
import static com.dallavan.weather.LocationPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.weather.ui.MainActivity;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Swiping down on a weather page reloads it. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    /**
     * Swipes down on the current page and ends the spinner's move as drawing does (the host does
     * not draw, so a view animation never ends by itself); then the page refreshes.
     */
    private static void pullDown(MainActivity activity, String pageKey) throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        drag(pager, pager.getWidth() / 2f, 20, 0, pager.getHeight() * 0.8f);
        Field moved = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        moved.setAccessible(true);
        ((Animation.AnimationListener) moved.get(page(activity, pageKey))).onAnimationEnd(null);
        LocationPagesTest.settle(page(activity, pageKey).findViewById(R.id.scroll_view));
    }

    /** True when the page's spinner turns and then stops once its weather is back. */
    private static boolean refreshes(MainActivity activity, String pageKey) throws Exception {
        pullDown(activity, pageKey);
        return ((SwipeRefreshLayout) page(activity, pageKey)).isRefreshing()
                && AppHost.pump(() -> !((SwipeRefreshLayout) page(activity, pageKey)).isRefreshing(), 20000);
    }

    @Test
    public void pullDownReloadsThePage() throws Exception {
        AppHost.useStandIn();
        LocationPagesTest.saveLocations("1003", "London");
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        assertTrue(AppHost.pump(() -> text(page(activity, "HOME"), R.id.text_temperature).length() > 0
                && text(page(activity, "1003"), R.id.text_temperature).length() > 0, 20000));

        // Home looks its place up again; the spinner stops once all its weather is back.
        assertTrue(refreshes(activity, "HOME"));
        assertEquals("Singapore", text(activity.getWindow().getDecorView(), R.id.text_location));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        LocationPagesTest.swipeLeft(pager);
        assertTrue(refreshes(activity, "1003"));

        // Offline the spinner stops at once and the network dialog shows.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullDown(activity, "1003");
        assertFalse(((SwipeRefreshLayout) page(activity, "1003")).isRefreshing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_network_not_found),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
