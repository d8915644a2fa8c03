/*
 * Serializable holder for one forecast day's day temperature, which is the only value it keeps and
 * exposes.
 */
package uk.co.lanvino.besun.model;

import java.io.Serializable;

/**
 * Model for the temperatures (kelvin) of one forecast day, matching the Open Weathermap JSON
 * result structure.
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class Temp implements Serializable {
    private double day;

    public double getDay() {
        return day;
    }
}
