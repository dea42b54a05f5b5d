/*
 * Binds one hour column of a RemoteViews from an HourlyForecast; the caller supplies that column's
 * view ids and the format for its label.
 */
package com.dallavan.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.bstech.weatherlib.models.HourlyForecast;
import com.dallavan.weather.utils.UnitFormatter;
import com.ziojean.weather.forecast.channel.rada.R;
import lib.weather.data.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One hour column of the hourly notification and widget: hour, icon, temperature.
 */
public class WeatherNotificationHourly {
    public static void bindHourItem(Context context, RemoteViews views, HourlyForecast forecast,
                                    SimpleDateFormat df, int textId, int iconId, int tempId) {
        // forecast.time is read as epoch milliseconds; the caller's pattern, such as "h:mm a",
        // makes the label.
        views.setTextViewText(textId, df.format(new Date(forecast.time)));
        views.setImageViewResource(iconId, DateFormatter.getWeatherIconRes(context, forecast.iconCode, false));
        // convertTemperature rounds in the chosen unit: 21.6 °C shows as 22, or as 71 in
        // Fahrenheit (21.6 * 9 / 5 + 32 = 70.88).
        views.setTextViewText(tempId, UnitFormatter.convertTemperature(forecast.temperature)
                + context.getString(R.string._do));
    }
}
