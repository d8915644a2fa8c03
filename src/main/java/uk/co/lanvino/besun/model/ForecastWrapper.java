package uk.co.lanvino.besun.model;

import java.io.Serializable;

/**
 * Model for temperature forecast for a particular location, matching the Open Weathermap JSON result structure.
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class ForecastWrapper implements Serializable {
    // City and WeatherWrapper must also be Serializable for this class to serialize.
    private City city;
    private WeatherWrapper[] list;

    // Returns the internal array, so changes made by callers show up here.
    public WeatherWrapper[] getList() {
        return list;
    }

    public City getCity() {
        return city;
    }
}
