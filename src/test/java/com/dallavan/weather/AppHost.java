package com.dallavan.weather;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;



import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.AppPreferences;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import weather.server.WeatherApiServer;

/**
 * The host's part in tests: the weather API stand-in on this machine, the bound WeatherService
 * that receives the intents the app starts, and the main looper turning while data arrives.
 */
public final class AppHost {
    private static String base;
    public static WeatherService service;

    private AppHost() {
    }

    /** Starts the stand-in once per JVM and points the app's hosts at it. */
    public static void useStandIn() throws Exception {
        if (base == null) base = WeatherApiServer.start(0);
        AppPreferences.getInstance().putString("api_host", base);
    }

    /** Creates the service and lets bindService hand it to the app, as the system would. */
    public static WeatherService bindService() {
        // Each test is a new process: a permission request left open by an earlier test is gone.
        try {
            Field dexter = Dexter.class.getDeclaredField("instance");
            dexter.setAccessible(true);
            dexter.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Nor is an activity of an earlier test started (the service hands its reloads to one).
        MainActivity.isStarted = false;
        MainActivity.mainHandler = null;
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(WeatherService.class);
        ShadowApplication shadow = shadowOf(app);
        shadow.setComponentNameAndServiceForBindService(new ComponentName(app, WeatherService.class), service.onBind(null));
        return service;
    }

    /** Launches MainActivity past the first-run setup, with the service bound. */
    public static MainActivity launchMain() {
        AppPreferences.getInstance().putBoolean("setup_unit_value", false);
        bindService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump(() -> false, 300);
        return activity;
    }

    /**
     * Answers the location permission request as a user who declines it: the app's permission
     * dialog then offers Cancel, which falls back to the IP lookup.
     */
    public static void declineLocation(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        pump(() -> shadowOf(dexter).getLastRequestedPermission() != null, 2000);
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        pump(() -> ShadowDialog.getLatestDialog() != null, 2000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Turns the main looper and hands started intents to the service until done or timed out. */
    public static boolean pump(BooleanSupplier done, long millis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (service != null && WeatherService.class.getName().equals(intent.getComponent().getClassName()))
                    service.onStartCommand(intent, 0, 1);
            }
            deliverBroadcasts(app);
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Draws the frames the host does not draw, so a drawer's slide runs to its end. */
    public static void slideDrawer(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static Application broadcastApp;
    private static int delivered;

    /**
     * Hands each broadcast sent to a named receiver class (the widget providers) to that receiver
     * alone, as the system does; the host delivers no broadcasts to manifest receivers.
     */
    private static void deliverBroadcasts(Application app) {
        if (app != broadcastApp) {
            broadcastApp = app;
            delivered = 0;
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        while (delivered < sent.size()) {
            Intent intent = sent.get(delivered++);
            if (intent.getComponent() == null) continue;
            try {
                ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName())
                        .getDeclaredConstructor().newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
