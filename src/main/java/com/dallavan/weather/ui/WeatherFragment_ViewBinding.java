/*
 * Binds WeatherFragment's view fields to the views in its layout and wires three of those views to
 * click handlers on the fragment, using ButterKnife's helper calls. The constructor does every
 * lookup at once, and unbind undoes them by clearing each field and removing the three click
 * listeners. Each binding instance serves one bind and one unbind; a second unbind throws.
 */
package com.dallavan.weather.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.chart.DailyChart;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ziojean.weather.forecast.channel.rada.R;

public class WeatherFragment_ViewBinding implements Unbinder {
  private WeatherFragment target;

  /**
   * The three click targets are kept in fields so unbind can remove their listeners.
   */
  private View next24HoursView;

  private View next10DaysView;

  private View warningView;

  /**
   * Must run on the main thread with a view tree that holds every id below. Each lookup throws if
   * its view is missing, and the quoted description names the field or method in the error
   * message.
   */
  @UiThread
  public WeatherFragment_ViewBinding(final WeatherFragment target, View source) {
    this.target = target;

    View view;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
    target.textTempUnit = Utils.findRequiredViewAsType(source, R.id.text_temp_unit, "field 'textTempUnit'", TextView.class);
    target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
    target.textWind = Utils.findRequiredViewAsType(source, R.id.text_wind, "field 'textWind'", TextView.class);
    target.textTempMinMax = Utils.findRequiredViewAsType(source, R.id.text_temp_max_min, "field 'textTempMinMax'", TextView.class);
    target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
    target.textHumidity = Utils.findRequiredViewAsType(source, R.id.text_humidity, "field 'textHumidity'", TextView.class);
    target.textVisibility = Utils.findRequiredViewAsType(source, R.id.text_visibility, "field 'textVisibility'", TextView.class);
    target.textDewPoint = Utils.findRequiredViewAsType(source, R.id.text_dew_point, "field 'textDewPoint'", TextView.class);
    target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
    target.textUVIndex = Utils.findRequiredViewAsType(source, R.id.text_uv_index, "field 'textUVIndex'", TextView.class);
    target.textPressure = Utils.findRequiredViewAsType(source, R.id.text_pressure, "field 'textPressure'", TextView.class);
    // This view is both a field and a click target, so it is found once as a plain View, cast for
    // the field, and stored for unbinding.
    view = Utils.findRequiredView(source, R.id.next_24_hours, "field 'textNext24hour' and method 'next24HoursDetails'");
    target.textNext24hour = Utils.castView(view, R.id.next_24_hours, "field 'textNext24hour'", TextView.class);
    next24HoursView = view;
    // The debouncing listener drops further clicks until the re-enable posted by the first click
    // has run, so a fast double tap opens the details only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next24HoursDetails();
      }
    });
    // Same pattern as the view above, for the 10-day details.
    view = Utils.findRequiredView(source, R.id.next_10_days, "field 'textNext10days' and method 'next10DayDetails'");
    target.textNext10days = Utils.castView(view, R.id.next_10_days, "field 'textNext10days'", TextView.class);
    next10DaysView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next10DayDetails();
      }
    });
    target.textAmPm = Utils.findRequiredViewAsType(source, R.id.text_am_pm, "field 'textAmPm'", TextView.class);
    target.imDo = Utils.findRequiredViewAsType(source, R.id.im_do, "field 'imDo'", ImageView.class);
    target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvHourly'", RecyclerView.class);
    target.rvDaily = Utils.findRequiredViewAsType(source, R.id.rv_daily, "field 'rvDaily'", RecyclerView.class);
    target.dailyChart = Utils.findRequiredViewAsType(source, R.id.daily_chart, "field 'dailyChart'", DailyChart.class);
    // Bound as a plain View, so no cast step is needed before storing it.
    view = Utils.findRequiredView(source, R.id.ll_warning, "field 'layoutWarning' and method 'onWarningClick'");
    target.layoutWarning = view;
    warningView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWarningClick();
      }
    });
    // These four are also bound as plain Views, with no type check.
    target.needUmbrella = Utils.findRequiredView(source, R.id.need_umbrella, "field 'needUmbrella'");
    target.needCoat = Utils.findRequiredView(source, R.id.need_coat, "field 'needCoat'");
    target.warningHighTemp = Utils.findRequiredView(source, R.id.high_temp_warning, "field 'warningHighTemp'");
    target.warningLowTemp = Utils.findRequiredView(source, R.id.low_temp_warning, "field 'warningLowTemp'");
    target.textRainProbability = Utils.findRequiredViewAsType(source, R.id.text_rain_probability, "field 'textRainProbability'", TextView.class);
    target.nativeAdView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'nativeAdView'", UnifiedNativeAdView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
  }

  /**
   * Clears target first, so a second call hits the null check and throws instead of running twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    WeatherFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references keeps the fragment from holding views after its layout is gone.
    target.swipeRefreshLayout = null;
    target.textDate = null;
    target.textTime = null;
    target.textTemperature = null;
    target.textTempUnit = null;
    target.textWeather = null;
    target.textWind = null;
    target.textTempMinMax = null;
    target.iconWeather = null;
    target.textHumidity = null;
    target.textVisibility = null;
    target.textDewPoint = null;
    target.textCloudCover = null;
    target.textUVIndex = null;
    target.textPressure = null;
    target.textNext24hour = null;
    target.textNext10days = null;
    target.textAmPm = null;
    target.imDo = null;
    target.rvHourly = null;
    target.rvDaily = null;
    target.dailyChart = null;
    target.layoutWarning = null;
    target.needUmbrella = null;
    target.needCoat = null;
    target.warningHighTemp = null;
    target.warningLowTemp = null;
    target.textRainProbability = null;
    target.nativeAdView = null;
    target.scrollView = null;

    // The listeners are removed because each one captures target; without this the views would
    // keep the fragment reachable.
    next24HoursView.setOnClickListener(null);
    next24HoursView = null;
    next10DaysView.setOnClickListener(null);
    next10DaysView = null;
    warningView.setOnClickListener(null);
    warningView = null;
  }
}
