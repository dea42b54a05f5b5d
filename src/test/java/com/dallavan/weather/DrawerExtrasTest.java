/*
 * Taps each extra drawer entry through tapInDrawer and checks its effect: a share chooser, a mail
 * intent, a fragment tagged "more_apps", and the drawer closing for the pro entry. The second test
 * runs the remove-ads flow twice. The first time no ad is loaded and nothing changes. The second
 * time reflection places proxies inside the fragment's rewarded ad, so the test can grant the
 * reward itself. It then backdates the stored start time to check that the reward expires after
 * 1800000 ms, half an hour.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.ui.MainFragment;
import com.dallavan.weather.utils.AppPreferences;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.ziojean.weather.forecast.channel.rada.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

/** Share, feedback, more apps, remove ads and pro version from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerExtrasTest {
    private MainActivity activity;

    /**
     * The drawer is opened first because the entries live inside it. Each 100 ms pump lets the
     * drawer and then the click's effects run.
     */
    private void tapInDrawer(int id) {
        activity.findViewById(R.id.btn_nav).performClick();
        AppHost.pump(() -> false, 100);
        activity.findViewById(id).performClick();
        AppHost.pump(() -> false, 100);
    }

    @Test
    public void shareFeedbackMoreAppsAndPro() throws Exception {
        AppHost.useStandIn();
        activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        // Clears any activities started during launch, so that each getNextStartedActivity below
        // returns the one started by the tap just made.
        shadowOf(activity).clearNextStartedActivities();

        tapInDrawer(R.id.nav_share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must end with "id=" followed by the app's own package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));

        tapInDrawer(R.id.nav_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@weather.example", mail.getDataString());
        assertArrayEquals(new String[]{"feedback@weather.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail subject must be the app_name string.
        assertEquals(activity.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tapInDrawer(R.id.nav_more_app);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("more_apps"));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.btn_nav).performClick();
        AppHost.slideDrawer(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.findViewById(R.id.nav_pro_version).performClick();
        AppHost.slideDrawer(drawer);
        // Tapping the pro entry must close the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void onlyAGrantedRewardRemovesAds() throws Exception {
        AppHost.useStandIn();
        activity = AppHost.launchMain();
        AppHost.declineLocation(activity);
        View banner = activity.findViewById(R.id.fl_ad_banner);
        View removeAds = activity.findViewById(R.id.nav_remove_ads);

        // No ad fills here: watching gives nothing.
        tapInDrawer(R.id.nav_remove_ads);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump(() -> false, 1500);
        // removeAdActive is a static flag on MyApplication. With no reward earned, it must stay
        // false and both views must stay visible.
        assertFalse(MyApplication.removeAdActive);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        // The test plays the ad network: the ad is filled, shown, and the reward granted.
        RewardedAdCallback[] shown = new RewardedAdCallback[1];
        // This has to run before the second tap, so that the fragment finds the ad loaded when the
        // dialog's positive button is pressed.
        fillRewardedAd((MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_main), shown);
        tapInDrawer(R.id.nav_remove_ads);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to a second for the proxy to capture the callback passed when the ad is shown.
        AppHost.pump(() -> shown[0] != null, 1000);
        // Grants the reward through the captured callback, the way the ad network would.
        shown[0].onUserEarnedReward(RewardItem.DEFAULT_REWARD);
        AppHost.pump(() -> false, 1500);
        assertTrue(MyApplication.removeAdActive);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, removeAds.getVisibility());
        // The stored start time must fall within the last 1800000 ms, which means it was written
        // when the reward was granted.
        assertTrue(System.currentTimeMillis() - AppPreferences.getInstance().getLong("remove_ad_start_time", 0L) < 1800000L);

        // Half an hour later the banner and the entry come back.
        AppPreferences.getInstance().putLong("remove_ad_start_time", System.currentTimeMillis() - 1800000L);
        // Idles two seconds of main-looper time after backdating the start time by 1800000 ms.
        // Within that time the app must clear the flag and show the banner and the entry again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(MyApplication.removeAdActive);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, removeAds.getVisibility());
    }

    /** Makes the fragment's RewardedAd report loaded and hand the callback of show to shown[0]. */
    private static void fillRewardedAd(MainFragment main, RewardedAdCallback[] shown) throws Exception {
        // Reads MainFragment's private rewardedAd field. The test relies on the first declared
        // field of that object's class holding the inner object whose fields are replaced.
        Object ad = field(main, MainFragment.class.getDeclaredField("rewardedAd"));
        Object impl = field(ad, ad.getClass().getDeclaredFields()[0]);
        for (Field f : impl.getClass().getDeclaredFields()) {
            // Only interface-typed fields are replaced, because Proxy can only implement
            // interfaces.
            if (!f.getType().isInterface()) continue;
            f.setAccessible(true);
            f.set(impl, Proxy.newProxyInstance(f.getType().getClassLoader(), new Class<?>[]{f.getType()}, (proxy, method, args) -> {
                // Answering true to isLoaded makes the app go on and show the ad.
                if (method.getName().equals("isLoaded")) return true;
                // On any other call with one non-null argument, the argument's RewardedAdCallback
                // field is copied into shown[0].
                if (args != null && args.length == 1 && args[0] != null) {
                    for (Field c : args[0].getClass().getDeclaredFields()) {
                        if (c.getType() == RewardedAdCallback.class) shown[0] = (RewardedAdCallback) field(args[0], c);
                    }
                }
                // Every other call returns null, which fits methods that return void or an object.
                return null;
            }));
        }
    }

    private static Object field(Object owner, Field field) throws IllegalAccessException {
        // setAccessible is needed because the fields read here are private, and get would
        // otherwise throw IllegalAccessException.
        field.setAccessible(true);
        return field.get(owner);
    }
}
