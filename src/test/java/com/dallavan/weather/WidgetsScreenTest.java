/*
 * Opens the Widgets screen, a WeatherWidgetsFragment holding a HomeWidgetsFragment tab and a
 * WidgetsFragment tab, and taps their list items. With widget pinning unsupported, tapping a home
 * widget opens GuideFragment. Its button reads "Next" until three taps, then "Got it", and the
 * last tap returns to the Widgets screen. Applying notification style 2 through the second tab's
 * dialog stores the style, enables the notification and puts the service in the foreground with id
 * 111, and the list then marks item 2 and not item 0.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.weather.ui.GuideFragment;
import com.dallavan.weather.ui.HomeWidgetsFragment;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.WeatherWidgetsFragment;
import com.dallavan.weather.ui.WidgetsFragment;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Widgets screen's two tabs, the widget guide and applying a notification style. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsScreenTest {

    /**
     * The fragment in layout_main, that is, the screen currently shown.
     */
    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    /**
     * Finds a tab page among the top fragment's children by class, and throws AssertionError
     * naming the class when none matches.
     */
    private static View tab(MainActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : top(activity).getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError(page);
    }

    /** Taps an item of the tab's list, as a user would. */
    private static void tapItem(MainActivity activity, Class<? extends Fragment> page, int position) {
        RecyclerView list = tab(activity, page).findViewById(R.id.rv_widgets);
        // The view holder exists only after the item is laid out, so the list is scrolled there
        // first and the test waits up to 2000 for it.
        list.scrollToPosition(position);
        AppHost.pump(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.pump(() -> false, 200);
    }

    private static MainActivity openWidgets() {
        MainActivity activity = AppHost.launchMain();
        activity.findViewById(R.id.nav_widgets).performClick();
        // Waits until the Widgets screen is the top fragment.
        AppHost.pump(() -> top(activity) instanceof WeatherWidgetsFragment, 2000);
        return activity;
    }

    @Test
    public void widgetTapWithoutPinningWalksTheGuide() {
        // With pinning unsupported, a widget tap leads to the guide.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).setRequestPinAppWidgetSupported(false);
        MainActivity activity = openWidgets();
        RecyclerView list = tab(activity, HomeWidgetsFragment.class).findViewById(R.id.rv_widgets);
        assertEquals(7, list.getAdapter().getItemCount());

        tapItem(activity, HomeWidgetsFragment.class, 5);
        assertTrue(top(activity) instanceof GuideFragment);
        TextView next = top(activity).getView().findViewById(R.id.btn_next);
        assertEquals("Next", next.getText().toString());
        // After three taps the button must read "Got it".
        for (int i = 0; i < 3; i++) {
            next.performClick();
            AppHost.pump(() -> false, 100);
        }
        assertEquals("Got it", next.getText().toString());
        next.performClick();
        AppHost.pump(() -> false, 100);
        assertTrue(top(activity) instanceof WeatherWidgetsFragment);
    }

    @Test
    public void applyingANotificationStyleStoresItAndStartsTheNotification() {
        MainActivity activity = openWidgets();
        tapItem(activity, WidgetsFragment.class, 2);
        // The tap opens a dialog; its apply button sets the style.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
        // The pump's result is not asserted; the id is checked below.
        AppHost.pump(() -> shadowOf(AppHost.service).getLastForegroundNotificationId() == 111, 2000);

        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals(2, prefs.getInt("notification_position", 0));
        assertTrue(prefs.getBoolean("enable_notification", false));
        assertEquals(111, shadowOf(AppHost.service).getLastForegroundNotificationId());
        RecyclerView list = tab(activity, WidgetsFragment.class).findViewById(R.id.rv_widgets);
        // text_view marks the applied style: visible on item 2, gone on item 0.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.text_view).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view).getVisibility());
    }
}
