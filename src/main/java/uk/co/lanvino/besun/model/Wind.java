package uk.co.lanvino.besun.model;

import java.io.Serializable;

/**
 * Model for wind data in a weather forecast, matching the Open Weathermap JSON result structure.
 */
@SuppressWarnings("WeakerAccess")
public class Wind implements Serializable {
    /**
     * Both values stay 0.0 when the JSON omits them.
     */
    private double speed;
    private double deg;

    public double getSpeed() {
        return speed;
    }

    public double getDeg() {
        return deg;
    }

}
