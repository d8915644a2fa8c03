/*
 * Serializable holder for one reading's temperature, pressure and humidity. It is filled from
 * JSON, and its getters are the only access to it.
 */
package uk.co.lanvino.besun.model;

import java.io.Serializable;

/**
 * Model for temperature (kelvin), pressure (hPa) and humidity (%), matching the Open Weathermap
 * JSON result structure.
 */
@SuppressWarnings("WeakerAccess")
public class Main implements Serializable {
    private double temp;
    private double pressure;
    private int humidity;

    public double getTemp() {
        return temp;
    }

    public double getPressure() {
        return pressure;
    }

    public int getHumidity() {
        return humidity;
    }
}
