/*
 * Shows a radar map for one location inside a WebView, with a side panel for picking which weather
 * layer is drawn. newInstance packs the coordinates and place name into the fragment arguments.
 * onCreateView inflates and binds the views, then setupViews reads those arguments, loads a banner
 * ad unless ads are removed, configures the WebView and draws the wind layer. Each layer choice
 * calls loadRadarLayer, which rebuilds one HTML page from the stored latitude and longitude and
 * reloads it, hiding the panel and showing the progress bar while the page loads.
 */
package com.dallavan.weather.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.AdBannerBuilder;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.utils.FileUtils;
import com.dallavan.weather.utils.WeatherWebHelper;
import com.ziojean.weather.forecast.channel.rada.R;

import java.io.File;

public class RadarFragment extends BaseFragment {
    private static final String KEY_RADAR_LAT = "radar_lat";
    private static final String KEY_RADAR_LNG = "radar_lng";
    private static final String KEY_LOCATION_NAME = "location_name";
    @BindView(R.id.wb_radar)
    WebView wbRadar;
    @BindView(R.id.progress_bar_radar)
    ProgressBar progressBar;
    @BindView(R.id.ll_layers)
    View layoutLayers;
    @BindView(R.id.fl_ad_banner)
    FrameLayout flAdBanner;
    @BindView(R.id.text_location)
    TextView textLocation;
    /**
     * Set once from the arguments in setupViews and reused by every loadRadarLayer call; they stay
     * 0.0 if no arguments were given.
     */
    private double latitude, longitude;

    private void setupViews() {
        // Without arguments nothing below runs: no ad, no WebView settings and no page, so the
        // radar stays blank.
        if (getArguments() == null) return;
        latitude = getArguments().getDouble(KEY_RADAR_LAT);
        longitude = getArguments().getDouble(KEY_RADAR_LNG);
        String locationName = getArguments().getString(KEY_LOCATION_NAME);
        if (!MyApplication.removeAdActive) {
            AdBannerBuilder.create(requireActivity(), flAdBanner)
                .setAdUnitId(getString(R.string.admob_banner_id)).load();
        }
        textLocation.setSelected(true);
        textLocation.setText(locationName);

        // JavaScript, file access and DOM storage are switched on before the first load because
        // the page is a local HTML file written at runtime and opened through a file URL.
        wbRadar.getSettings().setJavaScriptEnabled(true);
        wbRadar.getSettings().setAllowFileAccess(true);
        wbRadar.getSettings().setAllowContentAccess(true);
        wbRadar.getSettings().setAllowFileAccessFromFileURLs(true);
        wbRadar.getSettings().setDomStorageEnabled(true);
        wbRadar.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The wind layer is always the first one drawn when the view is created.
        loadRadarLayer("wind");
    }

    private void loadRadarLayer(String layer) {
        // Hides the layer panel first, so picking any layer also closes the panel.
        layoutLayers.setVisibility(View.GONE);
        // The radar page is generated into the cache dir and loaded from there
        File f = new File(getContext().getCacheDir(), "radar.html");
        String htmlText = WeatherWebHelper.buildRadarHtml(layer, latitude, longitude);
        FileUtils.writeTextFile(getContext(), f.getAbsolutePath(), htmlText);
        wbRadar.loadUrl("file:///" + f.getAbsolutePath());
        // A new client replaces the old one on every call; it shows the progress bar when a load
        // starts and hides it when the page finishes.
        wbRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stores the inputs as fragment arguments rather than fields, so setupViews can still read
     * them when the framework rebuilds the fragment.
     */
    public static RadarFragment newInstance(double latitude, double longitude, String locationName) {
        Bundle args = new Bundle();
        args.putDouble(KEY_RADAR_LAT, latitude);
        args.putDouble(KEY_RADAR_LNG, longitude);
        args.putString(KEY_LOCATION_NAME, locationName);
        RadarFragment fragment = new RadarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.btn_back)
    public void onBackClick() {
        navigateBack();
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radar, container, false);
        // Views must be bound before setupViews, which reads and configures them.
        ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    @OnClick(R.id.btn_layer)
    public void onLayerClick() {
        // Toggles the layer panel: any state other than VISIBLE, including INVISIBLE, opens it.
        if (layoutLayers.getVisibility() != View.VISIBLE) {
            layoutLayers.setVisibility(View.VISIBLE);
        } else {
            layoutLayers.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.ll_layer_cloud)
    public void onLayerCloudClick() {
        loadRadarLayer("clouds");
    }

    @OnClick(R.id.ll_layer_currents)
    public void onLayerCurrentsClick() {
        loadRadarLayer("currents");
    }

    @OnClick(R.id.ll_layer_pressure)
    public void onLayerPressureClick() {
        loadRadarLayer("pressure");
    }

    @OnClick(R.id.ll_layer_rain)
    public void onLayerRainClick() {
        loadRadarLayer("rain");
    }

    @OnClick(R.id.ll_layer_temperature)
    public void onLayerTempClick() {
        loadRadarLayer("temp");
    }

    @OnClick(R.id.ll_layer_waves)
    public void onLayerWavesClick() {
        loadRadarLayer("waves");
    }

    @OnClick(R.id.ll_layer_wind)
    public void onLayerWindClick() {
        loadRadarLayer("wind");
    }

    /**
     * A tap on the panel itself, outside a layer item, closes it without changing the layer.
     */
    @OnClick(R.id.ll_layers)
    public void onLayersClick() {
        layoutLayers.setVisibility(View.GONE);
    }
}
