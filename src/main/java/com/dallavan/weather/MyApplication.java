/*
 * Sets up process-wide state at startup: it keeps a static reference to itself, writes default
 * settings on the first launch, starts the Mobile Ads SDK and decides whether the timed ad-removal
 * window is open. On a configuration change it resets and redraws every placed home-screen widget
 * of seven widget providers.
 */
package com.dallavan.weather;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RemoteViews;

import androidx.multidex.MultiDex;

import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.google.android.gms.ads.MobileAds;
import com.ziojean.weather.forecast.channel.rada.R;

public class MyApplication extends Application {
    /**
     * Whether ad removal was active when the process started; computed once in onCreate and not
     * re-checked later.
     */
    public static boolean removeAdActive;
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Pushes a bare copy of the layout to every placed widget of this provider, then broadcasts
     * ACTION_APPWIDGET_UPDATE with their ids so the provider fills the views in again. A provider
     * with no placed widgets gets no broadcast.
     */
    private void updateWidgets(Class<?> cls, int layout) {
        ComponentName componentName = new ComponentName(getApplicationContext(), cls);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if (appWidgetIds.length > 0) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), layout);
            appWidgetManager.updateAppWidget(componentName, remoteViews);

            Intent updateIntent = new Intent(this, cls);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            sendBroadcast(updateIntent);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes outside
        // the primary dex can load on platforms without native multidex.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each provider is paired with its own layout; a widget type missing here is not redrawn
        // after the change.
        updateWidgets(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        updateWidgets(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        updateWidgets(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        updateWidgets(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidgets(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
        updateWidgets(WeatherWidgetDaily.class, R.layout.weather_widget_daily);
        updateWidgets(WeatherWidgetHourly.class, R.layout.weather_widget_hourly);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance returns this object to later code; before onCreate it
        // returns null.
        instance = this;

        AppPreferences appPreferences = AppPreferences.getInstance();
        // The flag defaults to true when absent, so these defaults are written on the first run
        // only and never overwrite later user choices.
        if (appPreferences.getBoolean("first_launch_app", true)) {
            appPreferences.putBoolean("first_launch_app", false);
            appPreferences.putBoolean("setup_unit_value", true);
            appPreferences.putBoolean("request_enable_gps", true);
            appPreferences.putBoolean("is_celsius_unit", true);
            appPreferences.putBoolean("is_km_unit", true);
            appPreferences.putBoolean("is_24h_format", true);
            appPreferences.putBoolean("enable_notification", true);
            appPreferences.putInt("wallpaper_number", -1);
        }

        MobileAds.initialize(this, initializationStatus -> {
        });

        // With no stored start the default 0 makes the elapsed time huge, so the flag is false.
        // Otherwise it is true within 30 minutes (1,800,000 ms); e.g. a start 10 minutes ago gives
        // 600,000 < 1,800,000.
        long remoteAdStartTime = appPreferences.getLong("remove_ad_start_time", 0L);
        removeAdActive = System.currentTimeMillis() - remoteAdStartTime < 30 * 60 * 1000;
    }
}
