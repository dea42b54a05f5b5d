/*
 * Fills the fragment's view fields from the inflated layout and clears them again. The constructor
 * looks up each view by ID and casts it into the matching field. unbind nulls those same fields
 * and may be called only once.
 */
package com.dallavan.weather.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.ziojean.weather.forecast.channel.rada.R;

public class HourlyDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the bindings as cleared.
     */
    private HourlyDetailsFragment target;

    @UiThread
    public HourlyDetailsFragment_ViewBinding(HourlyDetailsFragment target, View source) {
        this.target = target;

        // A required lookup fails when no view with the ID exists or its type does not match; the
        // quoted field name goes into that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvHourly'", RecyclerView.class);
        target.flBannerAd = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flBannerAd'", FrameLayout.class);
        target.flBannerAdTop = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner_top, "field 'flBannerAdTop'", FrameLayout.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading_indicator_view, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HourlyDetailsFragment target = this.target;
        // A second unbind throws instead of silently clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.rvHourly = null;
        target.flBannerAd = null;
        target.flBannerAdTop = null;
        target.loadingIndicatorView = null;
    }
}
