/*
 * Connects a RadarFragment to its inflated layout. The constructor looks up each required view by
 * id, assigns the five view fields the fragment uses, and attaches click listeners that forward to
 * the fragment's handler methods. It keeps its own reference to every clicked view so that unbind
 * can later detach each listener and then null the fragment's view fields. One instance serves one
 * bind. unbind may run only once, and the fragment must not touch those view fields afterwards.
 */
package com.dallavan.weather.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ziojean.weather.forecast.channel.rada.R;

public class RadarFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats null as the sign that the bindings
     * are already cleared.
     */
    private RadarFragment target;
    /**
     * Held only so unbind can remove the listeners; the fragment itself never reads these views.
     */
    private View layersView;
    private View backButtonView;
    private View layerButtonView;
    private View windLayerView;
    private View rainLayerView;
    private View tempLayerView;
    private View cloudLayerView;
    private View wavesLayerView;
    private View currentsLayerView;
    private View pressureLayerView;

    @UiThread
    public RadarFragment_ViewBinding(RadarFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the quoted field if the id is absent
        // or the view has another type. A layout missing any of these views therefore fails at
        // bind time, not at first use.
        target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
        target.wbRadar = Utils.findRequiredViewAsType(source, R.id.wb_radar, "field 'wbRadar'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_radar, "field 'progressBar'", ProgressBar.class);
        target.flAdBanner = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flAdBanner'", FrameLayout.class);
        View view;
        // ll_layers is both a field target and a click source, so the same view is stored on the
        // fragment and in layersView.
        view = Utils.findRequiredView(source, R.id.ll_layers, "field 'layoutLayers' and method 'onLayersClick'");
        target.layoutLayers = view;
        layersView = view;
        // Each listener is a DebouncingOnClickListener, which drops a second click that arrives
        // before the first has been dispatched, so a fast double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The listener calls through the constructor's target parameter, not the field, so
                // it reaches the fragment only while it stays attached; unbind detaches it.
                target.onLayersClick();
            }
        });
        // The back, panel-toggle and seven layer views are click-only: they are looked up but not
        // stored on the fragment.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_layer, "method 'onLayerClick'");
        layerButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLayerClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_layer_wind, "method 'onLayerWindClick'");
        windLayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLayerWindClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_layer_rain, "method 'onLayerRainClick'");
        rainLayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLayerRainClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_layer_temperature, "method 'onLayerTempClick'");
        tempLayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLayerTempClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_layer_cloud, "method 'onLayerCloudClick'");
        cloudLayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLayerCloudClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_layer_waves, "method 'onLayerWavesClick'");
        wavesLayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLayerWavesClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_layer_currents, "method 'onLayerCurrentsClick'");
        currentsLayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLayerCurrentsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_layer_pressure, "method 'onLayerPressureClick'");
        pressureLayerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLayerPressureClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Copies the field into a local before clearing it, so the rest of the method can still
        // reach the fragment.
        RadarFragment target = this.target;
        // A second call throws rather than silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling these releases the views from the fragment; any fragment code that reads them
        // afterwards, such as a layer click handler, would get null.
        target.textLocation = null;
        target.wbRadar = null;
        target.progressBar = null;
        target.flAdBanner = null;
        target.layoutLayers = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // into the fragment.
        layersView.setOnClickListener(null);
        layersView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        layerButtonView.setOnClickListener(null);
        layerButtonView = null;
        windLayerView.setOnClickListener(null);
        windLayerView = null;
        rainLayerView.setOnClickListener(null);
        rainLayerView = null;
        tempLayerView.setOnClickListener(null);
        tempLayerView = null;
        cloudLayerView.setOnClickListener(null);
        cloudLayerView = null;
        wavesLayerView.setOnClickListener(null);
        wavesLayerView = null;
        currentsLayerView.setOnClickListener(null);
        currentsLayerView = null;
        pressureLayerView.setOnClickListener(null);
        pressureLayerView = null;
    }
}
