/*
 * Adds up to five hourly forecast rows under BaseWidget's current weather. onUpdate calls
 * bindExtras after the shared views are bound, so hiding the clock here overrides the time
 * BaseWidget set; each row is then filled from the cached hourly list in its order.
 */
package com.dallavan.weather.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.bstech.weatherlib.models.HourlyForecast;
import com.dallavan.weather.utils.AppUtils;
import com.ziojean.weather.forecast.channel.rada.R;
import lib.weather.data.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The current weather and the first five hours of home_hourly.json.
 */
public class WeatherWidgetHourly extends BaseWidget {
    /**
     * Each row holds the hour label, icon and temperature view ids, in the order bindHourItem
     * takes them.
     */
    private static final int[][] ROWS = {
            {R.id.text_hourly_1, R.id.icon_hourly_1, R.id.text_temp_hourly_1},
            {R.id.text_hourly_2, R.id.icon_hourly_2, R.id.text_temp_hourly_2},
            {R.id.text_hourly_3, R.id.icon_hourly_3, R.id.text_temp_hourly_3},
            {R.id.text_hourly_4, R.id.icon_hourly_4, R.id.text_temp_hourly_4},
            {R.id.text_hourly_5, R.id.icon_hourly_5, R.id.text_temp_hourly_5}
    };

    @Override
    protected int getLayoutId() {
        return R.layout.weather_widget_hourly;
    }

    @Override
    protected void bindExtras(Context context, RemoteViews views) {
        // Not redrawn on the minute tick, so no clock.
        views.setViewVisibility(R.id.text_time, View.GONE);
        // Hour labels follow the app's clock setting: "HH:mm" gives 19:00, "h:mm a" gives 7:00 PM.
        SimpleDateFormat df = new SimpleDateFormat(AppUtils.getTimePattern(), Locale.getDefault());
        List<HourlyForecast> forecasts = DateFormatter.loadHourlyForecasts(context);
        // A null list, or fewer than five hours, leaves the other rows as the layout draws them.
        for (int i = 0; forecasts != null && i < forecasts.size() && i < ROWS.length; i++) {
            WeatherNotificationHourly.bindHourItem(context, views, forecasts.get(i), df,
                    ROWS[i][0], ROWS[i][1], ROWS[i][2]);
        }
    }
}
