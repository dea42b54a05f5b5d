/*
 * Binds the seven views of DailyShortAdapter.ViewHolder by id and type from the item view, and
 * clears them once on unbind, throwing if unbind runs a second time.
 */
package com.dallavan.weather.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ziojean.weather.forecast.channel.rada.R;

public class DailyShortAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DailyShortAdapter.ViewHolder target;

  @UiThread
  public DailyShortAdapter$ViewHolder_ViewBinding(DailyShortAdapter.ViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw IllegalStateException naming
    // the field, so item_daily_short must contain all seven.
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textDay = Utils.findRequiredViewAsType(source, R.id.text_day, "field 'textDay'", TextView.class);
    target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
    target.ivChance = Utils.findRequiredViewAsType(source, R.id.iv_chance, "field 'ivChance'", ImageView.class);
    target.textChance = Utils.findRequiredViewAsType(source, R.id.text_chance, "field 'textChance'", TextView.class);
    target.textTemp = Utils.findRequiredViewAsType(source, R.id.text_temp, "field 'textTemp'", TextView.class);
    target.textTempUnit = Utils.findRequiredViewAsType(source, R.id.text_temp_unit, "field 'textTempUnit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyShortAdapter.ViewHolder target = this.target;
    // The first call nulls target; any later call sees null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDate = null;
    target.textDay = null;
    target.iconWeather = null;
    target.ivChance = null;
    target.textChance = null;
    target.textTemp = null;
    target.textTempUnit = null;
  }
}
