// Stand-in replacement of the outside weather library: searches places by name on the weather API.
package weather.data.location.search;

import android.content.Context;

import com.bstech.weatherlib.models.LocationModel;

import lib.weather.data.utils.DateFormatter;
import weather.data.location.callback.SearchCallbackManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results (key, source, name, address, coordinates) go on a background thread through
 * SearchCallbackManager, with the query and whether no further search follows.
 */
public class LocationSearch {

    /** Cities whose name starts with the query; not final. */
    public static void search(Context context, String query) {
        find("locations/v1/cities/search", query, false);
    }

    /** Places whose name, area or country contains the query; final. */
    public static void searchFallback(Context context, String query) {
        find("locations/v1/search", query, true);
    }

    private static void find(String path, String query, boolean isFinal) {
        new Thread(() -> {
            List<LocationModel> models = new ArrayList<>();
            try {
                String json = DateFormatter.fetchApi(path + "?q=" + URLEncoder.encode(query, "UTF-8"));
                JSONArray places = new JSONArray(json == null ? "[]" : json);
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    JSONObject position = place.getJSONObject("GeoPosition");
                    LocationModel model = new LocationModel(position.getDouble("Latitude"), position.getDouble("Longitude"));
                    model.setKey(place.getString("Key"));
                    // A place's page listens under its key, as for saved places.
                    model.setSource(model.getKey());
                    String country = place.getJSONObject("Country").getString("LocalizedName");
                    model.name = place.getString("LocalizedName") + ", " + country;
                    model.address = place.getString("LocalizedName") + ", "
                            + place.getJSONObject("AdministrativeArea").getString("LocalizedName") + ", " + country;
                    models.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SearchCallbackManager.getInstance().dispatch(models, query, isFinal);
        }).start();
    }

    public interface OnSearchResultListener {
        void onSearchResult(List<LocationModel> models, String query, boolean isFinal);
    }
}
