package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.MainFragment;
import com.dallavan.weather.ui.ManagerLocationFragment;
import com.dallavan.weather.ui.SearchLocationFragment;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import lib.weather.data.utils.DateFormatter;

/** Manage saved places, and add one by search. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    /**
     * Saved entries written in the exact text the app writes back, since saved() is compared with
     * these strings character for character; any change to field order or spacing breaks the
     * equality checks.
     */
    private static final String LONDON = "{\"location_key\":\"1003\",\"location_address\":\"London, England, United Kingdom\",\"location_listener_key\":\"1003\"}";
    private static final String TOKYO = "{\"location_key\":\"1006\",\"location_address\":\"Tokyo, Tokyo, Japan\",\"location_listener_key\":\"1006\"}";
    private static final String PARIS = "{\"location_key\":\"1007\",\"location_address\":\"Paris, Ile-de-France, France\",\"location_listener_key\":\"1007\"}";

    /**
     * Assigned only in start; every helper that reaches views dereferences it, so a helper called
     * before start throws a NullPointerException.
     */
    private MainActivity activity;

    /** Launches with these saved places (a JSON array, or null for none) and the home page loaded. */
    private void start(String saved) throws Exception {
        AppHost.useStandIn();
        // With null no file is written, so the app starts with no saved places; otherwise the text
        // goes in verbatim, and callers pass a JSON array such as "[" + LONDON + "]".
        if (saved != null) {
            try (FileWriter writer = new FileWriter(savedFile())) {
                writer.write(saved);
            }
        }
        // The file must exist before launch so the app finds the places when it starts.
        activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        // pump reports whether the condition came true within the time limit; here it waits up to
        // 20000 ms for the home temperature and fails the test if it never shows.
        assertTrue(AppHost.pump(() -> ((TextView) activity.findViewById(R.id.text_temperature)).getText().length() > 0, 20000));
    }

    private static File savedFile() {
        // Same file name and directory the app reads its saved places from, which is what makes
        // writing here seed the list.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "location_list.json");
    }

    private static String saved() throws Exception {
        // Whole file as UTF-8 text, compared verbatim with the expected JSON.
        return new String(Files.readAllBytes(savedFile().toPath()), "UTF-8");
    }

    private Fragment top() {
        // The fragment currently shown in the main container; the navigation helpers poll this
        // until the expected screen replaces the previous one.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.view_pager);
    }

    /** The temperature the pager's page for this key shows, or "" while it has none. */
    private String pageTemperature(String key) {
        // Looks through every MainFragment's child pages and matches a page by its location_key
        // argument; requireArguments throws if a child page has no arguments.
        for (Fragment main : activity.getSupportFragmentManager().getFragments()) {
            if (!(main instanceof MainFragment)) continue;
            for (Fragment page : main.getChildFragmentManager().getFragments()) {
                // A page whose view is not created yet is skipped, so the method returns "" and
                // callers keep polling until that page has been built and shows weather.
                if (key.equals(page.requireArguments().getString("location_key")) && page.getView() != null)
                    return ((TextView) page.getView().findViewById(R.id.text_temperature)).getText().toString();
            }
        }
        return "";
    }

    private ManagerLocationFragment openManager() {
        activity.findViewById(R.id.btn_nav).performClick();
        // A fixed 100 ms pause after opening the drawer, before its manager item is clicked.
        AppHost.pump(() -> false, 100);
        activity.findViewById(R.id.nav_manager_location).performClick();
        // Waits up to 2000 ms for the manager to replace the current fragment before casting.
        assertTrue(AppHost.pump(() -> top() instanceof ManagerLocationFragment, 2000));
        return (ManagerLocationFragment) top();
    }

    private SearchLocationFragment openSearch(ManagerLocationFragment manager) {
        manager.requireView().findViewById(R.id.ll_add_location).performClick();
        // Clicking the manager's add row must bring the search screen into the main container
        // within 2000 ms.
        assertTrue(AppHost.pump(() -> top() instanceof SearchLocationFragment, 2000));
        return (SearchLocationFragment) top();
    }

    private static RecyclerView list(Fragment fragment) {
        RecyclerView rv = fragment.requireView().findViewById(R.id.rv_location);
        // Nothing lays the list out on its own here, so it is measured and laid out in a 1080x1920
        // box; this binds the view holders that row() reads.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static View row(Fragment fragment, int position) {
        // Works only for positions bound by that layout; an unbound position yields a null view
        // holder and a NullPointerException here.
        return list(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Fragment fragment, int position) {
        return ((TextView) row(fragment, position).findViewById(R.id.text_location)).getText().toString();
    }

    private static void type(SearchLocationFragment search, String text) {
        ((SearchView) search.requireView().findViewById(R.id.search_view)).setQuery(text, false);
    }

    @Test
    public void manageListsShowsAndDeletesSavedPlaces() throws Exception {
        // Two saved places; the pager then holds three pages, the home page first, then London and
        // Tokyo.
        start("[" + LONDON + "," + TOKYO + "]");
        assertEquals(3, pager().getAdapter().getCount());
        File dir = DateFormatter.getDataDir(activity);
        // Waits for each place's daily cache file, named key_daily.json, so the deletion check
        // below has London's files to see removed.
        assertTrue(AppHost.pump(() -> new File(dir, "1003_daily.json").exists() && new File(dir, "1006_daily.json").exists(), 20000));

        ManagerLocationFragment manager = openManager();
        assertEquals("Singapore", ((TextView) manager.requireView().findViewById(R.id.text_cur_location)).getText().toString());
        assertEquals(2, list(manager).getAdapter().getItemCount());
        assertEquals("London, England, United Kingdom", rowText(manager, 0));
        assertEquals("Tokyo, Tokyo, Japan", rowText(manager, 1));

        // A saved place opens its own page with its weather.
        row(manager, 1).performClick();
        assertTrue(AppHost.pump(() -> top() instanceof MainFragment, 2000));
        // Tokyo is row 1 in the list but pager item 2, because item 0 is the home page.
        assertEquals(2, pager().getCurrentItem());
        assertEquals("Tokyo, Tokyo, Japan", ((TextView) activity.findViewById(R.id.text_location)).getText().toString());
        assertTrue(AppHost.pump(() -> !pageTemperature("1006").isEmpty(), 10000));

        // Delete asks first, then the place leaves the list, the file, the pager and its caches.
        manager = openManager();
        row(manager, 0).findViewById(R.id.btn_delete).performClick();
        // Confirms a dialog opened and that the list still has both rows before the positive
        // button is pressed.
        AppHost.pump(() -> false, 100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, list(manager).getAdapter().getItemCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(() -> false, 300);
        assertEquals(1, list(manager).getAdapter().getItemCount());
        assertEquals("Tokyo, Tokyo, Japan", rowText(manager, 0));
        // The file is rewritten holding only Tokyo's entry, in the same text as written at start.
        assertEquals("[" + TOKYO + "]", saved());
        assertEquals(2, pager().getAdapter().getCount());
        // For each of the current, hourly and daily caches, London's file is gone and Tokyo's is
        // kept.
        for (String part : new String[]{"current", "hourly", "daily"}) {
            assertFalse(new File(dir, "1003_" + part + ".json").exists());
            assertTrue(new File(dir, "1006_" + part + ".json").exists());
        }

        // The current-location entry shows the home page.
        manager.requireView().findViewById(R.id.text_cur_location).performClick();
        assertTrue(AppHost.pump(() -> top() instanceof MainFragment, 2000));
        // Tapping the current-location entry goes back to pager item 0, the home page.
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void searchAddsPlaceAndItsPage() throws Exception {
        // No saved file, so after the search the pager goes from one page to two.
        start(null);
        ManagerLocationFragment manager = openManager();
        SearchLocationFragment search = openSearch(manager);
        // No city name starts with "france": the fallback search finds Paris by its country.
        type(search, "france");
        // Results arrive without submitting the query; this waits for the first one, then requires
        // exactly one.
        assertTrue(AppHost.pump(() -> list(search).getAdapter().getItemCount() > 0, 10000));
        assertEquals(1, list(search).getAdapter().getItemCount());
        assertEquals("Paris, France", rowText(search, 0));

        row(search, 0).performClick();
        assertTrue(AppHost.pump(() -> top() instanceof ManagerLocationFragment, 2000));
        assertEquals("Paris, France", rowText(manager, 0));
        // The row shows the short label "Paris, France", but the stored entry carries the full
        // address and key 1007.
        assertEquals("[" + PARIS + "]", saved());
        assertEquals(2, pager().getAdapter().getCount());

        activity.onBackPressed();
        assertTrue(AppHost.pump(() -> top() instanceof MainFragment, 2000));
        // Item 1 is the new Paris page, after the home page at item 0.
        pager().setCurrentItem(1);
        assertTrue(AppHost.pump(() -> !pageTemperature("1007").isEmpty(), 10000));
        assertEquals("Paris, France", ((TextView) activity.findViewById(R.id.text_location)).getText().toString());
    }

    @Test
    public void searchIgnoresSavedKeyClearsOnEmptyAndStaysOfflineQuiet() throws Exception {
        // Paris is saved already, so picking it from the search must leave the list, file and
        // pager as they are.
        start("[" + PARIS + "]");
        ManagerLocationFragment manager = openManager();

        // A place already saved is not added again.
        SearchLocationFragment search = openSearch(manager);
        type(search, "Par");
        assertTrue(AppHost.pump(() -> list(search).getAdapter().getItemCount() > 0, 10000));
        // Taps the first result for "Par", which this test takes to be Paris.
        row(search, 0).performClick();
        assertTrue(AppHost.pump(() -> top() instanceof ManagerLocationFragment, 2000));
        assertEquals(1, list(manager).getAdapter().getItemCount());
        assertEquals("[" + PARIS + "]", saved());
        // Still two pages: home plus the one Paris page.
        assertEquals(2, pager().getAdapter().getCount());

        // An empty query clears the results.
        SearchLocationFragment again = openSearch(manager);
        type(again, "Lon");
        assertTrue(AppHost.pump(() -> list(again).getAdapter().getItemCount() > 0, 10000));
        // Clearing the text empties the results after a one-second wait, and the loading indicator
        // ends hidden.
        type(again, "");
        AppHost.pump(() -> false, 1000);
        assertEquals(0, list(again).getAdapter().getItemCount());
        assertEquals(View.GONE, again.requireView().findViewById(R.id.loading_indicator_view).getVisibility());

        // Offline: a toast, and no search goes out.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline to the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        type(again, "Tok");
        AppHost.pump(() -> false, 1500);
        // The offline query shows the network_not_found toast and leaves the results empty.
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(again).getAdapter().getItemCount());
    }
}
