/*
 * Reloads weather data after a broadcast, usually device boot, by starting the weather service
 * with a reload action. From Android O a background app must start it as a foreground service;
 * older versions use startService.
 */
package com.dallavan.weather.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.utils.WeatherLogger;

public class BootReceiver extends BroadcastReceiver {
    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        WeatherLogger.logErrorWithTag("xxxxxxxxx", "boot receiver");
        Intent serviceIntent = new Intent(context, WeatherService.class);
        serviceIntent.setAction("action_reload_data");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
