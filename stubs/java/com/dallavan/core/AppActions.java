// Stand-in of the outside library com.dallavan.core: share, feedback, more-apps and remove-ads actions.
package com.dallavan.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class AppActions {
    private static final String STORE_URL = "https://play.google.com/store/";

    /** Opens a share chooser with the app's store link. */
    public static void shareApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + "apps/details?id=" + packageName);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    /** Opens an e-mail to the address with the app name as subject. */
    public static void sendFeedback(Activity activity, String appName, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        activity.startActivity(intent);
    }

    public static void showMoreApps(FragmentManager fragmentManager) {
        new MoreAppsDialog().show(fragmentManager, "more_apps");
    }

    /** Offers the ad-free time for watching an ad; the watch button runs listener. */
    public static void showRemoveAdsDialog(Activity activity, long minutes, View.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Remove ads")
                .setMessage("Watch a video to remove ads for " + minutes + " minutes.")
                .setPositiveButton("Watch", (dialog, which) ->
                        listener.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Points to the publisher's other apps in the store. */
    public static class MoreAppsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String publisher = requireContext().getApplicationInfo()
                    .loadLabel(requireContext().getPackageManager()).toString();
            return new AlertDialog.Builder(requireContext())
                    .setTitle("More apps")
                    .setMessage("See more apps by this publisher in the store.")
                    .setPositiveButton("Open store", (dialog, which) -> startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse(STORE_URL + "search?q=pub:" + Uri.encode(publisher)))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
