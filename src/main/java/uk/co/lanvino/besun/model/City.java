/*
 * Serializable data holder for a forecast's city: its id, name, position and country code. It has
 * no accessors of its own.
 */
package uk.co.lanvino.besun.model;

import java.io.Serializable;

/**
 * Model for the city of a daily forecast, matching the Open Weathermap JSON result structure.
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class City implements Serializable {
    private int id;
    private String name;
    private Coord coord;
    private String country;
}
