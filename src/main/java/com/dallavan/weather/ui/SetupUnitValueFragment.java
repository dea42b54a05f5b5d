/*
 * Collects the user's preferred units during setup through six toggle switches. onCreateView binds
 * the switches, takes the shared AppPreferences and calls setupSwitches. That method sets the
 * speed and pressure labels, moves every switch to the stored choice and then saves each later
 * change straight away. The next button records that unit setup is done and notifies the listener
 * from newInstance; apart from that flag, nothing is saved there.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.weather.ui.views.toggleswitch.BaseToggleSwitch;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import java.util.ArrayList;

public class SetupUnitValueFragment extends Fragment {
    @BindView(R.id.switch_temperature)
    ToggleSwitch switchTemperature;
    @BindView(R.id.switch_time_format)
    ToggleSwitch switchTimeFormat;
    @BindView(R.id.switch_distance)
    ToggleSwitch switchDistance;
    @BindView(R.id.switch_speed)
    ToggleSwitch switchSpeed;
    @BindView(R.id.switch_pressure)
    ToggleSwitch switchPressure;
    @BindView(R.id.switch_precipitation)
    ToggleSwitch switchPrecipitation;
    /**
     * Set only by newInstance and not saved in the arguments, so a re-created fragment has no
     * listener and onNext then only writes the flag.
     */
    private OnSetupCompleteListener listener;
    private AppPreferences preferences;

    private void setupSwitches(View view) {
        // The order of these labels is the stored value: speed_unit holds the selected position,
        // so 0 is "kph" and 4 is "knots". Reordering them changes the meaning of saved settings.
        ArrayList<String> labelsSpeed = new ArrayList<>();
        labelsSpeed.add("kph");
        labelsSpeed.add("mph");
        labelsSpeed.add("km/h");
        labelsSpeed.add("m/s");
        labelsSpeed.add("knots");
        labelsSpeed.add("ft/s");
        switchSpeed.setLabels(labelsSpeed);
        // The same rule holds for pressure_unit: 0 is "mBar", 1 is "inHg", up to 4 for "mmHg".
        ArrayList<String> labelsPressure = new ArrayList<>();
        labelsPressure.add("mBar");
        labelsPressure.add("inHg");
        labelsPressure.add("psi");
        labelsPressure.add("bar");
        labelsPressure.add("mmHg");
        switchPressure.setLabels(labelsPressure);

        // Boolean settings map to positions in opposite directions: true means position 0 for
        // temperature, distance and precipitation but position 1 for time format. With no saved
        // value, temperature starts at position 1.
        switchTemperature.setCheckedTogglePosition(preferences.getBoolean("is_celsius_unit", false) ? 0 : 1);
        switchTimeFormat.setCheckedTogglePosition(preferences.getBoolean("is_24h_format", false) ? 1 : 0);
        switchDistance.setCheckedTogglePosition(preferences.getBoolean("is_km_unit", false) ? 0 : 1);
        // When nothing is saved, speed starts at position 2, "km/h", and pressure at position 0,
        // "mBar".
        switchSpeed.setCheckedTogglePosition(preferences.getInt("speed_unit", 2));
        switchPressure.setCheckedTogglePosition(preferences.getInt("pressure_unit", 0));
        switchPrecipitation.setCheckedTogglePosition(preferences.getBoolean("is_mm_unit", false) ? 0 : 1);

        // Listeners are attached only after the initial positions are set, so restoring the saved
        // state does not write it back.
        switchTemperature.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean value) {
                preferences.putBoolean("is_celsius_unit", position == 0);
            }
        });
        switchTimeFormat.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean value) {
                // Position 1 stores true, matching the read above, where true selects position 1.
                preferences.putBoolean("is_24h_format", position == 1);
            }
        });
        switchDistance.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean value) {
                preferences.putBoolean("is_km_unit", position == 0);
            }
        });
        switchSpeed.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean value) {
                preferences.putInt("speed_unit", position);
            }
        });
        switchPressure.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean value) {
                preferences.putInt("pressure_unit", position);
            }
        });
        switchPrecipitation.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean value) {
                preferences.putBoolean("is_mm_unit", position == 0);
            }
        });
    }

    public static SetupUnitValueFragment newInstance(OnSetupCompleteListener listener) {
        SetupUnitValueFragment fragment = new SetupUnitValueFragment();
        fragment.listener = listener;
        return fragment;
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_unit_value, container, false);
        ButterKnife.bind(this, view);
        preferences = AppPreferences.getInstance();
        setupSwitches(view);
        return view;
    }

    @OnClick(R.id.btn_next)
    public void onNext() {
        // Writes false under setup_unit_value before the callback, so the flag is stored even when
        // no listener is set.
        preferences.putBoolean("setup_unit_value", false);
        if (listener != null) {
            listener.onSetupComplete();
        }
    }

    public interface OnSetupCompleteListener {
        void onSetupComplete();
    }
}
