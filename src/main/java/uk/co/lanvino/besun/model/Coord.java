package uk.co.lanvino.besun.model;

import java.io.Serializable;

/**
 * Model for coordinates of a forecast city or weather station, matching the Open Weathermap JSON result structure.
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class Coord implements Serializable {
    // A missing key leaves 0.0, which cannot be told apart from a real zero coordinate.
    private double lat;
    private double lon;

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }
}
