/*
 * Lets the user choose a home-screen background: a built-in one from a two-column grid, none at
 * all, or an image from the device gallery. Every choice ends the same way. The number is saved
 * under "wallpaper_number", MainActivity is told to show it, refreshWidgets restarts the
 * notification and redraws the widgets, and the dialog closes. Picking an image first needs
 * storage permission and then goes through a system chooser. SetWallpaperTask copies the result in
 * the background before those same closing steps run.
 */
package com.dallavan.weather.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.adapters.WallpaperAdapter;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.FileUtils;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ziojean.weather.forecast.channel.rada.R;

import java.util.List;

public class WallpaperDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Done here because window features must be requested before any content is added, and the
        // fragment's view is attached to the dialog only after this returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_wallpaper, container, false);
        // The adapter holds the current grid selection, which the Done button reads back.
        final WallpaperAdapter wallpaperAdapter = new WallpaperAdapter(getContext());

        RecyclerView rvWallpaper = view.findViewById(R.id.rv_wallpaper);
        rvWallpaper.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvWallpaper.setAdapter(wallpaperAdapter);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before refreshWidgets runs, so the service start and widget broadcasts it
                // triggers happen after the new value is stored.
                AppPreferences.getInstance().putInt("wallpaper_number", wallpaperAdapter.getSelectedIndex());
                ((MainActivity) requireActivity()).setWallpaper(wallpaperAdapter.getSelectedIndex());
                refreshWidgets();
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.text_no_thank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything, so the previous background stays.
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.btn_hide_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 stands for no background; it is stored and applied the same way as a grid
                // index.
                AppPreferences.getInstance().putInt("wallpaper_number", -1);
                ((MainActivity) requireActivity()).setWallpaper(-1);
                refreshWidgets();
                getDialog().dismiss();
            }
        });

        view.findViewById(R.id.btn_select_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only read access is checked here; if it is already granted the gallery opens at
                // once.
                if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                } else {
                    // Otherwise both read and write access are requested, and the gallery opens
                    // only if every one of them is granted.
                    Dexter.withActivity(getActivity())
                            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    if (report.areAllPermissionsGranted()) {
                                        pickImageFromGallery();
                                    } else {
                                        showPermissionDeniedDialog();
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // Continues straight to the system prompt without first
                                    // showing an explanation.
                                    token.continuePermissionRequest();
                                }
                            })
                            .check();
                }
            }
        });

        return view;
    }

    /**
     * Offers any app that can return an image, wrapped in a chooser. The result comes back to
     * onActivityResult under request code 11.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)),
                11);
    }

    /**
     * Shown when access is refused. It cannot be cancelled by tapping outside, so the user must
     * choose either settings or cancel.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialog);
        builder.setTitle(R.string.need_permissions);
        builder.setMessage(R.string.msg_need_permission);
        builder.setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Without this, back or an outside tap could close it without either button.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Opens this app's page in system settings, where the user can grant permissions by hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every other request code is ignored, and so is a cancelled pick, so backing out of the
        // chooser changes nothing.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // The thread pool executor lets this copy run alongside other tasks instead of queuing
            // behind them on the serial default.
            new SetWallpaperTask(getActivity()).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, uri);
        }
    }

    /**
     * Loads the picked image and saves it as the wallpaper off the main thread, then applies it
     * back on the main thread. As an inner class it holds the fragment, which onPostExecute uses
     * for isAdded, requireActivity and getDialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetWallpaperTask extends AsyncTask<Uri, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Context context;

        /**
         * Runs on the calling main thread, so the non-cancelable progress dialog is up before the
         * background work starts.
         */
        SetWallpaperTask(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Uri... uris) {
            // Only the first Uri is used, and it is turned into a file path before the image is
            // loaded.
            String path = FileUtils.getPath(context, uris[0]);
            // Any exception while loading or saving is caught and returned as false, which
            // onPostExecute shows as a failure toast.
            try {
                AppUtils.saveWallpaper(context, AppUtils.loadImage(context, path));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Once the dialog has left its screen (recreated, as on a rotation), only the pick is
            // stored: neither that screen nor its dialog is there to update.
            if (!isAdded()) {
                if (result) AppPreferences.getInstance().putInt("wallpaper_number", -2);
                return;
            }
            // Dismissed here only once the fragment is known to be attached.
            progressDialog.dismiss();
            if (result) {
                // -2 marks a custom image picked by the user
                AppPreferences.getInstance().putInt("wallpaper_number", -2);
                ((MainActivity) requireActivity()).setWallpaper(-2);
                refreshWidgets();
                getDialog().dismiss();
            } else {
                // On failure the wallpaper dialog stays open, so the user can pick again or choose
                // another option.
                Toast.makeText(getActivity(), R.string.msg_set_background_failed
                        , Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Restarts WeatherService's notification while it is switched on, then updates both widget
     * providers, so every surface shows the new background.
     */
    private void refreshWidgets() {
        // Read with false as the default, so when nothing is stored the service is not started.
        if (AppPreferences.getInstance().getBoolean("enable_notification", false)) {
            Intent intent = new Intent(requireContext(), WeatherService.class);
            intent.setAction("action_start_notification");
            requireActivity().startService(intent);
        }
        updateWidgetProvider(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidgetProvider(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
    }

    /**
     * Does nothing when no widget of this provider is on the home screen. Otherwise it first
     * replaces the provider's widgets with a fresh copy of the given layout. Then it sends the
     * standard update broadcast, carrying their ids, to the provider class so it can fill them in
     * again.
     */
    private void updateWidgetProvider(Class<?> widgetProvider, int layoutId) {
        Context context = getContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, widgetProvider);
        int[] ids = widgetManager.getAppWidgetIds(widget);
        if (ids.length > 0) {
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), layoutId);
            ComponentName thisWidget = new ComponentName(context, widgetProvider);
            AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, updateViews);

            Intent intent = new Intent(context, widgetProvider);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }
}
