/*
 * Drives the wallpaper dialog of MainActivity end to end. The test chooses preset 3, then hides
 * the background, then picks an image file through Dexter's permission screen and the system
 * picker. Each step is checked against the "wallpaper_number" preference (3 for the preset, -1
 * when hidden, -2 for a picked image), the activity's iv_wallpaper view and one WeatherWidgetBg1
 * widget's background. All steps share one activity and one preference store, so their order
 * matters: each step starts from the state the previous one left. The last steps check the picked
 * image behind the location-manager list and a pick that finishes after the activity is recreated.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.karumi.dexter.DexterActivity;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The wallpaper dialog stores and shows a preset, hides it, and saves a picked image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * Set once in the test and read by openDialog, so it is a field rather than a local.
     */
    private MainActivity activity;

    /**
     * Opens the drawer with btn_nav, taps nav_change_wallpaper and returns the view of the
     * fragment tagged "DialogChangeWallpaper". The pumps pass a condition that is never met, only
     * to give the drawer and the fragment transaction time to settle. requireView throws if the
     * dialog has no view yet.
     */
    private View openDialog() {
        activity.findViewById(R.id.btn_nav).performClick();
        AppHost.pump(() -> false, 100);
        activity.findViewById(R.id.nav_change_wallpaper).performClick();
        AppHost.pump(() -> false, 300);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogChangeWallpaper")).requireView();
    }

    /**
     * findViewHolderForAdapterPosition gives null for an item that is not laid out, and this then
     * throws NullPointerException, so the position must be on screen.
     */
    private static boolean checked(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void presetHideAndPickedImage() throws Exception {
        AppHost.useStandIn();
        activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        Application app = RuntimeEnvironment.getApplication();
        ImageView wallpaper = activity.findViewById(R.id.iv_wallpaper);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidgets returns the ids of the new widgets; one is asked for, so [0] is the only
        // one. It lets the change be checked on the widget's iv_background too.
        int widget = widgets.createWidgets(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1, 1)[0];

        View dialog = openDialog();
        RecyclerView grid = dialog.findViewById(R.id.rv_wallpaper);
        assertEquals(12, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppHost.pump(() -> false, 100);
        // Only the tapped item carries the mark; item 0 is checked to be unmarked.
        assertTrue(checked(grid, 3) && !checked(grid, 0));
        dialog.findViewById(R.id.btn_done).performClick();
        // The service start is recorded inside the click itself, before any looper pump; peek
        // reads it without removing it.
        assertEquals("action_start_notification", shadowOf(app).peekNextStartedService().getAction());
        AppHost.pump(() -> false, 100);
        // The default -1 is also the hidden value, so only a stored 3 passes.
        assertEquals(3, AppPreferences.getInstance().getInt("wallpaper_number", -1));
        assertEquals(View.VISIBLE, wallpaper.getVisibility());
        // The shadow drawable records the resource it was made from: wallpaper3 for index 3.
        assertEquals(R.drawable.wallpaper3, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) widgets.getViewFor(widget).findViewById(R.id.iv_background)).getDrawable());

        dialog = openDialog();
        assertTrue(checked(dialog.findViewById(R.id.rv_wallpaper), 3));
        // With the ongoing notification switched off, the change leaves it off.
        AppPreferences.getInstance().putBoolean("enable_notification", false);
        dialog.findViewById(R.id.btn_hide_background).performClick();
        // With enable_notification off, hiding starts no service.
        assertNull(shadowOf(app).peekNextStartedService());
        AppHost.pump(() -> false, 100);
        assertNull(((ImageView) widgets.getViewFor(widget).findViewById(R.id.iv_background)).getDrawable());
        // Here the default is 0, so only a stored -1 passes.
        assertEquals(-1, AppPreferences.getInstance().getInt("wallpaper_number", 0));
        assertEquals(View.GONE, wallpaper.getVisibility());

        // Select image: Dexter asks for storage, the user grants it, the picker opens.
        openDialog().findViewById(R.id.btn_select_image).performClick();
        AppHost.pump(() -> false, 100);
        // The click first starts DexterActivity, not the picker. Robolectric does not start
        // activities on its own, so the test builds it from the recorded intent.
        Intent request = shadowOf(activity).getNextStartedActivity();
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        AppHost.pump(() -> shadowOf(dexter).getLastRequestedPermission() != null, 2000);
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        // The permissions are granted in the shadow application first, so later permission checks
        // pass. Then Dexter gets the result as if it came from the system dialog.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.pump(() -> false, 300);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The picker intent is wrapped in a chooser; the GET_CONTENT intent itself is carried in
        // EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File image = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40x30 PNG is written so decoding works under the NATIVE graphics mode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picked image loads asynchronously, so the test waits up to 5000 for the preference
        // to read -2.
        assertTrue(AppHost.pump(() -> AppPreferences.getInstance().getInt("wallpaper_number", 0) == -2, 5000));
        assertTrue(new File(app.getFilesDir(), "wallpaper.jpg").length() > 0);
        assertEquals(View.VISIBLE, wallpaper.getVisibility());
        assertTrue(wallpaper.getDrawable() instanceof BitmapDrawable);

        // The manage screen shows the picked image behind its list too.
        activity.findViewById(R.id.btn_nav).performClick();
        AppHost.pump(() -> false, 100);
        activity.findViewById(R.id.nav_manager_location).performClick();
        AppHost.pump(() -> false, 300);
        ImageView behindList = activity.getSupportFragmentManager().findFragmentById(R.id.layout_main)
                .requireView().findViewById(R.id.iv_wallpaper);
        assertEquals(View.VISIBLE, behindList.getVisibility());

        // A pick still loading when the screen is recreated (as on a rotation) is kept.
        AppPreferences.getInstance().putInt("wallpaper_number", -1);
        openDialog();
        List<Runnable> loading = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the load is still pending when the
        // activity is recreated. Resetting the executor to null afterwards lets later tasks run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        activity.getSupportFragmentManager().findFragmentByTag("DialogChangeWallpaper")
                .onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ShadowPausedAsyncTask.overrideExecutor(null);
        activity.recreate();
        // The captured load runs only after recreate, yet its result must still be stored.
        loading.get(0).run();
        assertTrue(AppHost.pump(() -> AppPreferences.getInstance().getInt("wallpaper_number", 0) == -2, 5000));
    }
}
