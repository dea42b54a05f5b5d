// Stand-in replacement of the outside weather library: the current conditions.
package com.bstech.weatherlib.models;

/**
 * The current hour with its details, the pressure in mbar and the range of the past 24 hours.
 */
public class CurrentWeather extends AirQualityInfo {
    public double pressure;
    public double minTemperature;
    public double maxTemperature;
}
