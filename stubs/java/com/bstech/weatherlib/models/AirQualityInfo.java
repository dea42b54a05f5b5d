// Stand-in replacement of the outside weather library: one hour with its details (the hourly detail row).
package com.bstech.weatherlib.models;

/**
 * Precipitation in mm, visibility in km, wind speed in km/h, dew point in degrees Celsius.
 */
public class AirQualityInfo extends HourlyForecast {
    public String weatherText;
    public double precipitation;
    public int humidity;
    public double dewPoint;
    public double visibility;
    public double windSpeed;
    public String windDirection;
    public int uvIndex;
    public int cloudCover;
}
