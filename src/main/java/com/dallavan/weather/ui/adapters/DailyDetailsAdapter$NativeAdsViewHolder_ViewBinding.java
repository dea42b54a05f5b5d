/*
 * Extends the daily-row binding to ad rows by also binding the UnifiedNativeAdView to
 * NativeAdsViewHolder.adView, with unbind clearing it before the inherited fields.
 */
package com.dallavan.weather.ui.adapters;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ziojean.weather.forecast.channel.rada.R;

public class DailyDetailsAdapter$NativeAdsViewHolder_ViewBinding extends DailyDetailsAdapter$DailyViewHolder_ViewBinding {
  /**
   * Held separately because the parent's target field is private and typed to the base holder.
   */
  private DailyDetailsAdapter.NativeAdsViewHolder target;

  @UiThread
  public DailyDetailsAdapter$NativeAdsViewHolder_ViewBinding(DailyDetailsAdapter.NativeAdsViewHolder target,
      View source) {
    // The parent binds all daily-row fields first, so the ad layouts must also contain those
    // views.
    super(target, source);

    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'adView'", UnifiedNativeAdView.class);
  }

  @Override
  public void unbind() {
    DailyDetailsAdapter.NativeAdsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;

    // The parent runs its own already-cleared check and nulls the daily fields after adView is
    // cleared.
    super.unbind();
  }
}
