package com.dallavan.weather.utils;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * Turns the API's metric values (Celsius, km/h, mb, km, mm) into the units chosen in the
 * preferences. Unit indexes follow the labels of SetupUnitValueFragment.
 */
public class UnitFormatter {
    private static final String[] SPEED_UNITS = {"kph", "mph", "km/h", "m/s", "knots", "ft/s"};
    /** Multipliers from km/h, by speed_unit. */
    private static final double[] SPEED_FACTORS = {1, 0.621371, 1, 1 / 3.6, 0.539957, 0.911344};
    private static final String[] PRESSURE_UNITS = {"mBar", "inHg", "psi", "bar", "mmHg"};
    /** Multipliers from millibar, by pressure_unit. */
    private static final double[] PRESSURE_FACTORS = {1, 0.0295300, 0.0145038, 0.001, 0.750062};

    private static boolean isCelsius() {
        return AppPreferences.getInstance().getBoolean("is_celsius_unit", false);
    }

    private static String format(double value, String unit) {
        return new DecimalFormat("#.##").format(value) + " " + unit;
    }

    /** A Celsius value in the chosen temperature unit, rounded; -999 (no value) stays -999. */
    public static int convertTemperature(double celsius) {
        if (celsius == -999) return -999;
        return (int) Math.round(isCelsius() ? celsius : celsius * 9 / 5 + 32);
    }

    public static int formatTemperature(double celsius) {
        return convertTemperature(celsius);
    }

    public static String getTemperatureUnit(Context context) {
        return isCelsius() ? "°C" : "°F";
    }

    public static String formatWindSpeed(double kmh) {
        int unit = AppPreferences.getInstance().getInt("speed_unit", 2);
        return format(kmh * SPEED_FACTORS[unit], SPEED_UNITS[unit]);
    }

    public static String formatPressure(double mb) {
        int unit = AppPreferences.getInstance().getInt("pressure_unit", 0);
        return format(mb * PRESSURE_FACTORS[unit], PRESSURE_UNITS[unit]);
    }

    public static String formatVisibility(double km) {
        return AppPreferences.getInstance().getBoolean("is_km_unit", false)
                ? format(km, "km") : format(km * 0.621371, "mi");
    }

    public static String formatPrecipitation(double mm) {
        return AppPreferences.getInstance().getBoolean("is_mm_unit", false)
                ? format(mm, "mm") : format(mm * 0.0393701, "in");
    }
}
