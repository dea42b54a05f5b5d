package com.dallavan.weather.utils;

import java.util.Locale;

public class WeatherWebHelper {

    /**
     * A page filling the screen with the public radar map for one layer (wind, clouds, currents,
     * pressure, rain, temp, waves), centred on and marking the given point.
     */
    public static String buildRadarHtml(String layer, double latitude, double longitude) {
        String url = String.format(Locale.US, "https://embed.windy.com/embed2.html?lat=%1$.4f&lon=%2$.4f"
                + "&detailLat=%1$.4f&detailLon=%2$.4f&zoom=6&level=surface&overlay=%3$s&marker=true",
                latitude, longitude, layer);
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>html,body,iframe{margin:0;padding:0;border:0;width:100%;height:100%}</style></head>"
                + "<body><iframe src=\"" + url + "\" frameborder=\"0\"></iframe></body></html>";
    }
}
