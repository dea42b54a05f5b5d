// Stand-in replacement of the outside weather library: loads the daily forecast of the next 10 days.
package weather.data.api.loader;

import android.content.Context;

import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.LocationModel;

import lib.weather.data.utils.DateFormatter;
import weather.data.api.listener.EventBus;
import weather.data.api.listener.WeatherListener;

import java.util.ArrayList;

import org.json.JSONException;

public class DailyForecastLoader {

    /**
     * As CurrentWeatherLoader, cached as &lt;key&gt;_daily.json; details is passed on to the API.
     */
    public static void load(Context context, LocationModel location, boolean details) {
        DateFormatter.LOADER.execute(() -> {
            String json = DateFormatter.fetchAndCache(context, location,
                    "forecasts/v1/daily/10day/" + location.getKey() + "?metric=true&details=" + details, "daily");
            WeatherListener listener = EventBus.getInstance().getListener(location.getKey());
            try {
                if (json != null && listener != null)
                    listener.onDailyForecastLoaded(new ArrayList<DailyForecast>(DateFormatter.parseDays(json)), location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
