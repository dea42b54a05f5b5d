/*
 * Shows a scrolling list of hourly air-quality entries for one location, either for the next 24
 * hours or for one chosen day. The two factory methods put the mode and location into the
 * arguments, and onCreateView reads them back. It builds the list and adapter, registers with
 * EventBus under the location key and starts a WeatherLoader fetch. Results come back through the
 * WeatherListener callbacks, which change the shared list and post MSG_UPDATE_LIST. The handler
 * then redraws the rows and hides the loading indicator. onDestroyView unregisters and nulls the
 * handler, so later callbacks do nothing.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.core.AdBannerBuilder;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.ui.adapters.HourlyDetailsAdapter;
import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.dallavan.weather.utils.AppUtils;
import com.bstech.weatherlib.models.AirQualityInfo;
import com.bstech.weatherlib.models.AlertInfo;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.ziojean.weather.forecast.channel.rada.R;

import weather.data.api.listener.EventBus;
import weather.data.api.listener.WeatherListener;
import weather.data.core.loader.WeatherLoader;
import lib.weather.data.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class HourlyDetailsFragment extends BaseFragment implements WeatherListener {
    /**
     * Argument keys; "tab_", "location_key" and "time_zone_id" are written as literals in both
     * factories and in onCreateView, so a rename must touch every place.
     */
    private static final String KEY_NEXT_24_HOURS = "next_24_hours";
    private static final String KEY_EPOCH_DATE_TIME = "epoch_date_time";
    private static final String KEY_DAY_NUMBER = "day_number";
    /**
     * Only needs to match the single case in handleMessage.
     */
    private static final int MSG_UPDATE_LIST = 11;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_hourly)
    RecyclerView rvHourly;
    @BindView(R.id.fl_ad_banner)
    FrameLayout flBannerAd;
    @BindView(R.id.fl_ad_banner_top)
    FrameLayout flBannerAdTop;
    @BindView(R.id.loading_indicator_view)
    AVLoadingIndicatorView loadingIndicatorView;
    /**
     * Adapter and hours are created together in onCreateView, only when arguments exist, and the
     * adapter holds this same list. So the callbacks change it in place and then only need a
     * notify.
     */
    private HourlyDetailsAdapter adapter;
    private List<AirQualityInfo> hours;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    adapter.notifyDataSetChanged();
                    loadingIndicatorView.setIndicatorColor(getResources().getColor(android.R.color.black));
                    loadingIndicatorView.hide();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    private void onNavigationClick(View view) {
        navigateBack();
    }

    /**
     * Leaves dayNumber at -1, so onAirQualityLoaded never starts the extra forecast fetch in this
     * mode.
     */
    public static HourlyDetailsFragment newNext24HoursInstance(int tabSelected, String locationKey, String timeZoneId) {
        final Bundle arguments = new Bundle();
        arguments.putInt("tab_", tabSelected);
        arguments.putString("location_key", locationKey);
        arguments.putBoolean(KEY_NEXT_24_HOURS, true);
        arguments.putString("time_zone_id", timeZoneId);
        final HourlyDetailsFragment fragment = new HourlyDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A dayNumber of 0 means today: the title reads "today" and onAirQualityLoaded also fetches
     * the forecast.
     */
    public static HourlyDetailsFragment newDayInstance(String locationKey, String timeZoneId, long epochTime, int dayNumber) {
        final Bundle arguments = new Bundle();
        arguments.putString("location_key", locationKey);
        arguments.putInt(KEY_DAY_NUMBER, dayNumber);
        arguments.putBoolean(KEY_NEXT_24_HOURS, false);
        arguments.putString("time_zone_id", timeZoneId);
        arguments.putLong(KEY_EPOCH_DATE_TIME, epochTime);
        final HourlyDetailsFragment fragment = new HourlyDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Stays -1 unless the fragment came from newDayInstance.
     */
    private int dayNumber = -1;

    @Override
    public void onAirQualityLoaded(List<AirQualityInfo> hours, LocationModel locationModel) {
        if (handler != null) {
            this.hours.clear();
            this.hours.addAll(hours);
            // For today a forecast fetch also starts, to put the hours already past in front.
            if (dayNumber == 0) {
                WeatherLoader.fetchForecast(getActivity(), locationModel);
            }
            handler.sendEmptyMessage(MSG_UPDATE_LIST);
        }
    }

    @Override
    public void onAirQualityDetailsLoaded(List<AirQualityInfo> hours, LocationModel locationModel) {
        if (handler != null) {
            // drop the last new item when it is not earlier than the first item already shown
            if (this.hours.size() > 0 && hours.size() > 0 && this.hours.get(0).time <= hours.get(hours.size() - 1).time) {
                hours.remove(hours.get(hours.size() - 1));
            }
            this.hours.addAll(0, hours);
            handler.sendEmptyMessage(MSG_UPDATE_LIST);
        }
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather newCurrentWeather, LocationModel locationModel) {

    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> dailyForecasts, LocationModel locationModel) {

    }

    @Override
    public void onHourlyForecastLoaded(List<HourlyForecast> hourlyForecasts, LocationModel locationModel) {

    }

    @Override
    public void onAlertsLoaded(List<AlertInfo> alertInfos, LocationModel locationModel) {

    }

    /**
     * Filled in onCreateView; its key is used both to register and to unregister with EventBus.
     */
    private LocationModel locationModel = new LocationModel();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_details, container, false);
        ButterKnife.bind(this, v);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        if (getArguments() != null) {
            final String timeZoneId = getArguments().getString("time_zone_id");
            if (!MyApplication.removeAdActive)
                AdBannerBuilder.create(requireActivity(), flBannerAd)
                        .setAdUnitId(getString(R.string.admob_banner_id))
                        .load();

            // A fresh list each time the view is built, so rows from an earlier view are not
            // carried over.
            hours = new ArrayList<>();
            adapter = new HourlyDetailsAdapter(getActivity(), hours, timeZoneId);
            rvHourly.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvHourly.setAdapter(adapter);
            final String locationKey = getArguments().getString("location_key");
            boolean next24Hours = getArguments().getBoolean(KEY_NEXT_24_HOURS);
            long epochTime = 0;
            // In next-24-hours mode epochTime stays 0 and dayNumber stays -1.
            if (!next24Hours) {
                epochTime = getArguments().getLong(KEY_EPOCH_DATE_TIME);
                dayNumber = getArguments().getInt(KEY_DAY_NUMBER);
            }

            // Picks "next 24 hours", else "today" for dayNumber 0, else the date of epochTime in
            // the location's time zone, such as a weekday, month and day.
            toolbar.setTitle(next24Hours ? getString(R.string.next_24_hours) :
                    dayNumber == 0 ? getString(R.string.today) :
                            DateFormatter.formatDateTime(timeZoneId, epochTime, "EEE, MMM dd"));
            locationModel.timeZoneId = timeZoneId;
            // The created time is the current milliseconds as a string.
            locationModel.setCreatedTime("" + System.currentTimeMillis());
            locationModel.setKey(locationKey);
            // Registered before any fetch starts, so results sent under this key reach this
            // fragment.
            EventBus.getInstance().register(this, locationModel.getKey());
            if (next24Hours) {
                locationModel.setTabId(getArguments().getInt("tab_"));
                WeatherLoader.fetchNext24Hours(getContext(), locationModel, false);
            } else {
                // Day mode fetches only when online; offline it shows the indicator instead.
                // Next-24-hours mode fetches either way.
                if (AppUtils.isNetworkAvailable(requireContext())) {
                    WeatherLoader.fetchDay(getContext(), locationModel, epochTime, dayNumber, timeZoneId);
                } else {
                    loadingIndicatorView.setIndicatorColor(getResources().getColor(android.R.color.black));
                    loadingIndicatorView.show();
                }
            }
            // The offline toast is shown in both modes.
            if (!AppUtils.isNetworkAvailable(requireContext())) {
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            }
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Skips unregistering when no key was set, which happens when the fragment had no
        // arguments.
        if (locationModel != null && locationModel.getKey() != null)
            EventBus.getInstance().unregister(locationModel.getKey());
        // Makes any callback that arrives after the view is gone return without touching the list
        // or views.
        handler = null;
        flBannerAd = null;
        super.onDestroyView();
    }
}
