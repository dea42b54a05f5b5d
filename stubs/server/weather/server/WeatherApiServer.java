// Stand-in replacement of the weather API server (and of the IP location service) that the app calls.
package weather.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the weather API paths the app's weather library calls, and ip-api.com's /json, in their
 * JSON shape and computed from the request: places come from the city list below, the weather from
 * the place's coordinates, the date and the hour. Metric values are {"Metric": {"Value": v}} in
 * degrees Celsius, km/h, km, mm and mbar. Any apikey is accepted.
 * <pre>
 * /locations/v1/cities/ipaddress?q=IP              the city for an IP address
 * /locations/v1/cities/geoposition/search?q=LAT,LON the city within 200 km, else 404
 * /locations/v1/cities/search?q=TEXT               cities whose name starts with TEXT
 * /locations/v1/search?q=TEXT                      cities whose name, area or country holds TEXT
 * /locations/v1/KEY                                the city with that key
 * /currentconditions/v1/KEY                        [the current hour]
 * /currentconditions/v1/KEY/historical/24          the past 24 hours, oldest first
 * /forecasts/v1/hourly/Nhour/KEY                   N hours (at most 240) from the next hour
 * /forecasts/v1/daily/Nday/KEY                     {"DailyForecasts": N days (at most 15) from today}
 * /json                                            ip-api.com: the city for the caller's address
 * </pre>
 * Run: java stubs/server/weather/server/WeatherApiServer.java PORT; tests: WeatherApiServer.start(0).
 */
public class WeatherApiServer {
    /** Key, name, administrative area, country, latitude, longitude, time zone. */
    private static final String[][] CITIES = {
            {"1001", "Hanoi", "Ha Noi", "Vietnam", "21.0285", "105.8542", "Asia/Ho_Chi_Minh"},
            {"1002", "Ho Chi Minh City", "Ho Chi Minh", "Vietnam", "10.8231", "106.6297", "Asia/Ho_Chi_Minh"},
            {"1003", "London", "England", "United Kingdom", "51.5074", "-0.1278", "Europe/London"},
            {"1004", "New York", "New York", "United States", "40.7128", "-74.0060", "America/New_York"},
            {"1005", "Los Angeles", "California", "United States", "34.0522", "-118.2437", "America/Los_Angeles"},
            {"1006", "Tokyo", "Tokyo", "Japan", "35.6762", "139.6503", "Asia/Tokyo"},
            {"1007", "Paris", "Ile-de-France", "France", "48.8566", "2.3522", "Europe/Paris"},
            {"1008", "Sydney", "New South Wales", "Australia", "-33.8688", "151.2093", "Australia/Sydney"},
            {"1009", "Moscow", "Moscow", "Russia", "55.7558", "37.6173", "Europe/Moscow"},
            {"1010", "Cairo", "Cairo", "Egypt", "30.0444", "31.2357", "Africa/Cairo"},
            {"1011", "Rio de Janeiro", "Rio de Janeiro", "Brazil", "-22.9068", "-43.1729", "America/Sao_Paulo"},
            {"1012", "Reykjavik", "Capital Region", "Iceland", "64.1466", "-21.9426", "Atlantic/Reykjavik"},
            {"1013", "Singapore", "Singapore", "Singapore", "1.3521", "103.8198", "Asia/Singapore"}
    };
    private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final String[] MOON = {"New", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
            "Full", "Waning Gibbous", "Last Quarter", "Waning Crescent"};
    private static final String[] TEXT = new String[45];
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.US);

    static {
        for (String s : ("1 Sunny|2 Mostly sunny|3 Partly sunny|6 Mostly cloudy|7 Cloudy|12 Showers|15 Thunderstorms"
                + "|18 Rain|19 Flurries|22 Snow|33 Clear|34 Mostly clear|35 Partly cloudy|36 Intermittent clouds"
                + "|38 Mostly cloudy|39 Partly cloudy w/ showers|40 Mostly cloudy w/ showers"
                + "|42 Mostly cloudy w/ t-storms|43 Mostly cloudy w/ flurries|44 Mostly cloudy w/ snow").split("\\|")) {
            int i = s.indexOf(' ');
            TEXT[Integer.parseInt(s.substring(0, i))] = s.substring(i + 1);
        }
    }

    /** Starts the server on the port (0: a free one) and returns its base URL, e.g. "http://127.0.0.1:8123". */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", WeatherApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Weather API stand-in at " + start(Integer.parseInt(args[0])));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = answer(exchange);
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{\"Code\":\"NotFound\"}" : body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String q = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("q=")) q = URLDecoder.decode(pair.substring(2), "UTF-8").trim();
        }
        Matcher m;
        if (path.equals("/json")) {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            String[] c = forIp(ip);
            return "{\"status\":\"success\",\"country\":\"" + c[3] + "\",\"regionName\":\"" + c[2] + "\",\"city\":\""
                    + c[1] + "\",\"lat\":" + c[4] + ",\"lon\":" + c[5] + ",\"timezone\":\"" + c[6] + "\",\"query\":\"" + ip + "\"}";
        } else if (path.equals("/locations/v1/cities/ipaddress")) {
            String[] c = forIp(q);
            return place(c).replaceFirst("}$", ",\"city\":\"" + c[1] + "\"}");
        } else if (path.equals("/locations/v1/cities/geoposition/search")) {
            String[] at = q.split(",");
            String[] nearest = null;
            double best = 200;
            for (String[] c : CITIES) {
                double d = distanceKm(Double.parseDouble(at[0]), Double.parseDouble(at[1]),
                        Double.parseDouble(c[4]), Double.parseDouble(c[5]));
                if (d <= best) {
                    best = d;
                    nearest = c;
                }
            }
            return nearest == null ? null : place(nearest);
        } else if (path.equals("/locations/v1/cities/search") || path.equals("/locations/v1/search")) {
            boolean anywhere = path.equals("/locations/v1/search");
            String text = q.toLowerCase(Locale.US);
            StringBuilder out = new StringBuilder();
            for (String[] c : CITIES) {
                boolean match = anywhere ? (c[1] + "|" + c[2] + "|" + c[3]).toLowerCase(Locale.US).contains(text)
                        : c[1].toLowerCase(Locale.US).startsWith(text);
                if (!text.isEmpty() && match) out.append(out.length() == 0 ? "" : ",").append(place(c));
            }
            return "[" + out + "]";
        } else if ((m = Pattern.compile("/locations/v1/(\\d+)").matcher(path)).matches()) {
            return place(byKey(m.group(1)));
        } else if ((m = Pattern.compile("/currentconditions/v1/(\\w+)(/historical/24)?").matcher(path)).matches()) {
            String[] c = byKey(m.group(1));
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of(c[6]));
            if (m.group(2) != null) return hours(c, now.truncatedTo(ChronoUnit.HOURS).minusHours(23), 24);
            double min = 99, max = -99;
            for (int i = 0; i < 24; i++) {
                double t = new Hour(c, now.minusHours(i)).temperature;
                min = Math.min(min, t);
                max = Math.max(max, t);
            }
            return "[" + new Hour(c, now.truncatedTo(ChronoUnit.MINUTES)).json().replaceFirst("}$",
                    ",\"TemperatureSummary\":{\"Past24HourRange\":{\"Minimum\":" + metric(min) + ",\"Maximum\":" + metric(max) + "}}}") + "]";
        } else if ((m = Pattern.compile("/forecasts/v1/hourly/(\\d+)hour/(\\w+)").matcher(path)).matches()) {
            String[] c = byKey(m.group(2));
            ZonedDateTime next = ZonedDateTime.now(ZoneId.of(c[6])).truncatedTo(ChronoUnit.HOURS).plusHours(1);
            return hours(c, next, Math.min(240, Integer.parseInt(m.group(1))));
        } else if ((m = Pattern.compile("/forecasts/v1/daily/(\\d+)day/(\\w+)").matcher(path)).matches()) {
            String[] c = byKey(m.group(2));
            LocalDate today = LocalDate.now(ZoneId.of(c[6]));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < Math.min(15, Integer.parseInt(m.group(1))); i++) {
                out.append(i == 0 ? "" : ",").append(day(c, today.plusDays(i)));
            }
            return "{\"DailyForecasts\":[" + out + "]}";
        }
        return null;
    }

    private static String[] forIp(String ip) {
        // The city is picked from the hash of the address text, modulo the 13 cities in the list.
        // Each address therefore always maps to the same city, and every loopback caller of /json
        // gets one fixed city. ip-api.com and the weather API's ipaddress lookup instead find the
        // address in their geolocation data.
        return CITIES[Math.floorMod(ip.hashCode(), CITIES.length)];
    }

    private static String[] byKey(String key) {
        for (String[] c : CITIES) {
            if (c[0].equals(key)) return c;
        }
        throw new IllegalArgumentException(key);
    }

    private static String place(String[] c) {
        return "{\"Key\":\"" + c[0] + "\",\"LocalizedName\":\"" + c[1] + "\",\"AdministrativeArea\":{\"LocalizedName\":\""
                + c[2] + "\"},\"Country\":{\"LocalizedName\":\"" + c[3] + "\"},\"GeoPosition\":{\"Latitude\":" + c[4]
                + ",\"Longitude\":" + c[5] + "},\"TimeZone\":{\"Name\":\"" + c[6] + "\"}}";
    }

    private static String hours(String[] c, ZonedDateTime first, int count) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < count; i++) out.append(i == 0 ? "" : ",").append(new Hour(c, first.plusHours(i)).json());
        return out.append("]").toString();
    }

    /** One day from its hours: the afternoon's sky, the range, the highest chances, the total rain. */
    private static String day(String[] c, LocalDate date) {
        ZonedDateTime morning = date.atTime(7, 0).atZone(ZoneId.of(c[6]));
        Hour noon = new Hour(c, morning.withHour(13));
        double min = 99, max = -99, liquid = 0;
        int rain = 0, snow = 0, cloud = 0;
        for (int h = 0; h < 24; h++) {
            Hour hour = new Hour(c, morning.withHour(h));
            min = Math.min(min, hour.temperature);
            max = Math.max(max, hour.temperature);
            liquid += hour.liquid;
            rain = Math.max(rain, hour.rain);
            snow = Math.max(snow, hour.snow);
            cloud += hour.cloud;
        }
        double length = noon.dayLength();
        long midday = morning.withHour(12).toEpochSecond();
        double moonAge = ((midday - 947182440L) / 86400.0 % 29.530588 + 29.530588) % 29.530588;
        return "{\"Date\":\"" + ISO.format(morning) + "\",\"EpochDate\":" + morning.toEpochSecond()
                + ",\"Temperature\":{\"Minimum\":" + metric(min) + ",\"Maximum\":" + metric(max) + "}"
                + ",\"Sun\":{\"EpochRise\":" + (midday - (long) (length * 1800)) + ",\"EpochSet\":" + (midday + (long) (length * 1800)) + "}"
                + ",\"Moon\":{\"Phase\":\"" + MOON[(int) Math.round(moonAge / 29.530588 * 8) % 8] + "\"}"
                + ",\"Day\":{\"Icon\":" + noon.icon + ",\"IconPhrase\":\"" + TEXT[noon.icon] + "\",\"RainProbability\":" + rain
                + ",\"SnowProbability\":" + snow + ",\"ThunderstormProbability\":" + (rain >= 80 && max > 15 ? rain - 20 : rain / 5)
                + ",\"CloudCover\":" + cloud / 24 + ",\"TotalLiquid\":" + metric(liquid) + "," + noon.wind() + "}}";
    }

    private static String metric(double value) {
        return "{\"Metric\":{\"Value\":" + Math.round(value * 10) / 10.0 + "}}";
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** A fixed pseudo-random number in [0, 1) for the pair. */
    private static double noise(long a, long b) {
        long z = a * 0x9E3779B97F4A7C15L + b * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return ((z ^ (z >>> 31)) >>> 11) / (double) (1L << 53);
    }

    private static double drift(long seed, long day, double fraction) {
        return noise(seed, day) * (1 - fraction) + noise(seed, day + 1) * fraction;
    }

    /** The weather of a place at one hour of its local time. */
    private static class Hour {
        final ZonedDateTime time;
        final double latitude, season, temperature, liquid, wind;
        final int hour, cloud, humidity, rain, snow, direction, icon;

        /**
         * The weather here comes from hashing the place's coordinates with the date and hour, not
         * from observations or forecasts as in the real weather API. A repeated request for the
         * same place and hour gives the same values, and past, present and forecast hours all come
         * from the same formula.
         */
        Hour(String[] c, ZonedDateTime time) {
            this.time = time;
            latitude = Double.parseDouble(c[4]);
            long seed = Math.round(latitude * 100) * 100003 + Math.round(Double.parseDouble(c[5]) * 100);
            long day = time.toLocalDate().toEpochDay();
            hour = time.getHour();
            double dayFraction = hour / 24.0;
            // Sky, moisture and warmth drift from one day's value to the next over the hours.
            double cloudiness = drift(seed, day, dayFraction);
            double wet = drift(seed + 7, day, dayFraction);
            // Warmest in July in the north, in January in the south, and at 15:00.
            season = Math.signum(latitude) * Math.cos(2 * Math.PI * (time.getDayOfYear() - 196) / 365.25);
            temperature = 28 - 0.3 * Math.abs(latitude) + 0.25 * Math.abs(latitude) * season
                    + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24) - 4 * cloudiness + 4 * (drift(seed + 3, day, dayFraction) - 0.5);
            cloud = (int) Math.round(100 * cloudiness);
            humidity = (int) Math.round(40 + 30 * wet + 20 * cloudiness);
            int chance = (int) Math.round(100 * Math.max(0, cloudiness - 0.4) / 0.6 * (0.3 + 0.7 * wet));
            rain = temperature < 1 ? 0 : chance;
            snow = temperature < 1 ? chance : 0;
            liquid = chance > 40 ? (chance - 40) / 40.0 : 0;
            wind = 5 + 25 * noise(seed + 11, day * 24 + hour);
            direction = (int) (16 * noise(seed + 13, day));
            boolean night = Math.abs(hour + 0.5 - 12) > dayLength() / 2;
            if (snow >= 50) icon = night ? 44 : 22;
            else if (snow >= 25) icon = night ? 43 : 19;
            else if (rain >= 80 && temperature > 15) icon = night ? 42 : 15;
            else if (rain >= 75) icon = night ? 40 : 18;
            else if (rain >= 50) icon = night ? 39 : 12;
            else icon = (night ? new int[]{33, 34, 35, 36, 38} : new int[]{1, 2, 3, 6, 7})[Math.min(4, cloud / 20)];
        }

        /** Hours of daylight: 12 at the equator, up to 18 or down to 6 at 60 degrees. */
        double dayLength() {
            return 12 + 6 * Math.min(Math.abs(latitude), 60) / 60 * season;
        }

        String wind() {
            return "\"Wind\":{\"Direction\":{\"Localized\":\"" + DIRECTIONS[direction] + "\"},\"Speed\":" + metric(wind) + "}";
        }

        String json() {
            boolean day = icon < 33;
            int uv = day ? (int) Math.round(Math.max(0, (11 - 0.12 * Math.abs(latitude))
                    * Math.cos(Math.PI * (hour + 0.5 - 12) / dayLength()) * (1 - 0.7 * cloud / 100.0))) : 0;
            return "{\"DateTime\":\"" + ISO.format(time) + "\",\"EpochDateTime\":" + time.toEpochSecond()
                    + ",\"WeatherIcon\":" + icon + ",\"WeatherText\":\"" + TEXT[icon] + "\",\"IsDaylight\":" + day
                    + ",\"Temperature\":" + metric(temperature)
                    + ",\"RelativeHumidity\":" + humidity + ",\"DewPoint\":" + metric(temperature - (100 - humidity) / 5.0)
                    + "," + wind() + ",\"UVIndex\":" + uv + ",\"Visibility\":" + metric(16 - 0.1 * cloud * humidity / 100)
                    + ",\"CloudCover\":" + cloud + ",\"Pressure\":" + metric(1013 + 24 * (0.5 - cloud / 100.0))
                    + ",\"RainProbability\":" + rain + ",\"SnowProbability\":" + snow + ",\"TotalLiquid\":" + metric(liquid) + "}";
        }
    }
}
