/*
 * Tests the radar screen opened from a weather page's radar button. Opening it writes radar.html
 * into the cache directory with the page's latitude, longitude and an overlay, and the WebView
 * loads that file. Picking the rain layer rewrites the same file with the rain overlay and the
 * same coordinates, and the back button returns to MainFragment. The second test opens the radar
 * from a saved London page and checks that the file carries London's coordinates rather than the
 * home page's.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.MainFragment;
import com.dallavan.weather.ui.RadarFragment;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The page's radar button opens the radar for the page's place and layers switch it. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    @Test
    public void radarButtonOpensRadarForThePageAndLayersReloadIt() throws Exception {
        AppHost.useStandIn();
        MainActivity activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        // The radar is opened only after the home page shows a temperature.
        assertTrue(AppHost.pump(() -> ((TextView) activity.findViewById(R.id.text_temperature)).getText().length() > 0, 20000));

        activity.findViewById(R.id.btn_radar).performClick();
        // A fixed pause, then the fragment in the main container must already be the radar.
        AppHost.pump(() -> false, 300);
        Fragment radar = activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        assertTrue(radar instanceof RadarFragment);
        assertEquals("Singapore", ((TextView) radar.requireView().findViewById(R.id.text_location)).getText().toString());
        // The stand-in's Singapore, found by the IP lookup.
        File page = new File(activity.getCacheDir(), "radar.html");
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // The whole HTML is the failure message, so a mismatch shows what was written; the wind
        // overlay appears when the radar first opens.
        assertTrue(html, html.contains("lat=1.3521&lon=103.8198") && html.contains("overlay=wind"));
        WebView web = radar.requireView().findViewById(R.id.wb_radar);
        assertEquals("file:///" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());

        radar.requireView().findViewById(R.id.btn_layer).performClick();
        AppHost.pump(() -> false, 100);
        radar.requireView().findViewById(R.id.ll_layer_rain).performClick();
        AppHost.pump(() -> false, 100);
        html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // After choosing rain the file is rewritten: same coordinates, rain overlay.
        assertTrue(html, html.contains("lat=1.3521&lon=103.8198") && html.contains("overlay=rain"));

        radar.requireView().findViewById(R.id.btn_back).performClick();
        AppHost.pump(() -> false, 300);
        // Back leaves the radar and puts MainFragment in the main container again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof MainFragment);
    }

    @Test
    public void savedPageRadarUsesThePlaceCoordinates() throws Exception {
        AppHost.useStandIn();
        // Seeds one saved place through LocationPagesTest, keyed 1003, so its page exists at
        // launch.
        LocationPagesTest.saveLocations("1003", "London, England, United Kingdom");
        MainActivity activity = AppHost.launchMain();
        assertTrue(AppHost.pump(() -> LocationPagesTest.text(LocationPagesTest.page(activity, "1003"),
                R.id.text_temperature).length() > 0, 20000));
        LocationPagesTest.page(activity, "1003").findViewById(R.id.btn_radar).performClick();
        AppHost.pump(() -> false, 300);
        String html = new String(Files.readAllBytes(new File(activity.getCacheDir(), "radar.html").toPath()),
                StandardCharsets.UTF_8);
        // London's coordinates, not Singapore's, show that the radar takes the place of the page
        // its button sits on.
        assertTrue(html, html.contains("lat=51.5074&lon=-0.1278"));
    }
}
