/*
 * Builds a details screen for one location. newInstance packs the tab, location key and time zone
 * into arguments, and onCreateView reads them back into locationModel. onCreateView then registers
 * this fragment on the EventBus under that key and, when a network is available, asks
 * WeatherLoader for the daily details. Results return through onAlertsLoaded, which posts a refill
 * of the shared days list to the main-thread handler and hides the loading indicator; the other
 * WeatherListener callbacks do nothing here. onDestroyView unregisters the key and drops pending
 * posts before nulling the handler, so a late callback finds no handler and is ignored.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AdBannerBuilder;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.ui.adapters.DailyDetailsAdapter;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one detailed row per forecast day. The rows arrive through onAlertsLoaded after the
 * fragment registers on the EventBus under its location key.
 */
public class DailyDetailsFragment extends BaseFragment implements WeatherListener {
    /**
     * Backing list handed to DailyDetailsAdapter in onCreateView; being final it is only ever
     * changed in place (clear then addAll), so the adapter keeps reading the same list.
     */
    private final List<AlertInfo> days = new ArrayList<>();
    /**
     * One object supplies the key for both register and unregister; its fields are filled from the
     * arguments in onCreateView.
     */
    private final LocationModel locationModel = new LocationModel();
    /**
     * Main-thread handler, null before onCreateView and after onDestroyView, which is how
     * onAlertsLoaded tells whether the view still exists.
     */
    private Handler handler;
    private DailyDetailsAdapter adapter;
    private AVLoadingIndicatorView loadingIndicatorView;

    /**
     * These argument keys must match the getString and getInt keys read back in onCreateView.
     */
    public static DailyDetailsFragment newInstance(int tabSelected, String locationKey, String timeZoneId) {
        final Bundle arguments = new Bundle();
        arguments.putInt("tab_", tabSelected);
        arguments.putString("location_key", locationKey);
        arguments.putString("time_zone_id", timeZoneId);
        final DailyDetailsFragment fragment = new DailyDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAlertsLoaded(List<AlertInfo> alertInfos, LocationModel location) {
        // The field is read once into a local, so the null check and the post use the same handler
        // even if onDestroyView clears the field in between.
        Handler handler = this.handler;
        // The list is changed on the main thread, where the adapter reads it.
        if (handler != null) {
            handler.post(() -> {
                days.clear();
                days.addAll(alertInfos);
                adapter.notifyDataSetChanged();
                loadingIndicatorView.hide();
            });
        }
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel location) {

    }

    @Override
    public void onHourlyForecastLoaded(List<HourlyForecast> hourlyForecasts, LocationModel location) {

    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> dailyForecasts, LocationModel location) {

    }

    @Override
    public void onAirQualityLoaded(List<AirQualityInfo> airQualityInfos, LocationModel location) {

    }

    @Override
    public void onAirQualityDetailsLoaded(List<AirQualityInfo> airQualityInfos, LocationModel location) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_details, container, false);
        handler = new Handler(Looper.getMainLooper());
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> navigateBack());
        toolbar.setTitle(R.string.more_details);
        loadingIndicatorView = v.findViewById(R.id.loading_indicator_view);
        if (!MyApplication.removeAdActive)
            AdBannerBuilder.create(requireActivity(), v.findViewById(R.id.fl_ad_banner))
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();

        final String timeZoneId = requireArguments().getString("time_zone_id");
        adapter = new DailyDetailsAdapter(getActivity(), days, timeZoneId);
        RecyclerView rvDaily = v.findViewById(R.id.rv_hourly);
        rvDaily.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDaily.setAdapter(adapter);

        locationModel.timeZoneId = timeZoneId;
        locationModel.setKey(requireArguments().getString("location_key"));
        locationModel.setTabId(requireArguments().getInt("tab_"));
        // Registers before the fetch is started, so the listener is already keyed when the loader
        // reports.
        EventBus.getInstance().register(this, locationModel.getKey());
        if (AppUtils.isNetworkAvailable(requireContext())) {
            WeatherLoader.fetchDailyDetails(getContext(), locationModel);
        } else {
            // Without a network nothing is fetched, so this screen does not trigger onAlertsLoaded
            // and the list stays empty.
            Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(locationModel.getKey());
        // A null token removes every pending callback and message, so no queued refill touches the
        // adapter after the view is gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroyView();
    }
}
