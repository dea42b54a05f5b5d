// Stand-in replacement of the outside weather library: receiver of loaded weather.
package weather.data.api.listener;

import com.bstech.weatherlib.models.AirQualityInfo;
import com.bstech.weatherlib.models.AlertInfo;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;

import java.util.List;

/**
 * Called on a background thread with the location the load was started for.
 */
public interface WeatherListener {
    void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel location);

    void onHourlyForecastLoaded(List<HourlyForecast> hourlyForecasts, LocationModel location);

    void onDailyForecastLoaded(List<DailyForecast> dailyForecasts, LocationModel location);

    /** Hourly detail rows: the next 24 hours or the hours of one day. */
    void onAirQualityLoaded(List<AirQualityInfo> hours, LocationModel location);

    /** Hourly detail rows of today before the current hour, oldest first. */
    void onAirQualityDetailsLoaded(List<AirQualityInfo> hours, LocationModel location);

    /** Daily detail rows. */
    void onAlertsLoaded(List<AlertInfo> days, LocationModel location);
}
