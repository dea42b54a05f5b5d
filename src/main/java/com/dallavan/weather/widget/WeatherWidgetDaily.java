/*
 * Adds up to five daily forecast rows under BaseWidget's current weather. onUpdate calls
 * bindExtras after the shared views are bound, so hiding the clock here overrides the time
 * BaseWidget set; each row is then filled from the cached daily list in its order.
 */
package com.dallavan.weather.widget;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.bstech.weatherlib.models.DailyForecast;
import com.ziojean.weather.forecast.channel.rada.R;
import lib.weather.data.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The current weather and the first five days of home_daily.json.
 */
public class WeatherWidgetDaily extends BaseWidget {
    /**
     * Each row holds the day label, icon and min ~ max view ids, in the order bindDayItem takes
     * them.
     */
    private static final int[][] ROWS = {
            {R.id.text_daily_1, R.id.icon_daily_1, R.id.text_temp_daily_1},
            {R.id.text_daily_2, R.id.icon_daily_2, R.id.text_temp_daily_2},
            {R.id.text_daily_3, R.id.icon_daily_3, R.id.text_temp_daily_3},
            {R.id.text_daily_4, R.id.icon_daily_4, R.id.text_temp_daily_4},
            {R.id.text_daily_5, R.id.icon_daily_5, R.id.text_temp_daily_5}
    };

    @Override
    protected int getLayoutId() {
        return R.layout.weather_widget_daily;
    }

    @Override
    protected void bindExtras(Context context, RemoteViews views) {
        // Not redrawn on the minute tick, so no clock.
        views.setViewVisibility(R.id.text_time, View.GONE);
        SimpleDateFormat df = new SimpleDateFormat("EEE", Locale.getDefault());
        List<DailyForecast> forecasts = DateFormatter.loadDailyForecasts(context);
        // Stops at the shorter of the list and the five rows; a null list, or fewer than five
        // days, leaves the other rows as the layout draws them.
        for (int i = 0; forecasts != null && i < forecasts.size() && i < ROWS.length; i++) {
            WeatherNotificationDaily.bindDayItem(context, views, forecasts.get(i), df,
                    ROWS[i][0], ROWS[i][1], ROWS[i][2]);
        }
    }
}
