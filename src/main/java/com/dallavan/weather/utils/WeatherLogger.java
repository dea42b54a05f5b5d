/*
 * Groups static methods for logging plain or tagged messages and errors, next to a default tag
 * constant and a debug flag constant.
 */
package com.dallavan.weather.utils;

public final class WeatherLogger {
    private static final String TAG = "Weather";
    private static final boolean DEBUG_ENABLED = false;

    public static void logMessage(String message) {
    }

    public static void logMessageWithTag(String tag, String message) {
    }

    public static void logError(String errorMsg) {
    }

    public static void logErrorWithTag(String tag, String errorMsg) {
    }
}
