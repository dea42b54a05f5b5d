/*
 * Shows the weather for one location on a scrolling screen: current conditions, an hourly strip, a
 * daily strip laid over a temperature chart, warning badges and a native ad. onCreateView builds
 * the location from the fragment arguments or, for the home tab, from a JSON string saved in
 * preferences. requestWeather then registers the fragment on the EventBus and starts
 * WeatherService. The service answers through the WeatherListener callbacks, which store the data
 * and post messages to a Handler that binds the views. Once current, hourly and daily data have
 * all arrived, the refresh spinner stops, and the timeZoneId of the shared location is reset from
 * each data set that arrives.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.NativeAdManager;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.adapters.DailyShortAdapter;
import com.dallavan.weather.ui.adapters.HourlyShortAdapter;
import com.dallavan.weather.ui.views.chart.ChartPoint;
import com.dallavan.weather.ui.views.chart.DailyChart;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.UnitFormatter;
import com.dallavan.weather.utils.WeatherLogger;
import com.bstech.weatherlib.models.AirQualityInfo;
import com.bstech.weatherlib.models.AlertInfo;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ziojean.weather.forecast.channel.rada.R;

import weather.data.api.listener.EventBus;
import weather.data.api.listener.WeatherListener;
import lib.weather.data.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Acts as the weather data listener, the click target for daily items and the listener that is
 * told when the daily chart has been laid out, so that the daily items can be lined up with the
 * chart's columns.
 */
public class WeatherFragment extends Fragment implements WeatherListener, DailyShortAdapter.OnItemClickListener, DailyChart.OnChartLayoutListener {


    /**
     * The source value that marks the home tab; onCreateView compares the source argument against
     * it to choose how the location is loaded.
     */
    static final String VALUE_HOME = "HOME";
    /**
     * Message codes for the handler, one for each kind of data; the callbacks post these and the
     * handler's switch binds the matching part of the screen.
     */
    private static final int MSG_CURRENT_WEATHER = 1;
    private static final int MSG_HOURLY = 2;
    private static final int MSG_DAILY = 3;
    private static final String ARG_LOCATION_SOURCE = "WeatherApp";
    @BindView(R.id.icon_weather)
    ImageView iconWeather;
    @BindView(R.id.text_date)
    TextView textDate;
    @BindView(R.id.text_time)
    TextView textTime;
    @BindView(R.id.text_am_pm)
    TextView textAmPm;
    @BindView(R.id.text_temperature)
    TextView textTemperature;
    @BindView(R.id.text_temp_unit)
    TextView textTempUnit;
    @BindView(R.id.text_weather)
    TextView textWeather;
    @BindView(R.id.text_temp_max_min)
    TextView textTempMinMax;
    @BindView(R.id.text_wind)
    TextView textWind;
    @BindView(R.id.text_humidity)
    TextView textHumidity;
    @BindView(R.id.text_dew_point)
    TextView textDewPoint;
    @BindView(R.id.text_visibility)
    TextView textVisibility;
    @BindView(R.id.text_cloud_cover)
    TextView textCloudCover;
    @BindView(R.id.text_uv_index)
    TextView textUVIndex;
    @BindView(R.id.text_pressure)
    TextView textPressure;
    @BindView(R.id.rv_hourly)
    RecyclerView rvHourly;
    @BindView(R.id.rv_daily)
    RecyclerView rvDaily;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;
    @BindView(R.id.ll_warning)
    View layoutWarning;
    @BindView(R.id.need_umbrella)
    View needUmbrella;
    @BindView(R.id.need_coat)
    View needCoat;
    @BindView(R.id.ad_view)
    UnifiedNativeAdView nativeAdView;
    @BindView(R.id.high_temp_warning)
    View warningHighTemp;
    @BindView(R.id.low_temp_warning)
    View warningLowTemp;
    @BindView(R.id.text_rain_probability)
    TextView textRainProbability;
    @BindView(R.id.daily_chart)
    DailyChart dailyChart;
    @BindView(R.id.next_24_hours)
    TextView textNext24hour;
    @BindView(R.id.next_10_days)
    TextView textNext10days;
    @BindView(R.id.im_do)
    ImageView imDo;
    /**
     * Each of the three flags is set once its data set has been bound, and requestWeather clears
     * all three; the refresh spinner stops only after all three are true.
     */
    private boolean currentLoaded = false;
    private boolean dailyLoaded = false;
    private boolean hourlyLoaded = false;
    private boolean isHome = false;
    private HourlyShortAdapter hourlyAdapter;
    private DailyShortAdapter dailyAdapter;
    private MainFragment mainFragment;
    /**
     * The latest lists passed in by the callbacks; they wait here until the handler copies them
     * into the lists the adapters display.
     */
    private List<HourlyForecast> hourlyData;
    private List<DailyForecast> dailyData;
    private AppPreferences prefs;
    /**
     * The location that is shown; created in onCreateView and replaced by each current-weather
     * callback and by updateLocation; its key, source and time zone drive the requests and
     * navigation.
     */
    private LocationModel location;
    private List<HourlyForecast> hourlyList;
    private List<DailyForecast> dailyList = new ArrayList<>();
    private CurrentWeather currentWeather;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CURRENT_WEATHER:
                    bindCurrentWeather((CurrentWeather) msg.obj);
                    currentLoaded = true;
                    break;
                case MSG_HOURLY:
                    // The adapter holds this same list instance from initViews, so the list is
                    // refilled in place rather than replaced.
                    hourlyList.clear();
                    hourlyList.addAll(hourlyData);

                    if (hourlyList.size() > 0) {

                        // The time zone is taken from the first hourly timestamp; an empty list
                        // leaves the previous zone in place.
                        location.timeZoneId = DateFormatter.getTimeZoneId(hourlyList.get(0).dateTime);
                        hourlyAdapter.setTimeZoneId(location.timeZoneId);


                    }


                    hourlyAdapter.notifyDataSetChanged();
                    hourlyLoaded = true;
                    updateRainWarning();
                    break;
                case MSG_DAILY:
                    dailyList.clear();
                    dailyList.addAll(dailyData);

                    if (dailyList.size() > 0) {
                        // Daily data overrides the time zone again, so whichever data set arrives
                        // last decides location.timeZoneId.
                        String tz = DateFormatter.getTimeZoneId(dailyList.get(0).dateTime);
                        dailyAdapter.setTimeZoneId(tz);
                        location.timeZoneId = tz;
                    }

                    dailyAdapter.notifyDataSetChanged();


                    updateDailyChart();

                    dailyLoaded = true;
                    break;
            }
            // This check runs after every message, so a late or repeated message after all three
            // loads also stops the spinner again.
            if (currentLoaded && dailyLoaded && hourlyLoaded) {
                if (isHome && getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }

                swipeRefreshLayout.setRefreshing(false);

            }

            super.handleMessage(msg);
        }
    };

    /**
     * Adds the screen on top of layout_main in the activity's fragment manager and puts it on the
     * back stack, so Back returns here; the commit still goes through after the state has been
     * saved, at the cost of that state.
     */
    private void showScreen(BaseFragment fragment) {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_main, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void initViews() {
        textNext24hour.setText(getString(R.string._24_hours_next));
        textNext10days.setText(getString(R.string.more_details));

// Lắng nghe sự kiện vẽ layout
        dailyChart.setOnChartLayoutListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#1976D2"));
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);


        // These lists are created before the adapters and handed to them; the handler and
        // updateDailyChart later change them in place.
        hourlyList = new ArrayList<>();
        hourlyAdapter = new HourlyShortAdapter(getContext(), hourlyList);
        rvHourly.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvHourly.setAdapter(hourlyAdapter);

        dailyList = new ArrayList<>();
        dailyAdapter = new DailyShortAdapter(getContext(), dailyList);
        dailyAdapter.setOnItemClickListener(this);
        rvDaily.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvDaily.setAdapter(dailyAdapter);
        rvDaily.setNestedScrollingEnabled(false);

        // May be null when the fragment is not hosted by a MainFragment; onScrollChanged checks
        // for that.
        mainFragment = (MainFragment) getParentFragment();

        // listen to scroll events
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);

    }

    private void onScrollChanged(NestedScrollView view, int l, int t, int oldl, int oldt) {
        if (mainFragment != null) {
            // Passes whether the view scrolled upward (the new offset is less than the old one)
            // and whether it is back at the very top.
            mainFragment.updateTopBar(t < oldt, t == 0);
        }
    }

    private void showWidgetsScreen(View view) {
        showScreen(new WeatherWidgetsFragment());
    }

    private void loadNativeAd() {
        // Picks one ad at random from the shared pool; when the pool is empty the ad view is left
        // as it is.
        List<UnifiedNativeAd> ads = NativeAdManager.getInstance().getNativeAds();
        if (!ads.isEmpty()) {
            int position = new Random().nextInt(ads.size());

            populateAdView(ads.get(position), nativeAdView);
        }
    }

    private void requestWeather() {
        // Clears the flags before the request so the spinner waits for a complete new set of three
        // responses.
        currentLoaded = false;
        dailyLoaded = false;
        hourlyLoaded = false;
        // The EventBus key is "tab_" plus the location source; onDestroy unregisters with the same
        // key, so the source must not change between the two calls.
        EventBus.getInstance().register(this, "tab_" + location.getSource());

        Intent service = new Intent(getContext(), WeatherService.class);
        service.putExtra("LocationModel", location);
        service.setAction("action_weather_home");
        requireActivity().startService(service);
    }

    /**
     * Only the tab id, key, address and source are stored; onCreateView reads them back under the
     * same keys, and a source equal to VALUE_HOME makes it load the saved home location instead.
     */
    public static WeatherFragment newInstance(LocationModel locationModel) {
        Bundle args = new Bundle();
        args.putInt("tab_", locationModel.getTabId());
        args.putString("location_key", locationModel.getKey());
        args.putString("location_address", locationModel.address);
        args.putString(ARG_LOCATION_SOURCE, locationModel.getSource());

        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Visibility is decided by the remove-ads flag, but the ad is still bound to the view in
        // both cases.
        if (MyApplication.removeAdActive) {
            WeatherLogger.logErrorWithTag("QQQQQQQQQQQQQQQQ", MyApplication.removeAdActive + "");
            adView.setVisibility(View.GONE);
        } else {
            WeatherLogger.logErrorWithTag("QQQQQQQQQQQQQQQQ1", MyApplication.removeAdActive + "");
            adView.setVisibility(View.VISIBLE);

        }

        // The child views are registered with the ad view before they are filled, so the SDK knows
        // which views show which asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // A star rating takes priority; the advertiser name is only filled when there is no
        // rating, and INVISIBLE keeps its space in the layout where GONE would not.
        if (nativeAd.getStarRating() == null) {

            adView.getStarRatingView().setVisibility(View.GONE);

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    private void onRefresh() {
        // Sets requestMode to 0, whereas the home location loaded in onCreateView is given 1.
        location.requestMode = 0;
        if (AppUtils.isNetworkAvailable(requireContext())) {
            // The home tab asks the activity to reload the location, while other tabs request
            // weather for the location they already hold.
            if (isHome) {
                ((MainActivity) requireActivity()).loadLocation(false);
            } else {
                requestWeather();
            }
        } else {
            ((MainActivity) requireActivity()).showNetworkDialog();
            // With no network no callback will arrive to stop the spinner, so it is stopped here.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showExitAd() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showExitAd();
        }
    }


    private void showNativeAd() {
        if (nativeAdView != null) {

            nativeAdView.setVisibility(View.VISIBLE);
        }




    }

    @SuppressLint("SetTextI18n")
    private void bindCurrentWeather(CurrentWeather currentWeather) {
        // A null result is ignored, which leaves currentLoaded false so the spinner keeps running
        // until the next request.
        if (currentWeather == null) {
            return;
        }
        // Stored first because updateTemperature, updateWind, updateVisibility, updatePressure and
        // updateWarnings all read this field.
        this.currentWeather = currentWeather;


        // The time zone is set before updateDateTime so the clock is shown in the location's zone.
        location.timeZoneId = DateFormatter.getTimeZoneId(currentWeather.dateTime);

        updateDateTime();
        updateTemperature();

        textWeather.setText(currentWeather.weatherText);


        // The same icon code selects the background, the temperature colour and the circle image
        // through three separate range tables.
        iconWeather.setImageResource(getBackgroundRes(currentWeather.iconCode));
WeatherLogger.logErrorWithTag("Aaaaaaaaaaas",location.address+ currentWeather.iconCode);

        textTemperature.setTextColor(getResources().getColor(getColorRes(currentWeather.iconCode)));

        imDo.setImageResource(getIconRes(currentWeather.iconCode));
        updateWind();

        textHumidity.setText(currentWeather.humidity + "%");

        updateVisibility();

        textCloudCover.setText(currentWeather.cloudCover + "%");

        textUVIndex.setText(currentWeather.uvIndex + "");

        updatePressure();

        updateWarnings();
    }

    @SuppressLint("SetTextI18n")
    private void updateRainWarning() {
        // Reads only the first hourly entry; the warning is left unchanged until hourly data
        // exists.
        if (hourlyList.isEmpty()) {
            return;
        }
        HourlyForecast current = hourlyList.get(0);
        // Only the home tab shows the umbrella; with the defaults (enabled, threshold 50) a rain
        // probability of 60 shows it, while 49 hides it.
        if (isHome && prefs.getBoolean("enable_umbrella", true)
                && current.rainProbability >= prefs.getInt("value_umbrella", 50)) {
            layoutWarning.setVisibility(View.VISIBLE);
            needUmbrella.setVisibility(View.VISIBLE);
            textRainProbability.setText(getString(R.string.rain_probability) + " " + current.rainProbability + "%");
        } else {
            needUmbrella.setVisibility(View.GONE);
        }

        // The whole warning block is hidden only when all four badges are gone; this method never
        // sets the block visible except in the umbrella case.
        if (needUmbrella.getVisibility() == View.GONE && needCoat.getVisibility() == View.GONE
                && warningHighTemp.getVisibility() == View.GONE && warningLowTemp.getVisibility() == View.GONE) {
            layoutWarning.setVisibility(View.GONE);
        }
    }

    void updateDailyChart() {
        // update daily chart
        ArrayList<ChartPoint> points = new ArrayList<>();
        points.clear();
        // Each day becomes one chart point whose x value is its index in the list.
        for (int i = 0; i < dailyList.size(); i++) {
            DailyForecast forecast = dailyList.get(i);
            int maxTemp = UnitFormatter.convertTemperature(forecast.maxTemp);
            int minTemp = UnitFormatter.convertTemperature(forecast.minTemp);
            // handle case min-max temperature not valid
            if (maxTemp == -999) {
                if (minTemp == -999) {
                    maxTemp = 0;
                    minTemp = 0;
                } else {
                    maxTemp = minTemp;
                }
            } else if (minTemp == -999) {
                minTemp = maxTemp;
            }

            points.add(new ChartPoint(i, maxTemp, minTemp, forecast.iconCode));
        }
        if (dailyChart != null && getContext() != null) {
            // Uses the first value of AppUtils.getScreenSize; the chart is skipped when it is not
            // bound or the fragment has no context.
            dailyChart.setData(points, AppUtils.getScreenSize(getContext())[0]);
        }

        dailyAdapter.notifyDataSetChanged();
    }

    void refreshHourly() {
        hourlyAdapter.notifyDataSetChanged();
    }

    void refreshBannerText() {

        if (!MyApplication.removeAdActive){
            nativeAdView.setVisibility(View.GONE);

        }
        // Html.fromHtml turns the label text into underlined text.
        textNext24hour.setText(Html.fromHtml("<u>" + getString(R.string._24_hours_next) + "</u>"));
    }

    @Override
    public void onItemClick(int position) {
        // The exit ad is shown before the bounds check, so it also runs for a position that is
        // then ignored.
        showExitAd();

        if (position < 0 || position >= dailyList.size()) {
            return;
        }
        DailyForecast forecast = dailyList.get(position);
        // Opens hourly details for the chosen day, passing the location key, the current time
        // zone, the forecast's time and its index.
        showScreen(HourlyDetailsFragment.newDayInstance(location.getKey(),
                location.timeZoneId, forecast.time, position));
    }

    void setRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel locationModel) {
        // After onDestroy the handler is null, so later callbacks are dropped; the incoming
        // location replaces the one in the field before the message is posted.
        if (handler != null) {
            this.location = locationModel;
            handler.sendMessage(handler.obtainMessage(MSG_CURRENT_WEATHER, currentWeather));
        }
    }

    @Override
    public void onHourlyForecastLoaded(List<HourlyForecast> forecasts, LocationModel locationModel) {
        if (handler != null) {
            // The list is stored in a field rather than in the message, and the handler copies it
            // when it runs.
            hourlyData = forecasts;
            handler.sendEmptyMessage(MSG_HOURLY);
        }
    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> dailyForecasts, LocationModel locationModel) {
        if (handler != null) {
            dailyData = dailyForecasts;
            handler.sendEmptyMessage(MSG_DAILY);
        }
    }

    void updateDateTime() {
        // Any of these can be null before the views are bound or the location is set; in that case
        // nothing is shown.
        if (textDate == null || textTime == null || location == null) {
            return;
        }

        if (location.timeZoneId == null) {
            // Falls back to the device's time zone when no data has set a zone yet.
            location.timeZoneId = TimeZone.getDefault().getID();
        }
        String timePattern = AppUtils.getTimePattern();

        textDate.setText(DateFormatter.formatCurrentTime(location.timeZoneId, "EEEE"));
        String time = DateFormatter.formatCurrentTime(location.timeZoneId, timePattern);
        if (AppPreferences.getInstance().getBoolean("is_24h_format", false)) {
            textAmPm.setVisibility(View.GONE);
            textTime.setText(time);
        } else {
            textAmPm.setVisibility(View.VISIBLE);
            // In 12-hour mode the formatted time must contain a space: for example "9:41 PM"
            // becomes "9:41" in the time view and "PM" in the AM/PM view.
            String[] s = time.split(" ");
            textTime.setText(s[0]);
            textAmPm.setText(s[1]);
        }
    }

    void updateVisibility() {
        if (currentWeather == null) {
            return;
        }
        textVisibility.setText(UnitFormatter.formatVisibility(currentWeather.visibility));
    }

    void updatePressure() {
        if (currentWeather == null) {
            return;
        }
        textPressure.setText(UnitFormatter.formatPressure(currentWeather.pressure));
    }

    @SuppressLint("SetTextI18n")
    void updateWind() {
        if (currentWeather == null) {
            return;
        }
        String wind = "Wind:";
        // getResources throws IllegalStateException when the fragment is not attached, and then
        // the built-in label is used instead.
        try {
            wind = getResources().getString(R.string.wind);
        } catch (IllegalStateException ignored) {
        }
        textWind.setText(wind + " " + currentWeather.windDirection + ", " + UnitFormatter.formatWindSpeed(currentWeather.windSpeed));
    }

    @SuppressLint("SetTextI18n")
    void updateTemperature() {
        Context context = getContext();
        if (context == null || currentWeather == null) {
            return;
        }
        // Each value goes through UnitFormatter.convertTemperature so it matches the selected
        // unit; the range is shown as "min ~ max".
        textTemperature.setText(UnitFormatter.convertTemperature(currentWeather.temperature) + "");
        textTempUnit.setText(UnitFormatter.getTemperatureUnit(context));
        textTempMinMax.setText(UnitFormatter.convertTemperature(currentWeather.minTemperature) + " ~ " + UnitFormatter.convertTemperature(currentWeather.maxTemperature));
        textDewPoint.setText(UnitFormatter.convertTemperature(currentWeather.dewPoint) + UnitFormatter.getTemperatureUnit(context));
    }

    void onTimeTick() {
        updateDateTime();
    }

    void updateWarnings() {
        if (currentWeather == null) {
            return;
        }
        // When warnings are disabled, the whole block is hidden and no badge is evaluated.
        if (!AppUtils.isWarningEnabled()) {
            layoutWarning.setVisibility(View.GONE);
            return;
        }
        // The cast drops the fraction and compares the raw temperature, not the converted display
        // value: 16.9 becomes 16, which meets the default coat threshold of 16, and -0.5 becomes
        // 0, which meets the default low-temperature threshold of 0.
        int temperature = (int) currentWeather.temperature;
        if (isHome && prefs.getBoolean("enable_coat", true)
                && temperature <= prefs.getInt("value_coat_temp", 16)) {
            needCoat.setVisibility(View.VISIBLE);
        } else {
            needCoat.setVisibility(View.GONE);
        }

        if (isHome && prefs.getBoolean("enable_low_temp", true)
                && temperature <= prefs.getInt("value_low_temp", 0)) {
            warningLowTemp.setVisibility(View.VISIBLE);
        } else {
            warningLowTemp.setVisibility(View.GONE);
        }

        if (isHome && prefs.getBoolean("enable_high_temp", true)
                && temperature >= prefs.getInt("value_high_temp", 35)) {
            warningHighTemp.setVisibility(View.VISIBLE);
        } else {
            warningHighTemp.setVisibility(View.GONE);
        }

        // The rain badge is updated before the final check so that all four badges reflect current
        // data when the block's visibility is decided.
        updateRainWarning();

        if (needUmbrella.getVisibility() == View.GONE && needCoat.getVisibility() == View.GONE
                && warningHighTemp.getVisibility() == View.GONE && warningLowTemp.getVisibility() == View.GONE) {
            if (layoutWarning != null) {
                layoutWarning.setVisibility(View.GONE);
            }
        } else {
            if (layoutWarning != null) {
                layoutWarning.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null argument keeps the current location, and weather is requested again either way.
     */
    void updateLocation(LocationModel locationModel) {
        if (locationModel != null) {
            this.location = locationModel;
        }
        requestWeather();
    }

    void updateHomeLocation(LocationModel locationModel) {
        if (locationModel != null) {
            this.location = locationModel;
        }
        requestWeather();
    }

    @OnClick(R.id.next_10_days)
    void next10DayDetails() {
        // Does nothing until the location has a key, which keeps an empty key from being passed to
        // the details screen.
        if (!TextUtils.isEmpty(location.getKey())) {
            showExitAd();
            showScreen(DailyDetailsFragment.newInstance(location.getTabId(), location.getKey(), location.timeZoneId));
        }
    }

    @OnClick(R.id.next_24_hours)
    void next24HoursDetails() {
        if (!TextUtils.isEmpty(location.getKey())) {
            showExitAd();
            showScreen(HourlyDetailsFragment.newNext24HoursInstance(location.getTabId(), location.getKey(), location.timeZoneId));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather, container, false);
        // Binding must come before initViews, which uses the bound views.
        ButterKnife.bind(this, view);

        prefs = AppPreferences.getInstance();

        initViews();
        view.findViewById(R.id.btn_radar).setOnClickListener(v -> showScreen(
                RadarFragment.newInstance(location.getLatitude(), location.getLongitude(),
                        TextUtils.isEmpty(location.name) ? location.address : location.name)));

        // The location is created after initViews, which is why the radar lambda reads the field
        // when clicked rather than when it is created.
        location = new LocationModel();

        if (getArguments() != null) {
            String from = getArguments().getString(ARG_LOCATION_SOURCE);

            if (VALUE_HOME.equals(from)) {
                isHome = true;
                // For the home tab the location comes from saved JSON; a missing or unparsable
                // string leaves an empty location and sends no request.
                String json = AppPreferences.getInstance().getString("home_location_model", null);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        location = AppUtils.parseLocationModel(json);
                        location.requestMode = 1;
                        if (!TextUtils.isEmpty(location.getKey())) {
                            requestWeather();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                View selectNotification = view.findViewById(R.id.btn_select_notification);
                // The button is hidden, yet its click handler is still set.
                selectNotification.setVisibility(View.GONE);
                selectNotification.setOnClickListener(this::showWidgetsScreen);
            } else {
                location.setTabId(getArguments().getInt("tab_"));
                location.setKey(getArguments().getString("location_key"));
                location.address = getArguments().getString("location_address");
                location.setSource(from);
                requestWeather();
            }

            // onResume calls loadNativeAd again without this check, and populateAdView then hides
            // the view when ads are removed.
            if (!MyApplication.removeAdActive) {
                loadNativeAd();
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        if (location != null && location.getSource() != null) {
            EventBus.getInstance().unregister("tab_" + location.getSource());
        }
        // Nulling the handler makes the listener callbacks ignore later data.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared with the view so that showNativeAd, which checks for null, does nothing after
        // the view is gone.
        nativeAdView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        WeatherLogger.logError("QQQQQQQQQQQQQQQQ3");
        loadNativeAd();
    }

    @OnClick(R.id.ll_warning)
    void onWarningClick() {
        // updateWarnings is passed as the callback so the badges are re-evaluated with the changed
        // settings.
        showScreen(FeatureSettingFragment.newInstance(this::updateWarnings));
    }

    @Override
    public void onChartLaidOut() {
        // The column spacing and icon positions exist only after the chart has been laid out, so
        // the daily items are sized and placed here to line up with the chart.
        dailyAdapter.setItemWidth(dailyChart.getDistance2Cols());
        dailyAdapter.setPoints(dailyChart.getListIconCoords());
        dailyAdapter.notifyDataSetChanged();
    }

    /**
     * Air quality and alert data are received but not shown on this screen.
     */
    @Override
    public void onAirQualityLoaded(List<AirQualityInfo> airQuality, LocationModel locationModel) {

    }

    @Override
    public void onAirQualityDetailsLoaded(List<AirQualityInfo> airQualityDetails, LocationModel locationModel) {

    }

    @Override
    public void onAlertsLoaded(List<AlertInfo> alerts, LocationModel locationModel) {

    }

    private int getIconRes(int iconCode) {
        // The first matching range wins: code 2 gives circle, 20 falls in 12 to 29 and gives
        // circle_cool, 35 gives circle_cloud, 32 gives circle_cloudy, and 30 or an unknown code
        // falls through to circle.
        if (iconCode >= 1 && iconCode <= 3) {
            return R.drawable.circle;
        } else if (iconCode >= 4 && iconCode <= 11) {
            return R.drawable.circle_cool;
        } else if (iconCode >= 12 && iconCode <= 29) {
            return R.drawable.circle_cool;
        } else if (iconCode >= 39 && iconCode <= 44) {
            return R.drawable.circle_cool;
        } else if (iconCode >= 33 && iconCode <= 38) {
            return R.drawable.circle_cloud;
        } else if (iconCode >= 31 && iconCode <= 34) {
            return R.drawable.circle_cloudy;
        } else if (iconCode >= 19 && iconCode <= 24) {
            return R.drawable.circle_cloud;
        } else if (iconCode == 31) {
            return R.drawable.circle_cloudy;
        } else {
            return R.drawable.circle;
        }
    }

    private int getColorRes(int iconCode) {
        // Uses the same range order as getIconRes, so the text colour matches the circle: for
        // example 2 gives color_sun, 20 gives color_cool, 35 gives color_cloud, 32 gives
        // color_cloudy, and other codes give color_sun.
        if (iconCode >= 1 && iconCode <= 3) {
            return R.color.color_sun;
        } else if (iconCode >= 4 && iconCode <= 11) {
            return R.color.color_cool;
        } else if (iconCode >= 12 && iconCode <= 29) {
            return R.color.color_cool;
        } else if (iconCode >= 39 && iconCode <= 44) {
            return R.color.color_cool;
        } else if (iconCode >= 33 && iconCode <= 38) {
            return R.color.color_cloud;
        } else if (iconCode >= 31 && iconCode <= 34) {
            return R.color.color_cloudy;
        } else if (iconCode >= 19 && iconCode <= 24) {
            return R.color.color_cloud;
        } else if (iconCode == 31) {
            return R.color.color_cloudy;
        } else {
            return R.color.color_sun;
        }
    }

    private int getBackgroundRes(int iconCode) {
        // Code 30 joins the sunny range; for example 20 gives bg_snow, 33 gives bg_light_ray, 36
        // gives bg_cloudy, 40 gives bg_rain, and any code outside these ranges falls back to
        // bg_sunset.
        if ((iconCode >= 1 && iconCode <= 3) || iconCode == 30) {
            return R.drawable.bg_sunset;
        } else if (iconCode >= 4 && iconCode <= 11) {
            return R.drawable.bg_cloudy;
        } else if (iconCode >= 12 && iconCode <= 18) {
            return R.drawable.bg_rain;
        } else if (iconCode >= 25 && iconCode <= 29) {
            return R.drawable.bg_rain;
        } else if (iconCode >= 39 && iconCode <= 44) {
            return R.drawable.bg_rain;
        } else if (iconCode >= 35 && iconCode <= 38) {
            return R.drawable.bg_cloudy;
        } else if (iconCode >= 31 && iconCode <= 34) {
            return R.drawable.bg_light_ray;
        } else if (iconCode >= 19 && iconCode <= 24) {
            return R.drawable.bg_snow;
        } else {
            return R.drawable.bg_sunset;
        }
    }
}
