// Stand-in of the outside library com.dallavan.core: the permission dialog.
package com.dallavan.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {

    /**
     * Asks for a permission that was denied: Settings opens the app's settings with requestCode,
     * the other button runs listener.
     */
    public static void showPermissionDialog(Activity activity, int requestCode, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("This feature needs a permission. Grant it in the app settings.")
                .setPositiveButton("Settings", (dialog, which) -> activity.startActivityForResult(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)), requestCode))
                .setNegativeButton(android.R.string.cancel, listener)
                .setCancelable(false)
                .show();
    }
}
