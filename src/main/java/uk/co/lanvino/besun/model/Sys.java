/*
 * Serializable holder for a country code and for sunrise and sunset in epoch seconds.
 * WidgetProvider multiplies the sun times by 1000 before comparing them with currentTimeMillis.
 */
package uk.co.lanvino.besun.model;

import java.io.Serializable;

/**
 * Model for the country, sunrise and sunset (epoch seconds) of a city, matching the Open
 * Weathermap JSON result structure.
 */
@SuppressWarnings("WeakerAccess")
public class Sys implements Serializable {
    private String country;
    private long sunrise;
    private long sunset;

    public String getCountry() {
        return country;
    }

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }
}
