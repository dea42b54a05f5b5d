/*
 * Binds the six unit switches of SetupUnitValueFragment and routes taps on the next button to
 * onNext through a debouncing listener. unbind may run only once; it clears the switch fields and
 * detaches that listener, after which the fragment must not use the switches.
 */
package com.dallavan.weather.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.ziojean.weather.forecast.channel.rada.R;

public class SetupUnitValueFragment_ViewBinding implements Unbinder {
    private SetupUnitValueFragment target;
    /**
     * Kept only so unbind can remove the listener from the next button.
     */
    private View nextButtonView;

    @UiThread
    public SetupUnitValueFragment_ViewBinding(SetupUnitValueFragment target, View source) {
        this.target = target;

        // A missing id or a wrong view type makes the lookup throw with the quoted field name, so
        // the bind fails.
        target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switch_temperature, "field 'switchTemperature'", ToggleSwitch.class);
        target.switchTimeFormat = Utils.findRequiredViewAsType(source, R.id.switch_time_format, "field 'switchTimeFormat'", ToggleSwitch.class);
        target.switchDistance = Utils.findRequiredViewAsType(source, R.id.switch_distance, "field 'switchDistance'", ToggleSwitch.class);
        target.switchSpeed = Utils.findRequiredViewAsType(source, R.id.switch_speed, "field 'switchSpeed'", ToggleSwitch.class);
        target.switchPressure = Utils.findRequiredViewAsType(source, R.id.switch_pressure, "field 'switchPressure'", ToggleSwitch.class);
        target.switchPrecipitation = Utils.findRequiredViewAsType(source, R.id.switch_precipitation, "field 'switchPrecipitation'", ToggleSwitch.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNext'");
        nextButtonView = view;
        // The debouncing listener drops a second click that comes before the first has been
        // dispatched, so a fast double tap calls onNext once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNext();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SetupUnitValueFragment target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.switchTemperature = null;
        target.switchTimeFormat = null;
        target.switchDistance = null;
        target.switchSpeed = null;
        target.switchPressure = null;
        target.switchPrecipitation = null;

        // The listener is removed before the reference is dropped, so the button no longer calls
        // into the fragment.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}
