/*
 * Background Android service that finds the device's location, fetches weather for it, and keeps
 * the ongoing notification and the home-screen widgets up to date. loadLocation tries the fused
 * last-known location first, then network-provider updates, then a lookup by public IP address.
 * Each of these feeds loadWeather, which resolves a location key and starts the current, hourly
 * and, when needed, daily loaders. Results return through the WeatherListener callbacks; for the
 * home location (index 0), three flags record which parts have arrived and decide widget
 * animation, notification refreshes and the warning notification, and every result is then
 * forwarded to the listener registered as "tab_" plus its source. A time-tick receiver, kept while
 * a notification or widget is shown, reloads at most every 20 minutes and redraws each minute.
 */
package com.dallavan.weather.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dallavan.weather.receiver.AlarmReceiver;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.WeatherLogger;
import com.dallavan.weather.utils.WeatherNotifier;
import com.dallavan.weather.widget.BaseWidget;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.bstech.weatherlib.models.AirQualityInfo;
import com.bstech.weatherlib.models.AlertInfo;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.ziojean.weather.forecast.channel.rada.R;

import weather.data.api.listener.EventBus;
import weather.data.api.listener.WeatherListener;
import weather.data.api.loader.CurrentWeatherLoader;
import weather.data.api.loader.DailyForecastLoader;
import weather.data.api.loader.HourlyForecastLoader;
import weather.data.api.loader.LocationKeyFetcher;

import lib.weather.data.utils.DateFormatter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound clients reach this instance through LocalBinder, and started clients send one of the
 * action strings below. Because onStartCommand returns START_STICKY, the system may recreate the
 * service with a null intent, which the dispatch ignores.
 */
public class WeatherService extends Service implements WeatherListener {

    /**
     * Actions handled by onStartCommand; an unknown or missing action does nothing except return
     * START_STICKY.
     */
    public static final String ACTION_REGISTER_TIME_TICK_RECEIVER = "action_register_time_tick_receiver";
    public static final String ACTION_UNREGISTER_TIME_TICK_RECEIVER = "action_unregister_time_tick_receiver";
    public static final String ACTION_RELOAD_DATA = "action_reload_data";
    public static final String ACTION_NOTIFY_WARNING = "action_notify_warning";
    public static final String ACTION_WEATHER_HOME = "action_weather_home";
    public static final String ACTION_START_NOTIFICATION = "action_start_notification";
    public static final String ACTION_STOP_NOTIFICATION = "action_stop_notification";
    public static final String ACTION_RELOAD_NOTIFICATION = "action_reload_notification";
    public static final String ACTION_RELOAD_WIDGET = "action_reload_widget";
    /**
     * The same binder is returned from every bind, so all bound clients get this one service
     * instance.
     */
    private final LocalBinder binder = new LocalBinder();
    private FusedLocationProviderClient fusedLocationClient;
    private WeatherNotifier notificationHelper;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Last home-location current weather, passed to the notification builders; it is null until
     * the first home result arrives.
     */
    private CurrentWeather currentWeather;
    /**
     * First entry of the latest non-empty home hourly list, used with currentWeather for the
     * warning notification.
     */
    private HourlyForecast firstForecast;
    private LocationModel currentLocation;
    /**
     * The three flags are cleared at the start of each home load and set as each loader reports
     * for index 0. Only when all three are true are widget layouts redrawn without animation.
     */
    private boolean hasCurrentWeather = false;
    private boolean hasDailyForecast = false;
    private boolean hasHourlyForecast = false;
    private AppPreferences prefs;
    private BroadcastReceiver timeTickReceiver;
    /**
     * True once the IP lookup has been used in the current round, so a failed key lookup while GPS
     * is on retries by IP only once. loadLocation clears it whenever a location provider is
     * enabled.
     */
    private boolean ipLocationFallback = false;

    /**
     * Success path of the fused last-location request; a null location (nothing cached) falls back
     * to network-provider updates.
     */
    private void handleLastLocation(Location location) {
        if (location != null) {
            WeatherLogger.logErrorWithTag("xxxxxxx", "getLastLocation " + location.getLatitude() + ", " + location.getLongitude());
            loadWeather(new LocationModel(location.getLatitude(), location.getLongitude()));
        } else requestNetworkLocation();
    }

    /**
     * Any failure of the fused request takes the same network-provider path as a null location;
     * the exception itself is not used.
     */
    private void handleLocationError(Exception ex) {
        requestNetworkLocation();
    }

    /**
     * Clearing the flags makes the widgets animate until all three parts arrive again for this
     * location. The name is looked up only when it is missing, because the IP path already sets
     * it.
     */
    private void loadWeather(LocationModel tmpLocation) {
        hasCurrentWeather = false;
        hasHourlyForecast = false;
        hasDailyForecast = false;
        currentLocation = tmpLocation;
        if (currentLocation.name == null)
            currentLocation.name = AppUtils.getLocationName(this, currentLocation.getLatitude(), currentLocation.getLongitude());
        Context context = getApplicationContext();
        // The key lookup is asynchronous; on success the returned model, which carries the key,
        // replaces currentLocation.
        LocationKeyFetcher.fetch(context, currentLocation, new LocationKeyFetcher.Callback() {
            @Override
            public void onFailure() {
                // GPS is on but lookup failed: try locating by IP address once
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !ipLocationFallback) {
                    // The flag is set before fetching, so if the IP-derived location also fails
                    // its key lookup, the next onFailure reaches the else branch instead of
                    // fetching again.
                    ipLocationFallback = true;
                    fetchIpLocation();
                } else {
                    // With no retry left, the notification is built from whatever currentWeather
                    // still holds, and the static, non-refreshing layouts are drawn.
                    showNotificationIfEnabled();
                    updateAllWidgetLayouts(false);
                }
            }

            @Override
            public void onSuccess(LocationModel locationModel) {
                // Read by the time-tick receiver's 20-minute check; it is stamped when the key
                // resolves, before any weather has arrived.
                prefs.putLong("last_time_update", System.currentTimeMillis());
                currentLocation = locationModel;
                // Registering under the key lets EventBus route the loaders' results back to this
                // service's WeatherListener callbacks.
                EventBus.getInstance().register(WeatherService.this, locationModel.getKey());
                CurrentWeatherLoader.load(context, locationModel);
                HourlyForecastLoader.load(context, locationModel, false);

                // Daily data feeds the widgets and the daily notification style (2), so it is
                // fetched only when one of them is shown.
                if (hasAnyWidget() || (prefs.getBoolean("enable_notification", false)
                        && prefs.getInt("notification_position", 0) == 2))
                    DailyForecastLoader.load(context, locationModel, false);
            }
        });
    }

    /**
     * Used for the home location when requestMode is 1. It loads for the given location only if
     * handleWeatherHome has saved a home model before; with none saved, nothing loads and the
     * three flags stay false.
     */
    private void loadCachedWeather(LocationModel tmpLocation) {
        Context context = getApplicationContext();
        String homeJson = prefs.getString("home_location_model", null);
        if (!TextUtils.isEmpty(homeJson)) {
            EventBus.getInstance().register(WeatherService.this, tmpLocation.getKey());
            CurrentWeatherLoader.load(context, tmpLocation);
            HourlyForecastLoader.load(context, tmpLocation, false);
            DailyForecastLoader.load(context, tmpLocation, false);
        }
    }

    /**
     * Index 0 is the home location and goes through the flags and, unless requestMode is 1, a key
     * lookup. Any other index loads straight away with the key it already has.
     */
    private void handleWeatherHome(LocationModel tmpLocation) {
        Context context = getApplicationContext();
        if (tmpLocation.getIndex() == 0) {
            hasCurrentWeather = false;
            hasHourlyForecast = false;
            hasDailyForecast = false;
            if (tmpLocation.requestMode == 1) {
                loadCachedWeather(tmpLocation);
            } else {
                LocationKeyFetcher.fetch(context, tmpLocation, new LocationKeyFetcher.Callback() {
                    @Override
                    public void onFailure() {
                        // The failure is reported only to MainActivity's handler; if that handler
                        // is null, nothing happens.
                        if (MainActivity.mainHandler != null) {
                            WeatherLogger.logMessage("aaaaaxxxxxxxxxxxxxxxxxxxxxxx");
                            MainActivity.mainHandler.sendEmptyMessage(MainActivity.HANDLE_MSG_LOCATION_RESULT_ERROR);
                        }
                    }

                    @Override
                    public void onSuccess(LocationModel locationModel) {
                        prefs.putLong("last_time_update", System.currentTimeMillis());
                        try {
                            // The saved JSON is what loadCachedWeather checks later. A
                            // serialization error is only logged, and the three loads still run.
                            prefs.putString("home_location_model", AppUtils.toJson(locationModel));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EventBus.getInstance().register(WeatherService.this, locationModel.getKey());
                        CurrentWeatherLoader.load(context, locationModel);
                        HourlyForecastLoader.load(context, locationModel, false);
                        DailyForecastLoader.load(context, locationModel, false);
                    }
                });
            }
        } else {
            EventBus.getInstance().register(WeatherService.this, tmpLocation.getKey());
            CurrentWeatherLoader.load(context, tmpLocation);
            HourlyForecastLoader.load(context, tmpLocation, false);
            DailyForecastLoader.load(context, tmpLocation, false);
        }
    }

    /**
     * The null check makes repeated calls register only one receiver. ACTION_TIME_TICK arrives
     * once a minute and can only be received by a receiver registered in code.
     */
    private void registerTimeTickReceiver() {
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reload data when the last update is at least 20 minutes old
                    if (System.currentTimeMillis() - prefs.getLong("last_time_update", 0L) >= 1200000L) {
                        // Stamping here keeps the next ticks from reloading again while the
                        // asynchronous loads run. For example, a stamp 19 minutes old gives
                        // 1,140,000 ms, which is below 1,200,000, so only the redraw below runs.
                        reloadWeather(true);
                        prefs.putLong("last_time_update", System.currentTimeMillis());
                    }
                    // Widgets and the notification are redrawn on every tick, whether or not a
                    // reload started.
                    updateAllWidgets();
                    showNotificationIfEnabled();
                }
            };
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    /**
     * When MainActivity takes the reload, force chooses the success message and otherwise the
     * enable-GPS message. Without the activity, force has no effect.
     */
    private void reloadWeather(boolean force) {
        // While MainActivity is started with its handler set, the reload is handed to it instead.
        // The network check below runs after either branch, so being offline always shows the
        // toast and the static error layouts.
        if (MainActivity.isStarted && MainActivity.mainHandler != null) {
            if (force) MainActivity.mainHandler.sendEmptyMessage(MainActivity.HANDLE_MSG_LOCATION_RESULT_SUCCESSFUL);
            else MainActivity.mainHandler.sendEmptyMessage(MainActivity.HANDLE_MSG_ENABLE_GPS);
        } else if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            // The service itself looks up location only while the network is available.
            loadLocation();
        }
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            if (prefs.getBoolean("enable_notification", false))
                showNotification(false);
            updateAllWidgetLayouts(false);
        }
    }

    /**
     * On Android 8 and later, the service briefly takes the foreground with the update
     * notification and drops it 1000 ms later. When the ongoing notification is on, nothing is
     * done here.
     */
    private void flashForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!prefs.getBoolean("enable_notification", false)) {
                // Not the warning's id (1234): stopForeground(true) would remove a warning posted
                // within the second.
                startForeground(1235, notificationHelper.buildUpdateNotification());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopForeground(true);
                    }
                }, 1000);
            }
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered; that is caught and logged. The
     * field is cleared only after a successful unregister.
     */
    private void unregisterTimeTickReceiver() {
        try {
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers five of the seven widget classes; the daily and hourly widgets are redrawn only
     * through updateAllWidgetLayouts. refreshing is cleared once every broadcast has been sent.
     */
    private void updateAllWidgets() {
        updateWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        updateWidget(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        updateWidget(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        updateWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
        BaseWidget.refreshing = false;
    }

    /**
     * Does nothing for a class with no placed instances. Otherwise it sets the static BaseWidget
     * flags, pushes a bare layout, and broadcasts APPWIDGET_UPDATE with all of that class's ids so
     * the provider redraws them.
     */
    private void updateWidget(Class<?> clazz, int layoutId) {
        int[] ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), clazz));
        if (ids.length > 0) {
            BaseWidget.animate = false;
            BaseWidget.refreshing = true;
            RemoteViews r = new RemoteViews(this.getPackageName(), layoutId);
            ComponentName widget = new ComponentName(this, clazz);
            AppWidgetManager.getInstance(this).updateAppWidget(widget, r);
            Intent intent = new Intent(this, clazz);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
            // Any placed widget keeps the time-tick receiver registered.
            registerTimeTickReceiver();
        }
    }

    /**
     * Redraws all seven widget classes with refreshing cleared, passing animate through to
     * BaseWidget.
     */
    private void updateAllWidgetLayouts(boolean animate) {
        updateWidgetLayout(WeatherWidget4x1.class, R.layout.weather_widget4x1, animate);
        updateWidgetLayout(WeatherWidget4x2.class, R.layout.weather_widget4x2, animate);
        updateWidgetLayout(WeatherWidget4x4.class, R.layout.weather_widget4x4, animate);
        updateWidgetLayout(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1, animate);
        updateWidgetLayout(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2, animate);
        updateWidgetLayout(WeatherWidgetDaily.class, R.layout.weather_widget_daily, animate);
        updateWidgetLayout(WeatherWidgetHourly.class, R.layout.weather_widget_hourly, animate);
    }

    /**
     * Same steps as updateWidget, but refreshing is set to false and animate is taken from the
     * caller.
     */
    private void updateWidgetLayout(Class<?> clazz, int layoutId, boolean animate) {
        int[] ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), clazz));
        if (ids.length > 0) {
            BaseWidget.animate = animate;
            BaseWidget.refreshing = false;
            RemoteViews r = new RemoteViews(this.getPackageName(), layoutId);
            ComponentName widget = new ComponentName(this, clazz);
            AppWidgetManager.getInstance(this).updateAppWidget(widget, r);
            Intent intent = new Intent(this, clazz);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
            registerTimeTickReceiver();
        }
    }

    private void fetchIpLocation() {
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new IpLocationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Looks up the approximate location from the device's public IP address
    @SuppressLint("StaticFieldLeak")
    private static class IpLocationTask extends AsyncTask<Void, Void, String> {
        /**
         * A weak reference keeps a pending task from holding the service alive. If the service has
         * been collected, the result is dropped.
         */
        private final WeakReference<WeatherService> serviceRef;

        IpLocationTask(WeatherService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        protected String doInBackground(Void... params) {
            // The result goes to parseIpLocation on the main thread, which treats a null or empty
            // string as failure.
            return DateFormatter.fetchUrl("http://ip-api.com/json");
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            WeatherService service = serviceRef.get();
            if (service != null) {
                service.parseIpLocation(json);
            }
        }
    }

    /**
     * An empty response shows the error state. The JSON must have lat, lon, city and country, and
     * a missing key throws, so nothing is loaded or saved and the error state shows too.
     */
    private void parseIpLocation(String json) {
        if (TextUtils.isEmpty(json)) {
            showNotificationIfEnabled();
            updateAllWidgetLayouts(false);
        } else {
            try {
                JSONObject ipInfo = new JSONObject(json);
                // For example, {"lat":10.5,"lon":20.25,"city":"A","country":"B"} gives a location
                // at 10.5, 20.25 named "A, B".
                LocationModel locationModel = new LocationModel(ipInfo.getDouble("lat"), ipInfo.getDouble("lon"));
                locationModel.name = ipInfo.getString("city") + ", " + ipInfo.getString("country");
                loadWeather(locationModel);
                // Reached only if every key was present. loadWeather has only started an
                // asynchronous lookup by then, so the city is saved before any weather arrives.
                prefs.putString("cur_city_name", ipInfo.getString("city"));
            } catch (JSONException ex) {
                ex.printStackTrace();
                showNotificationIfEnabled();
                updateAllWidgetLayouts(false);
            }
        }
    }

    /**
     * On Android 6 and later, fine-location permission is checked at run time, and without it the
     * IP lookup is used directly. Updates are requested every 2000 ms with no minimum distance,
     * and the listener removes itself after the first fix.
     */
    private void requestNetworkLocation() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
                else
                    fetchIpLocation();
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the request, such as a missing provider, marks the IP fallback as
            // used and switches to it.
            ipLocationFallback = true;
            fetchIpLocation();
        }
    }

    /**
     * True if at least one instance of any of the seven widget classes is placed; all seven are
     * queried on every call.
     */
    private boolean hasAnyWidget() {
        Context context = getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids4x1 = manager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x1.class));
        int[] ids4x2 = manager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x2.class));
        int[] ids4x4 = manager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x4.class));
        int[] idsBg1 = manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetBg1.class));
        int[] idsBg2 = manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetBg2.class));
        int[] idsDaily = manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetDaily.class));
        int[] idsHourly = manager.getAppWidgetIds(new ComponentName(context, WeatherWidgetHourly.class));
        return ids4x1.length > 0 || ids4x2.length > 0 || ids4x4.length > 0 || idsBg1.length > 0 || idsBg2.length > 0 || idsDaily.length > 0 || idsHourly.length > 0;
    }

    /**
     * Redraws widgets and the notification from data already held, without fetching, then posts
     * the warning if one is pending.
     */
    private void refreshNotifications() {
        updateAllWidgetLayouts(false);
        showNotificationIfEnabled();
        resetWarningTime();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * prefs must be assigned before registerTimeTickReceiver, whose receiver reads it, and before
     * any onStartCommand handler runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        WeatherService.this.prefs = AppPreferences.getInstance();

        if (prefs.getBoolean("enable_notification", false) || hasAnyWidget())
            registerTimeTickReceiver();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location location) {
                WeatherLogger.logErrorWithTag("xxxxxxx", "onLocationChanged");
                if (location != null) {
                    LocationModel tmpLocation = new LocationModel(location.getLatitude(), location.getLongitude());
                    loadWeather(tmpLocation);
                    // Removing updates after the first non-null fix makes the request one-shot;
                    // loadWeather has already started by then.
                    locationManager.removeUpdates(locationListener);
                }
            }
        };

        notificationHelper = new WeatherNotifier(this);

        if (prefs.getBoolean("enable_warning_notification", true)) {
            // Scheduled on every service creation while warnings are on, with the stored
            // warning_time_of_day value, defaulting to 7.
            AlarmReceiver.scheduleAlarm(getApplicationContext(), prefs.getInt("warning_time_of_day", 7));
        }
    }

    @Override
    public void onDestroy() {
        unregisterTimeTickReceiver();
        // removeUpdates is called even if no request was made, which leaves no updates active
        // after destruction.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent from a sticky restart, or one without an action, is ignored.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_REGISTER_TIME_TICK_RECEIVER:
                    flashForegroundNotification();
                    registerTimeTickReceiver();
                    break;
                case ACTION_UNREGISTER_TIME_TICK_RECEIVER:
                    flashForegroundNotification();
                    // The receiver is dropped only when neither the ongoing notification nor any
                    // widget still needs it.
                    if (!prefs.getBoolean("enable_notification", false) && !hasAnyWidget())
                        unregisterTimeTickReceiver();
                    break;
                case ACTION_START_NOTIFICATION:
                    showNotification(false);
                    registerTimeTickReceiver();
                    break;
                case ACTION_RELOAD_NOTIFICATION:
                    // The notification is redrawn right away with forced true, and the reload then
                    // refreshes it when new data arrives.
                    showNotification(true);
                    reloadWeather(false);
                    break;
                case ACTION_STOP_NOTIFICATION:
                    if (!hasAnyWidget()) unregisterTimeTickReceiver();
                    stopNotification();
                    break;
                case ACTION_NOTIFY_WARNING:
                    // The alarm starts the service in the foreground, so it must take the foreground.
                    flashForegroundNotification();
                    // resetWarningTime reads this stamp: a home result within 60 s of it posts the
                    // warning.
                    prefs.putLong("time_notify_warning", System.currentTimeMillis());
                    reloadWeather(true);
                    // The stamp keeps the time-tick receiver from reloading again within the next
                    // 20 minutes.
                    prefs.putLong("last_time_update", System.currentTimeMillis());
                    break;
                case ACTION_RELOAD_DATA:
                    flashForegroundNotification();
                    reloadWeather(false);
                    break;
                case ACTION_RELOAD_WIDGET:
                    // Layouts are redrawn with animation before the reload and keep animating
                    // until all three home parts have arrived.
                    updateAllWidgetLayouts(true);
                    flashForegroundNotification();
                    reloadWeather(true);
                    break;
                case ACTION_WEATHER_HOME:
                    // An intent without the "LocationModel" extra does nothing.
                    LocationModel tmpLocation = intent.getParcelableExtra("LocationModel");
                    if (tmpLocation != null)
                        handleWeatherHome(tmpLocation);
                    break;
            }
        }
        return START_STICKY;
    }

    public void showNotification(boolean forced) {
        // Foreground id 111 keeps the service in the foreground while the notification shows.
        // currentWeather may still be null if no home result has arrived.
        startForeground(111, notificationHelper.buildWeatherNotification(currentWeather, forced));
    }

    /** The ongoing notification, only while it is switched on. */
    private void showNotificationIfEnabled() {
        if (prefs.getBoolean("enable_notification", false)) showNotification(false);
    }

    /**
     * Posts the warning notification and clears the warning stamp only when it was set within the
     * last 60000 ms (one minute). For example, a reload from ACTION_NOTIFY_WARNING that finishes
     * 40 s later warns and resets it to 0, while an older stamp is kept.
     */
    public void resetWarningTime() {
        if (System.currentTimeMillis() - prefs.getLong("time_notify_warning", 0) <= 60000L) {
            notificationHelper.notifyWeatherWarning(currentWeather, firstForecast);
            prefs.putLong("time_notify_warning", 0);
        }
    }

    public void stopNotification() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel location) {
        // Only the home location (index 0) changes service state and redraws; results for every
        // location are forwarded below. Notification positions 0 and 1 show as soon as current
        // weather arrives, position 2 waits for daily data, and position 3 waits for hourly data.
        if (location.getIndex() == 0) {
            this.currentWeather = currentWeather;
            if (!TextUtils.isEmpty(location.name))
                prefs.putString("cur_location_name", location.name);
            int position = AppPreferences.getInstance().getInt("notification_position", 0);
            if (prefs.getBoolean("enable_notification", false) && (position == 0 || position == 1))
                showNotification(false);
            this.hasCurrentWeather = true;
            // Animates while either other part is missing. For example, if current weather arrives
            // after hourly but before daily, hasDailyForecast is false, so animate is true.
            updateAllWidgetLayouts(!hasDailyForecast || !hasHourlyForecast);
            if (hasDailyForecast && position == 2)
                showNotificationIfEnabled();
            if (hasHourlyForecast) {
                resetWarningTime();
                if (position == 3)
                    showNotificationIfEnabled();
            }
        }
        // Forwarded only when a listener is registered under "tab_" plus the location's source.
        WeatherListener listener;
        if ((listener = EventBus.getInstance().getListener("tab_" + location.getSource())) != null)
            listener.onCurrentWeatherLoaded(currentWeather, location);
    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> dailyForecasts, LocationModel location) {
        if (location.getIndex() == 0) {
            this.hasDailyForecast = true;
            // Whichever of the three parts arrives last triggers the final redraw without
            // animation.
            updateAllWidgetLayouts(!hasCurrentWeather || !hasHourlyForecast);
            if (hasCurrentWeather && AppPreferences.getInstance().getInt("notification_position", 0) == 2)
                showNotificationIfEnabled();
        }
        WeatherListener listener;
        if ((listener = EventBus.getInstance().getListener("tab_" + location.getSource())) != null)
            listener.onDailyForecastLoaded(dailyForecasts, location);
    }

    @Override
    public void onAirQualityLoaded(List<AirQualityInfo> airQualityInfos, LocationModel location) {
        WeatherListener listener;
        if ((listener = EventBus.getInstance().getListener("tab_" + location.getSource())) != null)
            listener.onAirQualityLoaded(airQualityInfos, location);
    }

    @Override
    public void onAirQualityDetailsLoaded(List<AirQualityInfo> airQualityInfos, LocationModel location) {
        WeatherListener listener;
        if ((listener = EventBus.getInstance().getListener("tab_" + location.getSource())) != null)
            listener.onAirQualityDetailsLoaded(airQualityInfos, location);
    }

    @Override
    public void onHourlyForecastLoaded(List<HourlyForecast> hourlyForecasts, LocationModel location) {
        if (location.getIndex() == 0) {
            // An empty list keeps the previous firstForecast.
            if (!hourlyForecasts.isEmpty())
                this.firstForecast = hourlyForecasts.get(0);
            this.hasHourlyForecast = true;
            updateAllWidgetLayouts(!hasCurrentWeather || !hasDailyForecast);
            // The warning check needs both the current weather and the first forecast, so it runs
            // from whichever of the two arrives second.
            if (hasCurrentWeather) {
                resetWarningTime();
                if (AppPreferences.getInstance().getInt("notification_position", 0) == 3)
                    showNotificationIfEnabled();
            }
        }
        WeatherListener listener;
        if ((listener = EventBus.getInstance().getListener("tab_" + location.getSource())) != null)
            listener.onHourlyForecastLoaded(hourlyForecasts, location);
    }

    @Override
    public void onAlertsLoaded(List<AlertInfo> alertInfos, LocationModel location) {
        WeatherListener listener;
        if ((listener = EventBus.getInstance().getListener("tab_" + location.getSource())) != null)
            listener.onAlertsLoaded(alertInfos, location);
    }

    @SuppressLint("MissingPermission")
    public void loadLocation() {
        // Cached home data less than a minute old means a fetch has just completed, so location
        // lookup is skipped and only a redraw runs.
        File f = new File(DateFormatter.getDataDir(getApplicationContext()), "home_current.json");
        if (f.exists()) {
            // Cached home data is less than a minute old: only redraw
            if (System.currentTimeMillis() - f.lastModified() <= 60000L) {
                // The redraw is posted 500 ms later on the main thread's handler.
                new Handler().postDelayed(() -> refreshNotifications(), 500);
                return;
            }
        }
        // With both providers disabled, the device can only be located by IP.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            ipLocationFallback = true;
            fetchIpLocation();
        } else {
            ipLocationFallback = false;
            // getLastLocation can succeed with null, which handleLastLocation turns into a
            // network-provider request.
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener((Location location) -> handleLastLocation(location))
                    .addOnFailureListener((Exception ex) -> handleLocationError(ex));
        }
    }

    /**
     * Gives bound clients direct access to the running service instance.
     */
    public class LocalBinder extends Binder {
        public WeatherService getService() {
            return WeatherService.this;
        }
    }
}
