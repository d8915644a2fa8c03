/*
 * Holds one weather condition. Its numeric id is what the image helpers map to icons and
 * backgrounds, and its description is the condition text shown on a page.
 */
package uk.co.lanvino.besun.model;

import java.io.Serializable;

/**
 * Model for a weather condition, matching the Open Weathermap JSON result structure.
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class Weather implements Serializable {
    private int id;
    private String main;
    private String description;
    private String icon;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
