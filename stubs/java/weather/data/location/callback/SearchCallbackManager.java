// Stand-in replacement of the outside weather library: hands search results to the registered listeners.
package weather.data.location.callback;

import com.bstech.weatherlib.models.LocationModel;

import weather.data.location.search.LocationSearch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchCallbackManager {
    private static final SearchCallbackManager INSTANCE = new SearchCallbackManager();
    private final List<LocationSearch.OnSearchResultListener> listeners = new CopyOnWriteArrayList<>();

    public static SearchCallbackManager getInstance() {
        return INSTANCE;
    }

    public void register(LocationSearch.OnSearchResultListener listener) {
        listeners.add(listener);
    }

    public void unregisterAll() {
        listeners.clear();
    }

    public void dispatch(List<LocationModel> models, String query, boolean isFinal) {
        for (LocationSearch.OnSearchResultListener listener : listeners) listener.onSearchResult(models, query, isFinal);
    }
}
