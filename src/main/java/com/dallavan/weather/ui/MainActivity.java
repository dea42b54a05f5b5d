/*
 * Hosts the weather app's main screen and works out the "home" location that feeds it. The flow
 * starts in onCreate, then goes to a unit-setup fragment or straight to setupMainScreen. Location
 * comes from one of three places: the fused provider after a settings check, a one-shot
 * network-provider LocationManager request, or an IP lookup on a background task. Every path
 * writes into the shared homeLocation and ends in updateHomeLocation, which passes it to
 * MainFragment or to WeatherService. Missing permission, GPS or network opens dialogs whose
 * results return through onActivityResult, which retries loadLocation or falls back to the IP
 * lookup.
 */
package com.dallavan.weather.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dallavan.core.AdManager;
import com.dallavan.core.DialogHelper;
import com.dallavan.core.InterstitialAdHelper;
import com.dallavan.core.NativeAdLoader;
import com.dallavan.core.NativeAdManager;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.WeatherLogger;
import com.bstech.weatherlib.models.LocationModel;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.ziojean.weather.forecast.channel.rada.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import lib.weather.data.utils.DateFormatter;

/**
 * Implements the setup listener so SetupUnitValueFragment can call onSetupComplete once units are
 * chosen, which then builds the main screen.
 */
public class MainActivity extends AppCompatActivity implements SetupUnitValueFragment.OnSetupCompleteListener {

    /**
     * Request codes passed to startActivityForResult or to dialog helpers; each selects its own
     * branch in onActivityResult.
     */
    private static final int LOCATION_SETTING_VIEW = 100;
    private static final int WIFI_SETTING_VIEW = 101;
    private static final int LOCATION_RESOLUTION_VIEW = 102;
    /**
     * Both permission codes are handed to DialogHelper.showPermissionDialog. On return, VIEW
     * continues with checkLocationAndRequest, while LOAD continues with loadLocation(true) and
     * does nothing if the permission is still missing.
     */
    private static final int LOCATION_PERMISSION_VIEW = 103;
    private static final int LOCATION_PERMISSION_LOAD = 104;

    private static final String TAG = "WeatherApp";

    /**
     * Message codes handled by mainHandler's handleMessage; they are public so code holding the
     * static handler can trigger a reload or report a location-key lookup failure.
     */
    public static final int HANDLE_MSG_ENABLE_GPS = 122;
    public static final int HANDLE_MSG_LOCATION_RESULT_SUCCESSFUL = 123;
    public static final int HANDLE_MSG_LOCATION_RESULT_ERROR = 124;

    /**
     * Milliseconds for the fused request: 10 s normal and 5 s fastest interval. The callback stops
     * updates after its first result, so in practice one fix is taken per request.
     */
    private static final long UPDATE_INTERVAL = 10000L;
    private static final long FASTEST_UPDATE_INTERVAL = 5000L;

    /**
     * True from onStart until onStop. It is static so it can be read without an activity
     * reference.
     */
    public static boolean isStarted;

    /**
     * Created in setupMainScreen and set to null in onDestroy, so it is null both before the main
     * screen exists and after destruction.
     */
    public static Handler mainHandler;

    private LocationManager locationManager;
    private LocationListener locationListener;
    private BroadcastReceiver timeTickReceiver;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private LocationCallback locationCallback;
    private Location lastLocation;

    /**
     * Set by serviceConnection and cleared in onStop. The fused callback discards fixes while this
     * is false.
     */
    private boolean isBound = false;
    private ImageView wallpaperView;
    private View loadingView;
    /**
     * Casts the binder to WeatherService.LocalBinder to reach the service instance used for
     * notifications and warning resets.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WeatherService.LocalBinder binder = (WeatherService.LocalBinder) service;
            weatherService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
        }
    };
    private WeatherService weatherService;
    /**
     * The single home LocationModel shared by every location path. loadLocation sets locationState
     * to 0 before a fresh lookup, a cached restore sets it to 1, and a fix more than 20 km from
     * the previous coordinates sets it to 2. Only state 0 refreshes the cache timestamp in
     * updateHomeLocation.
     */
    private LocationModel homeLocation;
    private AdManager adManager;
    private String lastLocationKey = "";
    private String lastCityName = "";
    /**
     * Indexed directly by the saved "wallpaper_number", so valid indices are 0 through 11;
     * negative numbers are handled separately in setWallpaper.
     */
    private int[] wallpaperIds = {R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2
            , R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6
            , R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10, R.drawable.wallpaper11};
    /**
     * One-shot flag set by HANDLE_MSG_LOCATION_RESULT_SUCCESSFUL. Whichever runs next,
     * showNetworkDialog or showLoading, clears it and skips its own UI that one time.
     */
    private boolean skipNextPrompt = false;
    private AppPreferences preferences;
    private NativeAdLoader nativeAdLoader;
    private long startTime;
    /**
     * True while an IP lookup is in flight, and cleared when a settings check or a
     * network-provider request starts. The failure handler reads it so a failure during an IP
     * lookup does not start another one.
     */
    private boolean isFetchingFromIp = false;

    /**
     * Order matters: preferences must be loaded before the wallpaper is read, and
     * initLocationClients must create homeLocation before setupMainScreen calls loadLocation.
     * Otherwise writing homeLocation.locationState there would throw a NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        preferences = AppPreferences.getInstance();

        // Built once here and consulted later in onBackPressed to decide how a back press is
        // handled.
        nativeAdLoader = new NativeAdLoader.Builder(this, getString(R.string.ad_native_advanced_id), this::finish)
                .setAutoLoad(false)
                .setExitOnBack(true)
                .build();

        startTime = System.currentTimeMillis();

        InterstitialAdHelper.init(this, getString(R.string.admob_full_id));

        loadingView = findViewById(R.id.layout_loading);

        wallpaperView = findViewById(R.id.iv_wallpaper);
        // A default of -1 means no wallpaper was saved, and setWallpaper hides the view for it.
        int wallpaperId = preferences.getInt("wallpaper_number", -1);
        setWallpaper(wallpaperId);

        initLocationClients();

        // When this preference is true, the setup fragment is shown and setupMainScreen is
        // deferred until onSetupComplete. Either way it runs only once per creation.
        boolean needsSetup = preferences.getBoolean("setup_unit_value", false);
        if (needsSetup) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_main, SetupUnitValueFragment.newInstance(this))
                    .commit();
        } else {
            setupMainScreen();
        }
    }

    private void emptyHook() {}

    @Override
    public void onSetupComplete() {
        setupMainScreen();
    }

    /**
     * Shows MainFragment, starts the first location load, registers the once-a-minute refresh
     * receiver, and creates mainHandler. The HandlerLeak lint warning is suppressed for the
     * anonymous Handler subclass.
     */
    @SuppressLint("HandlerLeak")
    private void setupMainScreen() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_main, new MainFragment())
                .commit();

        // With permission already granted, loadLocation(true) may show the enable-GPS dialog.
        // Without it, Dexter asks for fine location, and a grant leads to the same call.
        if (hasLocationPermission()) {
            loadLocation(true);
        } else {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);
                            // A permanent denial first shows the permission dialog tied to
                            // LOCATION_PERMISSION_LOAD, and the IP-or-network fallback runs from
                            // its button. An ordinary denial runs the same fallback at once.
                            if (response.isPermanentlyDenied()) {
                                DialogHelper.showPermissionDialog(MainActivity.this, LOCATION_PERMISSION_LOAD,
                                        (dialog, which) -> {
                                            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                                fetchLocationFromIp();
                                            } else {
                                                showNetworkDialog();
                                            }
                                        });
                            } else {
                                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                    fetchLocationFromIp();
                                } else {
                                    showNetworkDialog();
                                }
                            }
                        }

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            super.onPermissionGranted(response);
                            loadLocation(true);
                        }
                    })
                    .check();
        }

        // Register broadcast receiver to refresh the weather fragment every minute
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                if (fragment instanceof MainFragment) {
                    ((MainFragment) fragment).refreshCurrentFragment();
                }
            }
        };
        // ACTION_TIME_TICK is delivered once a minute and can only be received by a receiver
        // registered at runtime. That is why it is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);

        // The no-argument Handler constructor binds to the current thread's Looper, which is the
        // main thread here, so handleMessage can touch views and fragments.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case HANDLE_MSG_ENABLE_GPS:
                        loadLocation(false);
                        break;
                    // Sets skipNextPrompt before reloading without the GPS dialog. If the 60 s
                    // cache is still valid and the device is offline, the network dialog is
                    // suppressed; otherwise the loading view shown by the next lookup is
                    // suppressed.
                    case HANDLE_MSG_LOCATION_RESULT_SUCCESSFUL:
                        skipNextPrompt = true;
                        loadLocation(false);
                        break;
                    case HANDLE_MSG_LOCATION_RESULT_ERROR:
                        WeatherLogger.logMessageWithTag(TAG, "find location key failed");
                        // A failure with location services on and no IP lookup running retries
                        // through the IP address. Otherwise the spinner and any pull-to-refresh
                        // stop, and a no-data notice appears only while MainFragment is on
                        // position 0.
                        if (isLocationEnabled() && !isFetchingFromIp) {
                            fetchLocationFromIp();
                        } else {
                            hideLoading();
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                            if (fragment instanceof MainFragment) {
                                MainFragment mainFragment = (MainFragment) fragment;
                                WeatherFragment currentFragment = mainFragment.getCurrentFragment();
                                if (currentFragment != null) {
                                    currentFragment.setRefreshing(false);
                                }
                                if (mainFragment.getCurrentPosition() == 0) {
                                    showNoDataDialog();
                                }
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Online, the user gets a no-data dialog with a plain OK button; offline, a short
     * network-not-found toast is shown instead.
     */
    private void showNoDataDialog() {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
            builder.setTitle(R.string.title_no_data)
                    .setMessage(R.string.msg_no_data)
                    .setPositiveButton(android.R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public entry point for asking for location again. Unlike setupMainScreen, any denial shows
     * the permission dialog with LOCATION_PERMISSION_VIEW, and its button goes straight to the IP
     * lookup without a network check.
     */
    public void requestLocationPermission() {
        if (hasLocationPermission()) {
            checkLocationAndRequest();
        } else {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);
                            DialogHelper.showPermissionDialog(MainActivity.this, LOCATION_PERMISSION_VIEW,
                                    (dialog, which) -> fetchLocationFromIp());
                        }

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            super.onPermissionGranted(response);
                            checkLocationAndRequest();
                        }
                    })
                    .check();
        }
    }

    /**
     * Reuses the cached home location if the last fresh lookup was under 60000 ms ago. For
     * example, stored at 100000 and now 130000 gives 30000, so the cache is used; at 170000 the
     * difference is 70000, so a fresh lookup runs. The default of 0 makes the first run always
     * fresh.
     */
    public void loadLocation(boolean showEnableGpsDialog) {
        // Marks the upcoming lookup as fresh so updateHomeLocation records its time. A cache
        // restore replaces the model with one whose state is 1, so reuse never extends the 60 s
        // window.
        homeLocation.locationState = 0;
        if (System.currentTimeMillis() - preferences.getLong("last_time_get_home_location", 0L) < 60000L) {
            String json = preferences.getString("home_location_model", null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    homeLocation = AppUtils.parseLocationModel(json);
                    homeLocation.locationState = 1;
                    // A cached model with an empty key falls through to a fresh lookup, as does
                    // JSON that fails to parse.
                    if (!TextUtils.isEmpty(homeLocation.getKey())) {
                        updateHomeLocation();
                        WeatherService service = weatherService;
                        if (service != null) {
                            service.resetWarningTime();
                        }
                        // After a successful restore, the user is still warned about a missing
                        // network or disabled GPS, but no new lookup starts because of the return.
                        if (!AppUtils.isNetworkAvailable(this)) {
                            showNetworkDialog();
                        } else if (hasLocationPermission() && !isLocationEnabled() && showEnableGpsDialog) {
                            showEnableGpsDialog();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Online with permission: location on leads to the fused settings check, location off
        // leads to the GPS dialog or, when the dialog is not wanted, the IP lookup. Online without
        // permission leads to the IP lookup. Offline leads to the network dialog.
        if (AppUtils.isNetworkAvailable(this)) {
            if (hasLocationPermission()) {
                if (isLocationEnabled()) {
                    startLocationSettingsCheck();
                } else if (showEnableGpsDialog) {
                    showEnableGpsDialog();
                } else {
                    fetchLocationFromIp();
                }
            } else {
                fetchLocationFromIp();
            }
        } else {
            showNetworkDialog();
        }
    }

    /**
     * Same branching as loadLocation without the cache step, and the GPS dialog is always offered
     * when location is off.
     */
    private void checkLocationAndRequest() {
        if (AppUtils.isNetworkAvailable(this)) {
            if (isLocationEnabled()) {
                startLocationSettingsCheck();
            } else {
                showEnableGpsDialog();
            }
        } else {
            showNetworkDialog();
        }
    }

    /**
     * Does nothing offline: the loading view and isFetchingFromIp stay unchanged.
     * THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other AsyncTasks
     * on the default serial executor.
     */
    private void fetchLocationFromIp() {
        if (AppUtils.isNetworkAvailable(this)) {
            WeatherLogger.logMessageWithTag(TAG, "getLocationFromIp");
            showLoading();
            isFetchingFromIp = true;
            new LocationIpTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Holds the activity only weakly so a pending request does not keep a destroyed activity
     * alive. If the activity is gone, the background step returns null and the result step is
     * skipped.
     */
    private static class LocationIpTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<MainActivity> activityRef;

        LocationIpTask(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            // Fills the URL format resource with two arguments, the second being the device IP
            // address from DateFormatter.getIpAddress, and returns the fetched body as a string.
            return DateFormatter.fetchUrl(activity.getString(
                    R.string.url_get_location_ipaddress,
                    "YOUR_API_KEY",
                    DateFormatter.getIpAddress(activity)));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.parseIpLocation(result);
            }
        }
    }

    /**
     * A null or empty response, or one that is not the expected JSON, only hides the loading view.
     * The expected shape is GeoPosition.Latitude/Longitude,
     * AdministrativeArea.LocalizedName and a top-level "city".
     */
    private void parseIpLocation(String response) {
        if (response != null) {
            if (TextUtils.isEmpty(response)) {
                hideLoading();
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                JSONObject geoPosition = json.getJSONObject("GeoPosition");
                double lat = geoPosition.getDouble("Latitude");
                double lng = geoPosition.getDouble("Longitude");
                // Coordinates are written before the area name is read, so a response missing
                // AdministrativeArea changes homeLocation's coordinates without sending an update.
                homeLocation.setLatitude(lat);
                homeLocation.setLongitude(lng);
                JSONObject area = json.getJSONObject("AdministrativeArea");
                homeLocation.name = area.getString("LocalizedName");
                // The update is sent before "city" is read, so a response with no city still
                // delivers the location and then only hides the loading view.
                updateHomeLocation();
                preferences.putString("cur_city_name", json.getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
                hideLoading();
            }
        } else {
            hideLoading();
        }
    }

    /**
     * Only state 0 (a fresh lookup) stamps "last_time_get_home_location", which starts the 60 s
     * cache window in loadLocation. Once MainFragment is showing it receives the model directly;
     * before that, for example during unit setup, WeatherService gets it in an
     * "action_weather_home" intent.
     */
    public void updateHomeLocation() {
        if (homeLocation.locationState == 0) {
            preferences.putLong("last_time_get_home_location", System.currentTimeMillis());
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).replaceFirstLocation(homeLocation);
        } else {
            Intent intent = new Intent(this, WeatherService.class);
            intent.putExtra("LocationModel", homeLocation);
            intent.setAction("action_weather_home");
            startService(intent);
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked; coarse-only permission counts as not granted.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Must run before any location call because it creates homeLocation (priority 0, source
     * VALUE_HOME), both location listeners and the fused request. The RestrictedApi suppression
     * covers the LocationRequest setup.
     */
    @SuppressLint("RestrictedApi")
    private void initLocationClients() {
        homeLocation = new LocationModel();
        homeLocation.setPriority(0);
        homeLocation.setSource(WeatherFragment.VALUE_HOME);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    WeatherLogger.logMessageWithTag(TAG, "onLocationChanged");

                    // The distance check runs before the coordinates are overwritten, so it
                    // compares the new fix with the previous home. For example, a fix 25000 m away
                    // exceeds 20000, giving state 2, and the cache time is not refreshed.
                    if (isFarFromHome(location.getLatitude(), location.getLongitude())) {
                        homeLocation.locationState = 2;
                    }
                    homeLocation.setLatitude(location.getLatitude());
                    homeLocation.setLongitude(location.getLongitude());

                    String address = AppUtils.getLocationName(getApplicationContext(),
                            homeLocation.getLatitude(), homeLocation.getLongitude());
                    if (!TextUtils.isEmpty(address)) {
                        homeLocation.name = address;
                    }

                    updateHomeLocation();

                    // Removing itself after the first usable fix makes the network-provider
                    // request one-shot.
                    locationManager.removeUpdates(locationListener);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                WeatherLogger.logErrorWithTag(TAG, "onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                WeatherLogger.logErrorWithTag(TAG, "onProviderEnabled");
            }

            // Losing the provider mid-request falls back to the IP lookup.
            @Override
            public void onProviderDisabled(String provider) {
                WeatherLogger.logErrorWithTag(TAG, "onProviderDisabled");
                fetchLocationFromIp();
            }
        };
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                WeatherLogger.logMessageWithTag(TAG, "onLocationResult");
                // Fixes that arrive while the service is unbound are dropped, but updates are
                // still stopped below, so that request yields nothing.
                if (isBound) {
                    lastLocation = locationResult.getLastLocation();

                    if (isFarFromHome(lastLocation.getLatitude(), lastLocation.getLongitude())) {
                        homeLocation.locationState = 2;
                    }
                    homeLocation.setLatitude(lastLocation.getLatitude());
                    homeLocation.setLongitude(lastLocation.getLongitude());

                    String address = AppUtils.getLocationName(getApplicationContext(),
                            homeLocation.getLatitude(), homeLocation.getLongitude());
                    if (!TextUtils.isEmpty(address)) {
                        homeLocation.name = address;
                    }

                    updateHomeLocation();
                }
                // Stops after every result, so each startLocationSettingsCheck produces at most
                // one fused fix.
                stopLocationUpdates();
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                // When the fused provider reports no location available, the IP lookup takes over
                // and the fused request is cancelled.
                if (!locationAvailability.isLocationAvailable()) {
                    WeatherLogger.logMessageWithTag(TAG, "onLocationAvailability");
                    fetchLocationFromIp();
                    stopLocationUpdates();
                }
            }
        };
        locationRequest = new LocationRequest();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder requestBuilder = new LocationSettingsRequest.Builder();
        requestBuilder.addLocationRequest(locationRequest);
        locationSettingsRequest = requestBuilder.build();
    }

    /**
     * Returns true with no home model. Otherwise it measures the straight-line distance in metres
     * with Location.distanceTo; the provider strings are only labels. Exactly 20000 m is not far.
     */
    private boolean isFarFromHome(double latitude, double longitude) {
        if (homeLocation == null) {
            return true;
        }
        Location newLocation = new Location("point A");
        newLocation.setLatitude(latitude);
        newLocation.setLongitude(longitude);
        Location home = new Location("point B");
        home.setLatitude(homeLocation.getLatitude());
        home.setLongitude(homeLocation.getLongitude());
        float distance = newLocation.distanceTo(home);
        WeatherLogger.logErrorWithTag(TAG, distance + "m");
        return distance > 20000;
    }

    /**
     * Not cancelable, so the user must choose: OK opens location settings and returns with
     * LOCATION_SETTING_VIEW, Cancel falls back to the IP lookup.
     */
    public void showEnableGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
        builder.setMessage(R.string.msg_enable_gps)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> openLocationSettings(dialog, which))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onLocationSettingsCancel(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), LOCATION_SETTING_VIEW);
    }

    private void onLocationSettingsCancel(DialogInterface dialog, int which) {
        fetchLocationFromIp();
    }

    /**
     * Consumes skipNextPrompt instead of showing the dialog. When shown, OK opens Wi-Fi settings
     * (WIFI_SETTING_VIEW) and Cancel tries the IP lookup, which does nothing while still offline.
     */
    public void showNetworkDialog() {
        if (skipNextPrompt) {
            skipNextPrompt = false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
            builder.setTitle(R.string.network_not_found);
            builder.setMessage(R.string.msg_network_not_found)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> openWifiSettings(dialog, which))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> onNetworkDialogCancel(dialog, which));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), WIFI_SETTING_VIEW);
    }

    private void onNetworkDialogCancel(DialogInterface dialog, int which) {
        fetchLocationFromIp();
    }

    /**
     * No interstitial is shown when ads are removed; otherwise InterstitialAdHelper decides with
     * the given argument.
     */
    public void showExitAd() {
        if (MyApplication.removeAdActive) {
            return;
        }
        InterstitialAdHelper.showAd(20);
    }

    /**
     * Consumes skipNextPrompt instead of showing the loading view; hideLoading, below, has no such
     * check.
     */
    public void showLoading() {
        if (skipNextPrompt) {
            skipNextPrompt = false;
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Either the GPS or the network provider being enabled counts as location enabled.
     */
    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * LOCATION_SETTING_VIEW re-checks the providers. LOCATION_RESOLUTION_VIEW reloads only on
     * RESULT_OK. WIFI_SETTING_VIEW reloads with the GPS dialog allowed. The two permission codes
     * re-check the grant, and only VIEW falls back to the IP lookup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCATION_SETTING_VIEW:
                if (isLocationEnabled()) {
                    startLocationSettingsCheck();
                } else {
                    fetchLocationFromIp();
                }
                break;
            case LOCATION_RESOLUTION_VIEW:
                if (resultCode == RESULT_OK) {
                    loadLocation(false);
                } else {
                    fetchLocationFromIp();
                }
                break;
            case WIFI_SETTING_VIEW:
                if (AppUtils.isNetworkAvailable(this)) {
                    loadLocation(true);
                } else {
                    Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case LOCATION_PERMISSION_VIEW:
                if (hasLocationPermission()) {
                    checkLocationAndRequest();
                } else {
                    fetchLocationFromIp();
                }
                break;
            case LOCATION_PERMISSION_LOAD:
                if (hasLocationPermission()) {
                    loadLocation(true);
                }
                break;
        }
    }

    /**
     * Clears isFetchingFromIp and shows loading before the asynchronous check. Listeners
     * registered with this activity are removed by the Tasks API when the activity stops. The
     * MissingPermission suppression relies on callers having checked the grant.
     */
    @SuppressLint("MissingPermission")
    public void startLocationSettingsCheck() {
        isFetchingFromIp = false;
        showLoading();
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, this::onLocationSettingsSuccess)
                .addOnFailureListener(this, this::onLocationSettingsFailure);
    }

    private void onLocationSettingsSuccess(LocationSettingsResponse result) {
        WeatherLogger.logMessageWithTag(TAG, "location setting success");
        // The success listener runs on the main thread, so Looper.myLooper delivers fused
        // callbacks there as well.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    private void onLocationSettingsFailure(Exception e) {
        // Assumes the failure is an ApiException; its status code picks the recovery path.
        int statusCode = ((ApiException) e).getStatusCode();
        WeatherLogger.logMessageWithTag(TAG, "location setting fail " + statusCode);
        switch (statusCode) {
            // Shows the system dialog for turning on location; its answer returns to
            // onActivityResult with LOCATION_RESOLUTION_VIEW.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    ResolvableApiException rae = (ResolvableApiException) e;
                    rae.startResolutionForResult(MainActivity.this, LOCATION_RESOLUTION_VIEW);
                } catch (IntentSender.SendIntentException | ClassCastException sie) {
                    // The user cannot be asked, so the IP lookup is used instead.
                    fetchLocationFromIp();
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                fetchLocationFromIp();
                break;
            // Any other status falls back to LocationManager's network provider every 2000 ms with
            // no minimum distance; the listener removes itself after the first fix.
            default:
                isFetchingFromIp = false;
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000L, 0, locationListener);
                break;
        }
    }

    /**
     * Removal completes asynchronously, and the attached completion listener ignores the result.
     */
    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(this, task -> {});
    }

    /**
     * -2 shows the saved custom bitmap, but if that bitmap is null the view keeps its current
     * visibility. Any other negative value hides the view. Values from 0 upward index wallpaperIds
     * and must stay below its length of 12.
     */
    public void setWallpaper(int position) {
        if (position < 0) {
            // -2 selects the custom wallpaper bitmap
            if (position == -2) {
                Bitmap bitmap = AppUtils.getCustomWallpaper(this);
                if (bitmap != null) {
                    wallpaperView.setImageBitmap(bitmap);
                    wallpaperView.setVisibility(View.VISIBLE);
                }
            } else {
                wallpaperView.setVisibility(View.GONE);
            }
        } else {
            wallpaperView.setVisibility(View.VISIBLE);
            wallpaperView.setImageResource(wallpaperIds[position]);
        }
    }

    /**
     * Both notification methods do nothing until serviceConnection has delivered the service.
     */
    public void showWeatherNotification() {
        if (weatherService != null) {
            weatherService.showNotification(false);
        }
    }

    public void stopWeatherNotification() {
        if (weatherService != null) {
            weatherService.stopNotification();
        }
    }

    /**
     * Checked in order: a BaseFragment handles its own back navigation, the setup screen exits,
     * and MainFragment may close its drawer. Only after that do ad rules apply.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);

        if (fragment instanceof BaseFragment) {
            // Let the fragment handle its own back navigation
            ((BaseFragment) fragment).navigateBack();
            return;
        }
        if (fragment instanceof SetupUnitValueFragment) {
            finish();
            return;
        }
        if (fragment instanceof MainFragment) {
            // Let MainFragment consume the back press first
            if (((MainFragment) fragment).closeDrawerIfOpen()) {
                return;
            }
        }

        // With ads removed, the native loader gets the back press first and the activity finishes
        // if the loader does not handle it. With ads active, an exit ad shows only when
        // canShowBackAd allows it; otherwise the press has no effect.
        if (MyApplication.removeAdActive) {
            if (!nativeAdLoader.handleBackPress()) {
                finish();
            }
        } else if (nativeAdLoader.canShowBackAd()) {
            showExitAd();
        }
    }

    /**
     * Unregisters the minute receiver and clears the static handler so neither refers to this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        BroadcastReceiver receiver = timeTickReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        mainHandler = null;
        // A network fix still awaited would otherwise reach this destroyed activity.
        locationManager.removeUpdates(locationListener);
        // Dropping the bitmap lets a custom wallpaper be released along with the activity.
        wallpaperView.setImageBitmap(null);
        InterstitialAdHelper.release();
        NativeAdManager.getInstance().clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binding gives access to the service, and startService keeps it running after onStop unbinds.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;

        Intent intent = new Intent(this, WeatherService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        startService(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The isBound check avoids calling unbindService on a connection that is not bound, which
        // throws IllegalArgumentException.
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
        isStarted = false;
    }
}
