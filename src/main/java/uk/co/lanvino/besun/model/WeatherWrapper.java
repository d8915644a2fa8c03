/*
 * Top-level weather record for one city, with nested models for position, sun times, readings,
 * conditions, wind and day temperature. Every nested type is Serializable, so the whole tree
 * serializes together. The forecast field nests the coming days inside the same object, so a
 * single saved wrapper carries both the current state and the forecast.
 */
package uk.co.lanvino.besun.model;

import java.io.Serializable;

/**
 * Model for the current weather of a city, or one day of a daily forecast, matching the Open
 * Weathermap JSON result structure. WeatherParser merges the daily forecast in as "forecast".
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class WeatherWrapper implements Serializable {
    private int id;
    private String name;
    private long dt;
    private Coord coord;
    private Sys sys;
    private Main main;
    // WidgetProvider reads element 0 as the leading condition, so this array needs at least one
    // entry there.
    private Weather[] weather;
    private Wind wind;
    private Temp temp;
    private ForecastWrapper forecast;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDt() {
        return dt;
    }

    public Sys getSys() {
        return sys;
    }

    public Main getMain() {
        return main;
    }

    public Weather[] getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }

    public Temp getTemp() {
        return temp;
    }

    public ForecastWrapper getForecast() {
        return forecast;
    }
}
