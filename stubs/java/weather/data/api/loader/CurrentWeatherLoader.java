// Stand-in replacement of the outside weather library: loads the current conditions.
package weather.data.api.loader;

import android.content.Context;

import com.bstech.weatherlib.models.LocationModel;

import lib.weather.data.utils.DateFormatter;
import weather.data.api.listener.EventBus;
import weather.data.api.listener.WeatherListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentWeatherLoader {

    /**
     * On the loaders' background thread: fetches, caches as &lt;key&gt;_current.json (also home_current.json
     * for index 0) and hands the result to the listener registered under the location key.
     */
    public static void load(Context context, LocationModel location) {
        DateFormatter.LOADER.execute(() -> {
            // A saved place comes without coordinates: they are read from the place by its key.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                try {
                    JSONObject position = new JSONObject(DateFormatter.fetchApi("locations/v1/"
                            + location.getKey() + "?details=false")).getJSONObject("GeoPosition");
                    location.setLatitude(position.getDouble("Latitude"));
                    location.setLongitude(position.getDouble("Longitude"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String json = DateFormatter.fetchAndCache(context, location,
                    "currentconditions/v1/" + location.getKey() + "?details=true", "current");
            WeatherListener listener = EventBus.getInstance().getListener(location.getKey());
            try {
                if (json != null && listener != null)
                    listener.onCurrentWeatherLoaded(DateFormatter.parseCurrent(json), location);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
