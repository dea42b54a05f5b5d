/*
 * Keeps a warning alarm repeating by scheduling one exact alarm at a time. scheduleAlarm starts
 * from the user's warning hour, steps it by the repeat interval until it lies in the future,
 * stores that hour and registers a broadcast back to this receiver. When it fires, onReceive
 * starts the weather service to post a warning if notifications are on, then schedules the next
 * alarm from the stored hour plus the interval. The stored hour is also the PendingIntent request
 * code, so cancelling needs that same hour.
 */
package com.dallavan.weather.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.utils.AppPreferences;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.WeatherLogger;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String TIME_OF_DAY_KEY = "time_of_day";
    private static final String REPEAT_HOUR_KEY = "repeat_hour";

    public static void cancelAlarm(Context context, int timeOfDay, int repeatHours) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the request code comes from the stored warning hour (default 7)
            // instead of the argument.
            timeOfDay = AppPreferences.getInstance().getInt("warning_time_of_day", 7);
        }
        alarmManager.cancel(PendingIntent.getBroadcast(context, timeOfDay, intent, 0));
    }

    public static void scheduleAlarm(Context context, int warningTimeOfDay) {
        Intent intent = new Intent(context, AlarmReceiver.class);

        int warningTimeRepeat = AppPreferences.getInstance().getInt("warning_time_repeat", 24);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // hours past midnight roll over to the next day
        if(warningTimeOfDay >= 24) {
            // E.g. onReceive passing 7 + 24 = 31 gives 7:00 tomorrow.
            warningTimeOfDay -= 24;
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, warningTimeOfDay);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // step forward by the repeat interval until the alarm lies in the future
        long alarmTime = cal.getTimeInMillis();
        // E.g. warning hour 7, a 6-hour repeat and the time now 10:30: 7:00 has passed, so it
        // steps to 13:00.
        while (alarmTime < System.currentTimeMillis()) {
            alarmTime += warningTimeRepeat * 60 * 60 * 1000;
        }

        cal.setTimeInMillis(alarmTime);
        int alarmHour = cal.get(Calendar.HOUR_OF_DAY);
        WeatherLogger.logErrorWithTag("xxxxxxxx", alarmHour + " - " + warningTimeRepeat);
        AppPreferences.getInstance().putInt("alarm_time_of_day", alarmHour);
        // Using the hour as request code gives each hour its own PendingIntent.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmHour, intent, 0);

        // From KitKat on, plain set may be deferred and batched, so setExact keeps the alarm on
        // time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The next alarm is scheduled whether or not notifications are on, so the chain continues.
        if(AppUtils.isNotificationEnabled()) {
            Intent mainIntent = new Intent(context, WeatherService.class);
            mainIntent.setAction("action_notify_warning");
            // From API 26 a background app may only start a service in the foreground.
            ContextCompat.startForegroundService(context, mainIntent);
        }

        AppPreferences appPreferences = AppPreferences.getInstance();
        scheduleAlarm(context, appPreferences.getInt("alarm_time_of_day", 7) + appPreferences.getInt("warning_time_repeat", 24));
    }
}
