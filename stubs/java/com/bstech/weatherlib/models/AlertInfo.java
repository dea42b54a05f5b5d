// Stand-in replacement of the outside weather library: one day with its details (the daily detail row).
package com.bstech.weatherlib.models;

/**
 * Precipitation in mm, wind speed in km/h, sunrise and sunset in epoch milliseconds.
 */
public class AlertInfo extends DailyForecast {
    public String description;
    public double precipitation;
    public int thunderstormProbability;
    public int cloudCover;
    public String moonPhase;
    public double windSpeed;
    public String windDirection;
    public long sunrise;
    public long sunset;
}
