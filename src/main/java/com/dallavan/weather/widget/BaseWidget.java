package com.dallavan.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.bstech.weatherlib.models.CurrentWeather;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.SplashActivity;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.UnitFormatter;
import com.ziojean.weather.forecast.channel.rada.R;
import lib.weather.data.utils.DateFormatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/**
 * Draws a home-screen widget from the cached home weather files. WeatherService sets the static
 * flags before it sends the update broadcast.
 */
public abstract class BaseWidget extends AppWidgetProvider {
    /** Draw the loading state: the spinner instead of the reload button. */
    public static boolean animate = false;
    /** Set by WeatherService while its minute tick redraws the widgets. */
    public static boolean refreshing = false;

    private static final int[] WALLPAPERS = {
            R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2,
            R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5,
            R.drawable.wallpaper6, R.drawable.wallpaper7, R.drawable.wallpaper8,
            R.drawable.wallpaper9, R.drawable.wallpaper10, R.drawable.wallpaper11
    };

    protected abstract int getLayoutId();

    /**
     * Kinds with more than the current weather (background, forecast rows) bind it here.
     */
    protected void bindExtras(Context context, RemoteViews views) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        bindCurrentWeather(context, views);
        bindExtras(context, views);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * The first widget placed makes the service keep its minute tick, which redraws the widgets
     * and reloads old data.
     */
    @Override
    public void onEnabled(Context context) {
        startService(context, WeatherService.ACTION_REGISTER_TIME_TICK_RECEIVER);
    }

    @Override
    public void onDisabled(Context context) {
        startService(context, WeatherService.ACTION_UNREGISTER_TIME_TICK_RECEIVER);
    }

    private static void startService(Context context, String action) {
        Intent intent = new Intent(context, WeatherService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    private static void bindCurrentWeather(Context context, RemoteViews views) {
        CurrentWeather weather = loadCurrentWeather(context);
        views.setTextViewText(R.id.text_location, AppPreferences.getInstance().getString("cur_location_name", ""));
        views.setTextViewText(R.id.text_time, new SimpleDateFormat(AppUtils.getTimePattern(), Locale.getDefault()).format(new Date()));
        views.setTextViewText(R.id.text_date, new SimpleDateFormat("EEE, MMM dd", Locale.getDefault()).format(new Date()));
        if (weather != null) {
            views.setImageViewResource(R.id.icon_weather, DateFormatter.getWeatherIconRes(context, weather.iconCode, true));
            views.setTextViewText(R.id.text_temperature, UnitFormatter.convertTemperature(weather.temperature) + context.getString(R.string._do));
            views.setTextViewText(R.id.text_weather, weather.weatherText);
        }
        views.setViewVisibility(R.id.pb_loading, animate ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.btn_reload, animate ? View.GONE : View.VISIBLE);

        Intent reload = new Intent(context, WeatherService.class);
        reload.setAction(WeatherService.ACTION_RELOAD_WIDGET);
        views.setOnClickPendingIntent(R.id.btn_reload,
                PendingIntent.getService(context, 0, reload, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.layout_widget, PendingIntent.getActivity(context, 0,
                new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** The cached home current weather, or null before the first load or when it does not parse. */
    private static CurrentWeather loadCurrentWeather(Context context) {
        try {
            return DateFormatter.parseCurrent(DateFormatter.readFile(new File(
                    DateFormatter.getDataDir(context), "home_current.json").getPath()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The wallpaper chosen in the app: -2 the saved custom image, -1 none (the layout's own
     * background shows), else one of the twelve wallpapers.
     */
    static void bindWallpaper(Context context, RemoteViews views) {
        int wallpaperNumber = AppPreferences.getInstance().getInt("wallpaper_number", -1);
        if (wallpaperNumber == -2) {
            Bitmap wallpaper = AppUtils.getCustomWallpaper(context);
            if (wallpaper != null) {
                views.setImageViewBitmap(R.id.iv_background, wallpaper);
            }
        } else {
            views.setImageViewResource(R.id.iv_background, wallpaperNumber == -1 ? 0 : WALLPAPERS[wallpaperNumber]);
        }
    }
}
