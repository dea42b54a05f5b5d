// Stand-in replacement of the outside weather library: finds the weather API's location key for coordinates.
package weather.data.api.loader;

import android.content.Context;
import android.text.TextUtils;

import com.bstech.weatherlib.models.LocationModel;

import lib.weather.data.utils.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationKeyFetcher {

    /**
     * On a background thread, sets the key of the place at the location's coordinates (and its
     * name when it has none) and hands the same model to onSuccess; onFailure when no place is found.
     */
    public static void fetch(Context context, LocationModel location, Callback callback) {
        new Thread(() -> {
            String json = DateFormatter.fetchApi("locations/v1/cities/geoposition/search?q="
                    + location.getLatitude() + "," + location.getLongitude());
            try {
                if (json != null) {
                    JSONObject place = new JSONObject(json);
                    location.setKey(place.getString("Key"));
                    if (TextUtils.isEmpty(location.name)) location.name = place.getString("LocalizedName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null && location.getKey() != null) callback.onSuccess(location);
            else callback.onFailure();
        }).start();
    }

    public interface Callback {
        void onFailure();

        void onSuccess(LocationModel locationModel);
    }
}
