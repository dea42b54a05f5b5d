// Stand-in replacement of the outside weather library: loads the hourly forecast of the next 24 hours.
package weather.data.api.loader;

import android.content.Context;

import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;

import lib.weather.data.utils.DateFormatter;
import weather.data.api.listener.EventBus;
import weather.data.api.listener.WeatherListener;

import java.util.ArrayList;

import org.json.JSONException;

public class HourlyForecastLoader {

    /**
     * As CurrentWeatherLoader, cached as &lt;key&gt;_hourly.json; details is passed on to the API.
     */
    public static void load(Context context, LocationModel location, boolean details) {
        DateFormatter.LOADER.execute(() -> {
            String json = DateFormatter.fetchAndCache(context, location,
                    "forecasts/v1/hourly/24hour/" + location.getKey() + "?metric=true&details=" + details, "hourly");
            WeatherListener listener = EventBus.getInstance().getListener(location.getKey());
            try {
                if (json != null && listener != null)
                    listener.onHourlyForecastLoaded(new ArrayList<HourlyForecast>(DateFormatter.parseHours(json)), location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
