/*
 * Binds the six views of a HourlyShortAdapter.ViewHolder. The constructor finds each view by id in
 * source and stores it in the holder, and fails with an IllegalStateException if a view is absent
 * or of another type. unbind nulls those fields and the holder reference. A second call throws,
 * since the reference is then already null.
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

public class HourlyShortAdapter$ViewHolder_ViewBinding implements Unbinder {

    private HourlyShortAdapter.ViewHolder target;

    @UiThread
    public HourlyShortAdapter$ViewHolder_ViewBinding(HourlyShortAdapter.ViewHolder target, View source) {
        this.target = target;

        target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
        target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
        target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
        // ivChance and textChance show whichever of the rain or snow chance the adapter picks at
        // bind time.
        target.ivChance = Utils.findRequiredViewAsType(source, R.id.iv_chance, "field 'ivChance'", ImageView.class);
        target.textChance = Utils.findRequiredViewAsType(source, R.id.text_chance, "field 'textChance'", TextView.class);
        target.textTempUnit = Utils.findRequiredViewAsType(source, R.id.text_temp_unit, "field 'textTempUnit'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        HourlyShortAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textTime = null;
        target.textTemperature = null;
        target.iconWeather = null;
        target.ivChance = null;
        target.textChance = null;
        target.textTempUnit = null;
    }
}
