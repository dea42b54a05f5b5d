// Stand-in replacement of the outside weather library: listeners by key.
package weather.data.api.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One listener per key; the loaders deliver to the listener registered under the location key.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final Map<String, WeatherListener> listeners = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(WeatherListener listener, String key) {
        if (key != null) listeners.put(key, listener);
    }

    public void unregister(String key) {
        if (key != null) listeners.remove(key);
    }

    public WeatherListener getListener(String key) {
        return key == null ? null : listeners.get(key);
    }
}
