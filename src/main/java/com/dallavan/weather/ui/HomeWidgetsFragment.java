/*
 * Shows a two-column grid of widget choices and, when one is picked, either asks the launcher to
 * pin the matching widget provider or opens the widget guide. WidgetAdapter calls back into
 * onWidgetSelected with the tapped position, which indexes widgetClasses directly.
 */
package com.dallavan.weather.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.weather.ui.adapters.WidgetAdapter;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.ziojean.weather.forecast.channel.rada.R;

public class HomeWidgetsFragment extends BaseFragment implements WidgetAdapter.OnWidgetSelectListener {

    /**
     * Provider classes looked up by grid position; a position outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException in onWidgetSelected.
     */
    private Class<?>[] widgetClasses = {
            WeatherWidget4x1.class,
            WeatherWidget4x2.class,
            WeatherWidgetHourly.class,
            WeatherWidgetDaily.class,
            WeatherWidget4x4.class
            , WeatherWidgetBg2.class,
            WeatherWidgetBg1.class
    };


    @Override
    public void onWidgetSelected(int position) {
        // In-app pinning needs API 26 or higher and a launcher that supports it; if either check
        // fails, the guide fragment is shown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                AppWidgetManager.getInstance(getContext()).isRequestPinAppWidgetSupported()) {

            // Example: position 2 builds a component for WeatherWidgetHourly in this app's
            // package.
            ComponentName provider = new ComponentName(requireActivity(), widgetClasses[position]);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
            // An empty options Bundle and no success callback are passed, so this code gets no
            // signal on whether the user accepted the pin.
            appWidgetManager.requestPinAppWidget(provider, new Bundle(), null);
        } else {
            // The guide is added over layout_main and put on the back stack, which is what
            // GuideFragment.navigateBack pops; the cast assumes the host activity is MainActivity.
            requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_main, new GuideFragment()).addToBackStack(null).commit();
            ((MainActivity) requireActivity()).showExitAd();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widgets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WidgetAdapter widgetAdapter = new WidgetAdapter(getActivity(), this);

        RecyclerView recyclerView = view.findViewById(R.id.rv_widgets);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(widgetAdapter);
    }
}
