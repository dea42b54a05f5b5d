// Stand-in replacement of the outside weather library: one forecast hour.
package com.bstech.weatherlib.models;

/**
 * Temperatures in degrees Celsius; time in epoch milliseconds, dateTime as the API's local ISO
 * date time with offset.
 */
public class HourlyForecast {
    public long time;
    public String dateTime;
    public int iconCode;
    public double temperature;
    public int rainProbability;
    public int snowProbability;
}
