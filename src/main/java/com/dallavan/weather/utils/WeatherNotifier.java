/*
 * Builds and posts Android notifications for the weather app: an ongoing weather notification with
 * custom collapsed and expanded RemoteViews, a minimal update notification, and a warning
 * notification that appears only when a threshold fires. The constructor registers the
 * low-importance weather channel on Android O and later, so the build methods that use CHANNEL_ID
 * always find it. buildWeatherNotification picks layouts from the stored theme, falls back to a
 * cached JSON file when no weather is passed, binds both views through bindCurrentWeather, and
 * fills five daily or hourly slots. One lazily fetched NotificationManager is shared by every
 * posting path.
 */
package com.dallavan.weather.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.SplashActivity;
import com.dallavan.weather.widget.WeatherNotificationDaily;
import com.dallavan.weather.widget.WeatherNotificationHourly;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.ziojean.weather.forecast.channel.rada.R;
import lib.weather.data.utils.DateFormatter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherNotifier extends ContextWrapper {
    private static final String CHANNEL_ID = "weather";
    private static final String WARNING_CHANNEL_ID = "weather_warning";
    /**
     * A fixed id means each new warning replaces the previous one instead of stacking beside it.
     */
    private static final int WARNING_NOTIFICATION_ID = 1234;

    /**
     * Stays null until getNotificationManager first runs, so read it only through that method.
     */
    private NotificationManager notificationManager;

    /**
     * Indexed by the stored "wallpaper_number" preference in bindCurrentWeather, so values 0 to 11
     * map to these twelve drawables in order.
     */
    int[] wallpaperResIds = {
            R.drawable.wallpaper0,
            R.drawable.wallpaper1,
            R.drawable.wallpaper2,
            R.drawable.wallpaper3,
            R.drawable.wallpaper4,
            R.drawable.wallpaper5,
            R.drawable.wallpaper6,
            R.drawable.wallpaper7,
            R.drawable.wallpaper8,
            R.drawable.wallpaper9,
            R.drawable.wallpaper10,
            R.drawable.wallpaper11
    };


    /**
     * Low importance, with lights and vibration off, keeps the ongoing weather notification
     * silent; the channel name comes from the app_name string.
     */
    public WeatherNotifier(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID, getString(com.karumi.dexter.R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(false);
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    /**
     * Reads only the first object of a JSON array, taking its WeatherIcon, WeatherText and
     * Temperature fields. An empty array, malformed text or any exception, such as a missing
     * field, returns null, and callers treat that as no weather.
     */
    private CurrentWeather parseCurrentWeather(String json) {
        try {
            JSONArray elements = new JSONArray(json);
            if (elements.length() > 0) {
                JSONObject object = elements.getJSONObject(0);
                CurrentWeather weather = new CurrentWeather();
                weather.iconCode = object.getInt("WeatherIcon");
                weather.weatherText = object.getString("WeatherText");
                weather.temperature = DateFormatter.getTemperature(object, "Temperature");
                return weather;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetched once and reused; the constructor is the first caller, through channel creation, but
     * only on O and later.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    // Drawables are named "f<n>" for values >= 0 and "ft<n>" for negative values. A value with no
    // drawable (0 from getIdentifier) gets the app icon.
    private static int getWeatherIconId(Context context, int temperature) {
        int iconRes;
        try {
            if (temperature >= 0) {
                iconRes = context.getResources().getIdentifier("f" + temperature, "drawable",
                        context.getPackageName());
            } else {
                // Negating drops the sign, so both branches build a name from a non-negative
                // number.
                iconRes = context.getResources().getIdentifier("ft" + (-temperature), "drawable",
                        context.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            iconRes = R.mipmap.app_ic;
        }
        return iconRes != 0 ? iconRes : R.mipmap.app_ic;
    }

    /**
     * Fills at most five slots by list index. Entries past the fifth match no case and are
     * skipped, and a null or shorter list leaves the remaining slots as the layout defines them.
     */
    private void fillDailyForecast(RemoteViews views) {
        Context context = getApplicationContext();
        // "EEE" gives the abbreviated weekday in the device locale, for example "Mon", and the
        // formatter is passed to each bindDayItem call.
        SimpleDateFormat df = new SimpleDateFormat("EEE", Locale.getDefault());
        List<DailyForecast> dailyForecasts = DateFormatter.loadDailyForecasts(context);
        if (dailyForecasts != null) {
            for (int i = 0; i < dailyForecasts.size(); i++) {
                DailyForecast dailyForecast = dailyForecasts.get(i);
                switch (i) {
                    case 0:
                        WeatherNotificationDaily.bindDayItem(context, views,
                                dailyForecast, df,
                                R.id.text_daily_1, R.id.icon_daily_1, R.id.text_temp_daily_1);
                        break;

                    case 1:
                        WeatherNotificationDaily.bindDayItem(context, views,
                                dailyForecast, df,
                                R.id.text_daily_2, R.id.icon_daily_2, R.id.text_temp_daily_2);
                        break;

                    case 2:
                        WeatherNotificationDaily.bindDayItem(context, views,
                                dailyForecast, df,
                                R.id.text_daily_3, R.id.icon_daily_3, R.id.text_temp_daily_3);
                        break;

                    case 3:
                        WeatherNotificationDaily.bindDayItem(context, views,
                                dailyForecast, df,
                                R.id.text_daily_4, R.id.icon_daily_4, R.id.text_temp_daily_4);
                        break;

                    case 4:
                        WeatherNotificationDaily.bindDayItem(context, views,
                                dailyForecast, df,
                                R.id.text_daily_5, R.id.icon_daily_5, R.id.text_temp_daily_5);
                        break;
                }
            }
        }
    }

    /**
     * Same five-slot rule as fillDailyForecast, with hour labels formatted using the pattern from
     * AppUtils.
     */
    private void fillHourlyForecast(RemoteViews views) {
        Context context = getApplicationContext();
        SimpleDateFormat df = new SimpleDateFormat(AppUtils.getTimePattern(), Locale.getDefault());
        List<HourlyForecast> hourlyForecasts = DateFormatter.loadHourlyForecasts(getApplicationContext());
        if (hourlyForecasts != null) {
            for (int i = 0; i < hourlyForecasts.size(); i++) {
                HourlyForecast hourlyForecast = hourlyForecasts.get(i);
                // Index 0 goes to slot 1, and so on up to index 4 in slot 5, matching the daily
                // mapping.
                switch (i) {
                    case 0:
                        WeatherNotificationHourly.bindHourItem(context, views,
                                hourlyForecast, df,
                                R.id.text_hourly_1, R.id.icon_hourly_1, R.id.text_temp_hourly_1);
                        break;

                    case 1:
                        WeatherNotificationHourly.bindHourItem(context, views,
                                hourlyForecast, df,
                                R.id.text_hourly_2, R.id.icon_hourly_2, R.id.text_temp_hourly_2);
                        break;

                    case 2:
                        WeatherNotificationHourly.bindHourItem(context, views,
                                hourlyForecast, df,
                                R.id.text_hourly_3, R.id.icon_hourly_3, R.id.text_temp_hourly_3);
                        break;

                    case 3:
                        WeatherNotificationHourly.bindHourItem(context, views,
                                hourlyForecast, df,
                                R.id.text_hourly_4, R.id.icon_hourly_4, R.id.text_temp_hourly_4);
                        break;

                    case 4:
                        WeatherNotificationHourly.bindHourItem(context, views,
                                hourlyForecast, df,
                                R.id.text_hourly_5, R.id.icon_hourly_5, R.id.text_temp_hourly_5);
                        break;
                }
            }
        }
    }

    /**
     * Sets the background, location name, current conditions and loading state on one RemoteViews.
     * It is called once for each of the collapsed and expanded views, because each view is sent
     * separately and holds its own values.
     */
    private void bindCurrentWeather(RemoteViews views, CurrentWeather weather, boolean isLoading) {
        Context context = getApplicationContext();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // A missing preference gives -1, so no background is set by default. Any value other than
        // -1 and -2 indexes wallpaperResIds directly, so it must lie in 0 to 11.
        int wallpaperNumber = AppPreferences.getInstance().getInt("wallpaper_number", -1);
        // -2: custom wallpaper bitmap, -1: no background
        if (wallpaperNumber == -2) {
            Bitmap wallpaper = AppUtils.getCustomWallpaper(context);
            // If the custom bitmap cannot be loaded, the background view keeps whatever the layout
            // defines.
            if (wallpaper != null) {
                views.setImageViewBitmap(R.id.iv_background, wallpaper);
            }
        } else if (wallpaperNumber != -1) {
            views.setImageViewResource(R.id.iv_background, wallpaperResIds[wallpaperNumber]);
        }
        // The location is set even when weather is null, and it shows an empty string when no name
        // is stored.
        views.setTextViewText(R.id.text_location, AppPreferences.getInstance().getString("cur_location_name", ""));
        if (weather != null) {
            views.setImageViewResource(
                    R.id.icon_weather,
                    DateFormatter.getWeatherIconRes(context, weather.iconCode, false)
            );
            // The temperature is converted by UnitFormatter and suffixed with the _do string. The
            // time shows the moment of binding in 24-hour HH:mm, not when the data was observed.
            int temp = UnitFormatter.convertTemperature(weather.temperature);
            views.setTextViewText(R.id.text_temperature, temp + context.getString(R.string._do));
            views.setTextViewText(R.id.text_weather, weather.weatherText);
            views.setTextViewText(R.id.text_time, df.format(new Date()));
        }

        // Only one of the two is ever visible: the progress bar while loading, the reload button
        // otherwise.
        if (isLoading) {
            views.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            views.setViewVisibility(R.id.btn_reload, View.GONE);
        } else {
            views.setViewVisibility(R.id.pb_loading, View.GONE);
            views.setViewVisibility(R.id.btn_reload, View.VISIBLE);
        }
    }

    /**
     * The "notification_position" theme selects layouts. Theme 0, or any unrecognised value, uses
     * layout 1 for both views, and theme 1 uses layout 2 for both. Themes 2 and 3 share collapsed
     * layout 3 but each has its own expanded layout. Passing null weather makes the method read
     * the cached home_current.json.
     */
    public Notification buildWeatherNotification(CurrentWeather weather, boolean isLoading) {
        Context context = getApplicationContext();

        // Init view
        int notifyTheme = AppPreferences.getInstance().getInt("notification_position", 0);
        int layout = R.layout.weather_notification_1;
        // This is the expanded view for theme 0 and for unknown values; the switch replaces it for
        // themes 1 to 3.
        RemoteViews bigViews = new RemoteViews(context.getPackageName(), R.layout.weather_notification_1);
        switch (notifyTheme) {
            case 1: {
                bigViews = new RemoteViews(context.getPackageName(), R.layout.weather_notification_2);
                layout = R.layout.weather_notification_2;
                break;
            }

            case 2: {
                bigViews = new RemoteViews(context.getPackageName(), R.layout.weather_notification_3_expanded);
                layout = R.layout.weather_notification_3;
                break;
            }

            case 3: {
                bigViews = new RemoteViews(context.getPackageName(), R.layout.weather_notification_4_expanded);
                layout = R.layout.weather_notification_3;
                break;
            }
        }
        // Created after the switch so that it picks up the collapsed layout chosen there.
        RemoteViews collapseViews = new RemoteViews(context.getPackageName(), layout);

        // Binding Current weather to NotificationViews
        if (weather == null) {
            // If the file is missing or cannot be read or parsed, weather stays null, and the
            // condition fields keep their layout defaults.
            File todayFile = new File(DateFormatter.getDataDir(context), "home_current.json");
            if (todayFile.exists()) {
                try {
                    weather = parseCurrentWeather(DateFormatter.readFile(todayFile.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // curTemp is used only to pick the small icon.
        int curTemp = weather != null ? UnitFormatter.convertTemperature(weather.temperature) : 0;
        bindCurrentWeather(collapseViews, weather, isLoading);

        // Request code 0 with FLAG_UPDATE_CURRENT and the same SplashActivity intent means this
        // and the warning notification resolve to one shared PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Intent refreshIntent = new Intent(context, WeatherService.class);
        // The reload button on both views starts WeatherService with this action, through one
        // PendingIntent created here.
        refreshIntent.setAction("action_reload_notification");
        PendingIntent reloadIntent = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        collapseViews.setOnClickPendingIntent(R.id.btn_reload, reloadIntent);

        // The small icon is chosen by the rounded temperature, not the condition code. For
        // example, 23 gives "f23" and -5 gives "ft5". It falls back to 0, and so "f0", when no
        // weather could be loaded, and to the app icon beyond "f120" and "ft40".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getWeatherIconId(context, curTemp))
                .setCustomContentView(collapseViews)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true);

        // The expanded view is bound on its own. Theme 2 shows five days, and every other theme,
        // including theme 3, shows five hours.
        bindCurrentWeather(bigViews, weather, isLoading);
        if (notifyTheme == 2) {
            fillDailyForecast(bigViews);
        } else {
            fillHourlyForecast(bigViews);
        }
        // The reload action must be attached again here, because setting it on collapseViews does
        // not carry over to this separate view.
        bigViews.setOnClickPendingIntent(R.id.btn_reload, reloadIntent);
        builder.setCustomBigContentView(bigViews);

        return builder.build();
    }

    /**
     * An ongoing notification at minimal priority on the same weather channel, with the app icon
     * and update text; it has no custom views and no tap intent.
     */
    public Notification buildUpdateNotification() {
        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_ic)
                .setContentTitle(getString(com.karumi.dexter.R.string.app_name))
                .setContentText(getString(R.string.update_weather))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .build();
    }

    /**
     * Posting with an id that is already showing replaces that notification in place.
     */
    public void showNotification(int id, Notification notification) {
        getNotificationManager().notify(id, notification);
    }

    /**
     * Builds up to four lines, each check on by default. The umbrella line needs rain probability
     * of at least value_umbrella (default 50). The coat line needs a temperature at or below
     * value_coat_temp (16), the low line at or below value_low_temp (0), and the high line at or
     * above value_high_temp (35). Temperatures are compared as stored, without the UnitFormatter
     * conversion used for display. For example, 10 degrees with 60% rain gives the umbrella and
     * coat lines.
     */
    public void notifyWeatherWarning(CurrentWeather currentWeather, HourlyForecast hourlyForecast) {
        AppPreferences preferences = AppPreferences.getInstance();
        String message = "";
        if (hourlyForecast != null) {
            if (preferences.getBoolean("enable_umbrella", true)) {
                if (hourlyForecast.rainProbability >= preferences.getInt("value_umbrella", 50)) {
                    // The umbrella text takes two lines: the message, then the rain probability
                    // label with the value and a percent sign.
                    message += getString(R.string.msg_need_umbrella) + "\n"
                            + getString(R.string.rain_probability) + " "
                            + hourlyForecast.rainProbability + "%";
                }
            }
        }

        if (currentWeather != null) {
            if (preferences.getBoolean("enable_coat", true)) {
                if (currentWeather.temperature <= preferences.getInt("value_coat_temp", 16)) {
                    // A newline is added only when message already has text, so the joined string
                    // never starts with a blank line.
                    message += (TextUtils.isEmpty(message) ? "" : "\n") + getString(R.string.msg_need_coat);
                }
            }

            if (preferences.getBoolean("enable_low_temp", true)) {
                if (currentWeather.temperature <= preferences.getInt("value_low_temp", 0)) {
                    message += (TextUtils.isEmpty(message) ? "" : "\n") + getString(R.string.msg_low_temperature);
                }
            }

            if (preferences.getBoolean("enable_high_temp", true)) {
                if (currentWeather.temperature >= preferences.getInt("value_high_temp", 35)) {
                    message += (TextUtils.isEmpty(message) ? "" : "\n") + getString(R.string.msg_high_temperature);
                }
            }
        }

        // If no check fired, nothing is posted and no warning channel is created.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Context context = getApplicationContext();

        // Create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    WARNING_CHANNEL_ID, getString(R.string.prepare_your_day),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(channel);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, WARNING_CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.app_ic)
                .setContentTitle(getString(R.string.prepare_your_day))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // Below O there are no channels, so the builder's priority alone controls how prominently
        // the warning appears.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // Setting up the notification ringtone.
        if (AppPreferences.getInstance().getBoolean("enable_notification_ringtone", true)) {
            // The sound is applied only below O; from O onward, the channel's settings decide the
            // sound.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        // Setting up the notification vibrate.
        if (AppPreferences.getInstance().getBoolean("enable_notification_vibrate", true)) {
            // In Android's pattern format, the five entries alternate wait and vibrate, starting
            // with a wait: one second each of wait, vibrate, wait, vibrate, wait.
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }

        // Auto-cancel set on the builder removes the warning once the user taps it and opens the
        // splash screen.
        getNotificationManager().notify(WARNING_NOTIFICATION_ID, builder.build());
    }
}
