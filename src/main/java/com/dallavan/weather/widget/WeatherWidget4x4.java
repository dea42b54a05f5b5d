/*
 * BaseWidget draws only the current weather into the weather_widget4x4 layout.
 */
package com.dallavan.weather.widget;

import com.ziojean.weather.forecast.channel.rada.R;

public class WeatherWidget4x4 extends BaseWidget {
    @Override
    protected int getLayoutId() {
        return R.layout.weather_widget4x4;
    }
}
