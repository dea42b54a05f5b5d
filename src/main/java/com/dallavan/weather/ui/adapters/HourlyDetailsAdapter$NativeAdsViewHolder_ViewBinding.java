/*
 * Extends the hourly binding with one more lookup for the native ad view, so an ad row gets the ad
 * container plus every hourly detail view the superclass binds. Unbinding clears adView first and
 * then delegates to the superclass, which clears the inherited fields and its own copy of the
 * holder reference.
 */
package com.dallavan.weather.ui.adapters;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ziojean.weather.forecast.channel.rada.R;

public class HourlyDetailsAdapter$NativeAdsViewHolder_ViewBinding extends HourlyDetailsAdapter$HourlyViewHolder_ViewBinding {

    private HourlyDetailsAdapter.NativeAdsViewHolder target;

    @UiThread
    public HourlyDetailsAdapter$NativeAdsViewHolder_ViewBinding(HourlyDetailsAdapter.NativeAdsViewHolder target, View source) {
        super(target, source);
        this.target = target;

        target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'adView'", UnifiedNativeAdView.class);
    }

    @Override
    public void unbind() {
        HourlyDetailsAdapter.NativeAdsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adView = null;

        super.unbind();
    }
}
