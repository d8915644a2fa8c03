package uk.co.lanvino.besun.model;

import java.util.List;

/**
 * Model for list of forecast weather around a location, matching the Open Weathermap JSON result structure.
 */
@SuppressWarnings("UnusedDeclaration")
public class CityList {
    /**
     * Field names match the JSON keys and have no setters. Renaming one means that key is no
     * longer read.
     */
    private String message;
    private List<WeatherWrapper> list;
    private int count;

    public String getMessage() {
        return message;
    }

    /**
     * Null when the JSON has no "list" entry.
     */
    public List<WeatherWrapper> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}
