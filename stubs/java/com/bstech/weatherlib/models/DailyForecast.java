// Stand-in replacement of the outside weather library: one forecast day.
package com.bstech.weatherlib.models;

/**
 * Temperatures in degrees Celsius; time in epoch milliseconds (07:00 local), dateTime as the API's
 * local ISO date time with offset.
 */
public class DailyForecast {
    public long time;
    public String dateTime;
    public int iconCode;
    public double minTemp;
    public double maxTemp;
    public int rainProbability;
    public int snowProbability;
}
