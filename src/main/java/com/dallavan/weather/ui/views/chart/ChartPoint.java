package com.dallavan.weather.ui.views.chart;

/**
 * One day column of DailyChart: its position, the max and min temperatures in display units
 * and the weather icon code.
 */
public class ChartPoint {
    public final int x;
    public final int maxTemp;
    public final int minTemp;
    public final int iconCode;

    public ChartPoint(int x, int maxTemp, int minTemp, int iconCode) {
        this.x = x;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
        this.iconCode = iconCode;
    }
}
