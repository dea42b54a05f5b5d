package com.dallavan.weather.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.bstech.weatherlib.models.LocationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    private static final String WALLPAPER_FILE = "wallpaper.jpg";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Clock pattern per is_24h_format; the 12-hour one ends in " a" (e.g. "7:05 PM"). */
    public static String getTimePattern() {
        return AppPreferences.getInstance().getBoolean("is_24h_format", false) ? "HH:mm" : "h:mm a";
    }

    /** Whether any of the home page warnings (umbrella, coat, low and high temperature) is on. */
    public static boolean isWarningEnabled() {
        AppPreferences prefs = AppPreferences.getInstance();
        return prefs.getBoolean("enable_umbrella", true) || prefs.getBoolean("enable_coat", true)
                || prefs.getBoolean("enable_low_temp", true) || prefs.getBoolean("enable_high_temp", true);
    }

    /** Whether the daily warning notification is on. */
    public static boolean isNotificationEnabled() {
        return AppPreferences.getInstance().getBoolean("enable_warning_notification", true);
    }

    public static boolean containsIndex(int[] indices, int index) {
        for (int i : indices) {
            if (i == index) return true;
        }
        return false;
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The place name (locality, else region) at a point, or null when none is found. */
    public static String getLocationName(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                return address.getLocality() != null ? address.getLocality() : address.getAdminArea();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The saved locations of location_list.json (written by ManagerLocationFragment), in order,
     * indexed from 1; the saved address is both name and address. A missing or broken file gives an
     * empty list.
     */
    public static List<LocationModel> loadLocations(Context context) {
        List<LocationModel> locations = new ArrayList<>();
        File file = new File(context.getFilesDir(), "location_list.json");
        if (!file.exists()) return locations;
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            JSONArray array = new JSONArray(scanner.useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String key = object.getString("location_key");
                String address = object.optString("location_address", null);
                // The listener key is the EventBus source; without one the key stands in for it.
                LocationModel location = new LocationModel(key, address,
                        object.optString("location_listener_key", key), i + 1);
                location.address = address;
                locations.add(location);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return locations;
    }

    /** The location as JSON, the form saved under home_location_model. */
    public static String toJson(LocationModel location) throws JSONException {
        return new JSONObject()
                .put("key", location.getKey())
                .put("name", location.name)
                .put("address", location.address)
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .put("time_zone_id", location.timeZoneId)
                .put("source", location.getSource())
                .put("tab_id", location.getTabId())
                .put("index", location.getIndex())
                .toString();
    }

    public static LocationModel parseLocationModel(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        LocationModel location = new LocationModel();
        location.setKey(object.optString("key", null));
        location.name = object.optString("name", null);
        location.address = object.optString("address", null);
        location.setLatitude(object.getDouble("latitude"));
        location.setLongitude(object.getDouble("longitude"));
        location.timeZoneId = object.optString("time_zone_id", null);
        location.setSource(object.optString("source", null));
        location.setTabId(object.optInt("tab_id"));
        location.setIndex(object.optInt("index"));
        return location;
    }

    /** The saved custom wallpaper (wallpaper_number -2), or null when none is saved. */
    public static Bitmap getCustomWallpaper(Context context) {
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), WALLPAPER_FILE).getPath());
    }

    /** Decodes the image at path, scaled down by powers of two to about the screen size. */
    public static Bitmap loadImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int[] screen = getScreenSize(context);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= screen[0]
                && options.outHeight / (options.inSampleSize * 2) >= screen[1]) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Saves bitmap as the custom wallpaper; a null bitmap throws and keeps the saved one. */
    public static void saveWallpaper(Context context, Bitmap bitmap) throws IOException {
        if (bitmap == null) throw new IOException("image not decoded");
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), WALLPAPER_FILE))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
