package com.dallavan.weather;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.UnitFormatter;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import lib.weather.data.utils.DateFormatter;
import me.relex.circleindicator.CircleIndicator;

/** Saved locations get a page each, after home, with their own weather and title. */
@RunWith(RobolectricTestRunner.class)
public class LocationPagesTest {

    /** Saves places as ManagerLocationFragment writes location_list.json: key, address pairs. */
    static void saveLocations(String... keysAndNames) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < keysAndNames.length; i += 2) {
            if (i > 0) json.append(',');
            json.append("{\"location_key\":\"").append(keysAndNames[i]).append("\",\"location_address\":\"")
                    .append(keysAndNames[i + 1]).append("\",\"location_listener_key\":\"").append(keysAndNames[i]).append("\"}");
        }
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "location_list.json"))) {
            writer.write(json.append(']').toString());
        }
    }

    /** The page of the saved location with this key, or the home page for "HOME". */
    static View page(MainActivity activity, String key) {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        for (Fragment page : main.getChildFragmentManager().getFragments()) {
            if (key.equals(page.requireArguments().getString("location_key"))
                    || key.equals(page.requireArguments().getString("WeatherApp"))) return page.getView();
        }
        return null;
    }

    static String text(View view, int id) {
        return view == null ? "" : ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger drag across the view from (x0, y0) by (dx, dy) in steps. */
    static void drag(View view, float x0, float y0, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + dx * i / 10, y0 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
    }

    /** Lets a view's scroll run out: drawing does that, and the host does not draw. */
    static void settle(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll();
        view.computeScroll();
    }

    /** Swipes the pager one page on. */
    static void swipeLeft(ViewPager pager) {
        drag(pager, pager.getWidth() * 0.9f, 40, -pager.getWidth() * 0.7f, 0);
        settle(pager);
    }

    @Test
    public void savedLocationsGetTheirOwnPages() throws Exception {
        AppHost.useStandIn();
        saveLocations("1003", "London", "1006", "Tokyo");
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((CircleIndicator) activity.findViewById(R.id.circle_page_indicator)).getChildCount());

        // Each page shows the stand-in's current temperature of its own place.
        for (String key : new String[]{"1003", "1006"}) {
            String current = DateFormatter.fetchApi("currentconditions/v1/" + key + "?details=true");
            String expected = UnitFormatter.convertTemperature(DateFormatter.parseCurrent(current).temperature) + "";
            assertTrue(key, AppHost.pump(() -> expected.equals(text(page(activity, key), R.id.text_temperature)), 20000));
        }
        // The home page has its place from the IP lookup and has loaded its weather.
        assertTrue(AppHost.pump(() -> "Singapore".equals(text(activity.getWindow().getDecorView(), R.id.text_location))
                && activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE, 20000));

        // A swipe to the left shows the first saved place and its name as the title.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("London", text(activity.getWindow().getDecorView(), R.id.text_location));
    }
}
