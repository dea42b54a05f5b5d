/*
 * Lets the user switch four weather warnings on or off and set a threshold for each. onCreateView
 * calls setupWarning once per row with that row's preference keys, default, range and unit.
 * setupWarning loads the stored values into a switch and a SeekBar and writes every change
 * straight back through AppPreferences. The callback from newInstance is held in a field rather
 * than in arguments and is run from onDestroyView, so the caller can react once the user leaves.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.dallavan.weather.utils.AppPreferences;
import com.ziojean.weather.forecast.channel.rada.R;

/**
 * "Prepare your day" settings: a switch and a threshold for each warning (umbrella by rain
 * chance, coat, low and high temperature in degrees Celsius). Every change is stored at once; the
 * callback runs when the screen is left.
 */
public class FeatureSettingFragment extends BaseFragment {
    /**
     * Held only in memory; a fragment created without newInstance has no callback, which the null
     * check in onDestroyView allows.
     */
    private Runnable callback;
    private AppPreferences prefs;

    public static FeatureSettingFragment newInstance(Runnable callback) {
        FeatureSettingFragment fragment = new FeatureSettingFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_setting, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> navigateBack());
        prefs = AppPreferences.getInstance();
        // Defaults and keys as WeatherFragment and WeatherNotifier read them.
        setupWarning(view.findViewById(R.id.warning_umbrella), R.string.msg_need_umbrella,
                "enable_umbrella", "value_umbrella", 50, 0, 100, "%");
        setupWarning(view.findViewById(R.id.warning_coat), R.string.msg_need_coat,
                "enable_coat", "value_coat_temp", 16, -20, 30, "°C");
        setupWarning(view.findViewById(R.id.warning_low_temp), R.string.msg_low_temperature,
                "enable_low_temp", "value_low_temp", 0, -40, 15, "°C");
        setupWarning(view.findViewById(R.id.warning_high_temp), R.string.msg_high_temperature,
                "enable_high_temp", "value_high_temp", 35, 20, 50, "°C");
        return view;
    }

    /**
     * Binds one warning row: its switch to enableKey and its slider, from min to max, to valueKey.
     */
    private void setupWarning(View row, int labelRes, String enableKey, String valueKey,
                              int defValue, int min, int max, String unit) {
        SwitchCompat switchEnable = row.findViewById(R.id.switch_feature);
        switchEnable.setText(labelRes);
        // A warning whose key has never been written starts switched on.
        switchEnable.setChecked(prefs.getBoolean(enableKey, true));
        switchEnable.setOnCheckedChangeListener((button, isChecked) -> prefs.putBoolean(enableKey, isChecked));

        TextView textValue = row.findViewById(R.id.text_value);
        SeekBar seekValue = row.findViewById(R.id.seek_value);
        int value = prefs.getInt(valueKey, defValue);
        textValue.setText(value + unit);
        // SeekBar progress starts at zero, so the slider works on an offset with progress = value
        // - min and max = max - min. For the coat row, min -20 and max 30 give a 0..50 bar, and a
        // stored 16 sits at progress 36.
        seekValue.setMax(max - min);
        seekValue.setProgress(value - min);
        seekValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reverses the offset, so progress 36 with min -20 stores 16. fromUser is not
                // checked, so any progress change is stored.
                prefs.putInt(valueKey, progress + min);
                // Left-to-right evaluation adds the two ints before appending the unit, giving
                // "16°C" rather than "36-20°C".
                textValue.setText(progress + min + unit);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (callback != null) {
            // Runs on every view teardown, not only on back navigation.
            callback.run();
        }
        super.onDestroyView();
    }
}
