/*
 * Lets the user choose units through six ToggleSwitch rows. Four two-way switches go through
 * setupBoolean, which maps a boolean preference to a position, while the speed and pressure
 * switches store the selected position directly as an int. Every change writes its preference
 * through AppPreferences and then calls report, which runs the callback from newInstance if there
 * is one.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

import java.util.Arrays;

/**
 * Unit settings: the six unit choices of the first-run screen, stored under the same keys and
 * positions. Each change is stored at once and reported to the callback.
 */
public class UnitSettingFragment extends BaseFragment {
    private Runnable callback;
    private AppPreferences prefs;

    public static UnitSettingFragment newInstance(Runnable callback) {
        UnitSettingFragment fragment = new UnitSettingFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit_setting, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack());
        prefs = AppPreferences.getInstance();

        ToggleSwitch switchSpeed = view.findViewById(R.id.switch_speed);
        // Label order defines the stored int: position 2 is "km/h", the speed_unit default read
        // below.
        switchSpeed.setLabels(Arrays.asList("kph", "mph", "km/h", "m/s", "knots", "ft/s"));
        ToggleSwitch switchPressure = view.findViewById(R.id.switch_pressure);
        // Position 0, "mBar", is the pressure_unit default read below.
        switchPressure.setLabels(Arrays.asList("mBar", "inHg", "psi", "bar", "mmHg"));

        setupBoolean(view.findViewById(R.id.switch_temperature), "is_celsius_unit", 0);
        setupBoolean(view.findViewById(R.id.switch_time_format), "is_24h_format", 1);
        setupBoolean(view.findViewById(R.id.switch_distance), "is_km_unit", 0);
        setupBoolean(view.findViewById(R.id.switch_precipitation), "is_mm_unit", 0);
        // The stored position is restored before the listener is attached, and
        // setCheckedTogglePosition does not call the listener, so restoring writes nothing.
        switchSpeed.setCheckedTogglePosition(prefs.getInt("speed_unit", 2));
        switchSpeed.setOnToggleSwitchChangeListener((position, isChecked) -> {
            prefs.putInt("speed_unit", position);
            report();
        });
        switchPressure.setCheckedTogglePosition(prefs.getInt("pressure_unit", 0));
        switchPressure.setOnToggleSwitchChangeListener((position, isChecked) -> {
            prefs.putInt("pressure_unit", position);
            report();
        });
        return view;
    }

    /**
     * The callback is null when the fragment was not built through newInstance.
     */
    private void report() {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Binds a two-way switch to a boolean preference that is true at truePosition.
     */
    private void setupBoolean(ToggleSwitch toggleSwitch, String key, int truePosition) {
        // A missing key reads as false, which selects the other position. The time-format switch
        // (truePosition 1) then shows position 0, while the temperature switch (truePosition 0)
        // shows position 1.
        toggleSwitch.setCheckedTogglePosition(prefs.getBoolean(key, false) ? truePosition : 1 - truePosition);
        toggleSwitch.setOnToggleSwitchChangeListener((position, isChecked) -> {
            // Only the position equal to truePosition stores true; any other position stores
            // false.
            prefs.putBoolean(key, position == truePosition);
            report();
        });
    }
}
