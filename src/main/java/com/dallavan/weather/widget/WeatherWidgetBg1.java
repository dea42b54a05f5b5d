package com.dallavan.weather.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.ziojean.weather.forecast.channel.rada.R;

/**
 * Shows the wallpaper chosen in the app behind the weather.
 */
public class WeatherWidgetBg1 extends BaseWidget {
    @Override
    protected int getLayoutId() {
        return R.layout.weather_widget_bg_1;
    }

    @Override
    protected void bindExtras(Context context, RemoteViews views) {
        bindWallpaper(context, views);
    }
}
