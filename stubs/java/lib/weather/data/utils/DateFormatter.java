// Stand-in replacement of the outside weather library: fetching, caching, parsing and formatting helpers.
package lib.weather.data.utils;

import android.content.Context;

import com.bstech.weatherlib.models.AirQualityInfo;
import com.bstech.weatherlib.models.AlertInfo;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.ziojean.weather.forecast.channel.rada.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weather API answers metric values as {"Metric": {"Value": v}} and times as epoch seconds
 * beside a local ISO date time with offset; the models hold epoch milliseconds.
 */
public class DateFormatter {
    private static final String API_HOST = "http://dataservice.accuweather.com/";
    private static final String API_KEY = "YOUR_API_KEY";

    /** The loaders' one background thread: their results reach the listeners one after another. */
    public static final ExecutorService LOADER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * GETs the URL and returns the body, or null when the request fails. When the "api_host"
     * preference is set (e.g. "http://127.0.0.1:8123"), it replaces the URL's scheme, host and port.
     */
    public static String fetchUrl(String url) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            String host = app == null ? null : app.getSharedPreferences(app.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE).getString("api_host", null);
            URL requestUrl = new URL(url);
            if (host != null && !host.isEmpty()) requestUrl = new URL(host.replaceAll("/+$", "") + requestUrl.getFile());
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? read(connection.getInputStream()) : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** GETs a path (with its query) of the weather API. */
    public static String fetchApi(String path) {
        return fetchUrl(API_HOST + path + "&apikey=" + API_KEY);
    }

    /**
     * GETs a path of the weather API and caches the answer as &lt;key&gt;_&lt;name&gt;.json, and
     * for the home location (index 0) also as home_&lt;name&gt;.json.
     */
    public static String fetchAndCache(Context context, LocationModel location, String path, String name) {
        String json = fetchApi(path);
        if (json != null) {
            writeFile(new File(getDataDir(context), location.getKey() + "_" + name + ".json"), json);
            if (location.getIndex() == 0) writeFile(new File(getDataDir(context), "home_" + name + ".json"), json);
        }
        return json;
    }

    /** The first IPv4 address of this device that is not a loopback one, or "". */
    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static File getDataDir(Context context) {
        return context.getFilesDir();
    }

    public static String readFile(String path) throws IOException {
        return read(new FileInputStream(path));
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Reads object.name.Metric.Value: degrees Celsius, mm, km, km/h or mbar. */
    public static double getTemperature(JSONObject object, String name) throws JSONException {
        return object.getJSONObject(name).getJSONObject("Metric").getDouble("Value");
    }

    /** Current conditions: an array holding one observation. */
    public static CurrentWeather parseCurrent(String json) throws JSONException {
        JSONObject object = new JSONArray(json).getJSONObject(0);
        CurrentWeather weather = parseHour(new CurrentWeather(), object);
        weather.pressure = getTemperature(object, "Pressure");
        JSONObject range = object.getJSONObject("TemperatureSummary").getJSONObject("Past24HourRange");
        weather.minTemperature = getTemperature(range, "Minimum");
        weather.maxTemperature = getTemperature(range, "Maximum");
        return weather;
    }

    /** Hourly forecasts or past observations: an array of hours. */
    public static List<AirQualityInfo> parseHours(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<AirQualityInfo> hours = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) hours.add(parseHour(new AirQualityInfo(), array.getJSONObject(i)));
        return hours;
    }

    private static <T extends AirQualityInfo> T parseHour(T hour, JSONObject object) throws JSONException {
        hour.time = object.getLong("EpochDateTime") * 1000;
        hour.dateTime = object.getString("DateTime");
        hour.iconCode = object.getInt("WeatherIcon");
        hour.weatherText = object.getString("WeatherText");
        hour.temperature = getTemperature(object, "Temperature");
        hour.rainProbability = object.getInt("RainProbability");
        hour.snowProbability = object.getInt("SnowProbability");
        hour.precipitation = getTemperature(object, "TotalLiquid");
        hour.humidity = object.getInt("RelativeHumidity");
        hour.dewPoint = getTemperature(object, "DewPoint");
        hour.visibility = getTemperature(object, "Visibility");
        hour.uvIndex = object.getInt("UVIndex");
        hour.cloudCover = object.getInt("CloudCover");
        JSONObject wind = object.getJSONObject("Wind");
        hour.windSpeed = getTemperature(wind, "Speed");
        hour.windDirection = wind.getJSONObject("Direction").getString("Localized");
        return hour;
    }

    /** Daily forecasts: {"DailyForecasts": [days]}. */
    public static List<AlertInfo> parseDays(String json) throws JSONException {
        JSONArray array = new JSONObject(json).getJSONArray("DailyForecasts");
        List<AlertInfo> days = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            AlertInfo day = new AlertInfo();
            day.time = object.getLong("EpochDate") * 1000;
            day.dateTime = object.getString("Date");
            JSONObject temperature = object.getJSONObject("Temperature");
            day.minTemp = getTemperature(temperature, "Minimum");
            day.maxTemp = getTemperature(temperature, "Maximum");
            JSONObject sun = object.getJSONObject("Sun");
            day.sunrise = sun.getLong("EpochRise") * 1000;
            day.sunset = sun.getLong("EpochSet") * 1000;
            day.moonPhase = object.getJSONObject("Moon").getString("Phase");
            JSONObject daytime = object.getJSONObject("Day");
            day.iconCode = daytime.getInt("Icon");
            day.description = daytime.getString("IconPhrase");
            day.rainProbability = daytime.getInt("RainProbability");
            day.snowProbability = daytime.getInt("SnowProbability");
            day.thunderstormProbability = daytime.getInt("ThunderstormProbability");
            day.cloudCover = daytime.getInt("CloudCover");
            day.precipitation = getTemperature(daytime, "TotalLiquid");
            JSONObject wind = daytime.getJSONObject("Wind");
            day.windSpeed = getTemperature(wind, "Speed");
            day.windDirection = wind.getJSONObject("Direction").getString("Localized");
            days.add(day);
        }
        return days;
    }

    /** The cached hourly forecast of the home location, or null. */
    public static List<HourlyForecast> loadHourlyForecasts(Context context) {
        try {
            return new ArrayList<HourlyForecast>(parseHours(readFile(new File(getDataDir(context), "home_hourly.json").getPath())));
        } catch (Exception e) {
            return null;
        }
    }

    /** The cached daily forecast of the home location, or null. */
    public static List<DailyForecast> loadDailyForecasts(Context context) {
        try {
            return new ArrayList<DailyForecast>(parseDays(readFile(new File(getDataDir(context), "home_daily.json").getPath())));
        } catch (Exception e) {
            return null;
        }
    }

    /** The zone of an ISO date time's offset, e.g. "GMT+07:00"; the device's zone without one. */
    public static String getTimeZoneId(String dateTime) {
        int i = dateTime == null ? -1 : dateTime.length() - 6;
        return i > 0 && (dateTime.charAt(i) == '+' || dateTime.charAt(i) == '-')
                ? "GMT" + dateTime.substring(i) : TimeZone.getDefault().getID();
    }

    public static String formatCurrentTime(String timeZoneId, String pattern) {
        return formatDateTime(timeZoneId, System.currentTimeMillis(), pattern);
    }

    /** Formats epoch milliseconds in the zone (the device's zone when null). */
    public static String formatDateTime(String timeZoneId, long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId));
        return format.format(new Date(time));
    }

    /** The drawable for a weather API icon code (1..44); widgets use the same ones. */
    public static int getWeatherIconRes(Context context, int iconCode, boolean forWidget) {
        switch (iconCode) {
            case 6: case 7: case 8: case 11: case 32:
                return R.drawable.ic_weather_6;
            case 12: case 13: case 14: case 18: case 25: case 26: case 29: case 39: case 40:
                return R.drawable.ic_weather_12;
            case 15: case 16: case 17: case 41: case 42:
                return R.drawable.ic_weather_15;
            case 19: case 20: case 21: case 22: case 23: case 24: case 31: case 43: case 44:
                return R.drawable.ic_weather_19;
            case 33: case 34: case 37:
                return R.drawable.ic_weather_33;
            case 35: case 36: case 38:
                return R.drawable.ic_weather_35;
            default:
                return R.drawable.ic_weather_1;
        }
    }
}
