// Stand-in replacement of the outside weather library: loads the detail rows of the details screens.
package weather.data.core.loader;

import android.content.Context;

import com.bstech.weatherlib.models.AirQualityInfo;
import com.bstech.weatherlib.models.LocationModel;

import lib.weather.data.utils.DateFormatter;
import weather.data.api.listener.EventBus;
import weather.data.api.listener.WeatherListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Results go, on a background thread, to the listener registered under the location key.
 */
public class WeatherLoader {

    /** The hours of the next 24 hours, to onAirQualityLoaded. */
    public static void fetchNext24Hours(Context context, LocationModel location, boolean details) {
        loadHours(location, "forecasts/v1/hourly/24hour/" + location.getKey() + "?metric=true&details=" + details,
                null, 0, false);
    }

    /**
     * The coming hours of the day holding epochTime (dayNumber days from today), in that day's
     * zone, to onAirQualityLoaded.
     */
    public static void fetchDay(Context context, LocationModel location, long epochTime, int dayNumber, String timeZoneId) {
        loadHours(location, "forecasts/v1/hourly/" + 24 * (dayNumber + 1) + "hour/" + location.getKey()
                + "?metric=true&details=true", timeZoneId, epochTime, false);
    }

    /** Today's past hours in the location's zone, oldest first, to onAirQualityDetailsLoaded. */
    public static void fetchForecast(Context context, LocationModel location) {
        loadHours(location, "currentconditions/v1/" + location.getKey() + "/historical/24?details=true",
                location.timeZoneId, System.currentTimeMillis(), true);
    }

    /** The days of the daily forecast with their details, to onAlertsLoaded. */
    public static void fetchDailyDetails(Context context, LocationModel location) {
        new Thread(() -> {
            String json = DateFormatter.fetchApi("forecasts/v1/daily/10day/" + location.getKey() + "?metric=true&details=true");
            WeatherListener listener = EventBus.getInstance().getListener(location.getKey());
            try {
                if (json != null && listener != null) listener.onAlertsLoaded(DateFormatter.parseDays(json), location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** With day != 0, keeps only the hours on the date of day in the zone. */
    private static void loadHours(LocationModel location, String path, String timeZoneId, long day, boolean past) {
        new Thread(() -> {
            String json = DateFormatter.fetchApi(path);
            WeatherListener listener = EventBus.getInstance().getListener(location.getKey());
            if (json == null || listener == null) return;
            List<AirQualityInfo> hours = new ArrayList<>();
            try {
                String date = DateFormatter.formatDateTime(timeZoneId, day, "yyyyMMdd");
                for (AirQualityInfo hour : DateFormatter.parseHours(json)) {
                    if (day == 0 || date.equals(DateFormatter.formatDateTime(timeZoneId, hour.time, "yyyyMMdd")))
                        hours.add(hour);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            if (past) {
                Collections.sort(hours, (a, b) -> Long.compare(a.time, b.time));
                listener.onAirQualityDetailsLoaded(hours, location);
            } else {
                listener.onAirQualityLoaded(hours, location);
            }
        }).start();
    }
}
