/*
 * Binds one day column of a RemoteViews from a DailyForecast; the caller supplies that column's
 * view ids and the format for its label.
 */
package com.dallavan.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.bstech.weatherlib.models.DailyForecast;
import com.dallavan.weather.utils.UnitFormatter;
import com.ziojean.weather.forecast.channel.rada.R;
import lib.weather.data.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One day column of the daily notification and widget: day, icon, min ~ max.
 */
public class WeatherNotificationDaily {
    public static void bindDayItem(Context context, RemoteViews views, DailyForecast forecast,
                                   SimpleDateFormat df, int textId, int iconId, int tempId) {
        views.setTextViewText(textId, df.format(new Date(forecast.time)));
        views.setImageViewResource(iconId, DateFormatter.getWeatherIconRes(context, forecast.iconCode, false));
        // Both ends pass through convertTemperature, and R.string._do follows only the max: with
        // Fahrenheit chosen, 10 and 20 °C give "50 ~ 68" then that text.
        views.setTextViewText(tempId, UnitFormatter.convertTemperature(forecast.minTemp) + " ~ "
                + UnitFormatter.convertTemperature(forecast.maxTemp) + context.getString(R.string._do));
    }
}
