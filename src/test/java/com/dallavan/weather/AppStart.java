/*
 * Runs the whole start flow under Robolectric on a 360x640 dp xhdpi screen with native graphics.
 * After every step the test calls AppHost.pump, because started service intents and widget
 * broadcasts reach their targets only while it turns the main looper. The service is bound before
 * MainActivity is built, so the bind the app asks for gets the test's WeatherService.
 */
package com.dallavan.weather;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.SplashActivity;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the app in its host. Starts the weather stand-in, launches SplashActivity as
 * a launcher would, goes through the first-run units screen, lets the app find its location and
 * load the weather, saves target/screen.png and prints the texts the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.useStandIn();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent SplashActivity started, as the system would launch
        // it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        AppHost.bindService();
        // visible() lays the window out, so the decor view has the width and height the screenshot
        // uses.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        AppHost.pump(() -> false, 300);
        // btn_next leaves the first-run units screen; the permission request that declineLocation
        // answers comes after it.
        activity.findViewById(R.id.btn_next).performClick();
        AppHost.pump(() -> false, 300);
        AppHost.declineLocation(activity);
        // Waits up to 20 s for any temperature text; the result is not checked, so a slow load
        // still goes on to the screenshot.
        AppHost.pump(() -> ((TextView) activity.findViewById(R.id.text_temperature)).getText().length() > 0, 20000);
        // One more second of pumping lets the rest of the screen fill after the first value.
        AppHost.pump(() -> false, 1000);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
    }

    private static void print(View view) {
        // Hidden views and their whole subtrees are skipped; the walk is depth-first, so texts
        // print in layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
