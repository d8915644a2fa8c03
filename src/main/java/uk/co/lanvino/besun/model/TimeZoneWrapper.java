/*
 * Holds a time zone lookup result. Unlike the weather models it is not Serializable. Only the DST
 * offset has a getter, and being an Integer it can be null.
 */
package uk.co.lanvino.besun.model;

/**
 * Model for the Google Time Zone API result; offsets are in seconds.
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class TimeZoneWrapper {
    private Integer dstOffset;
    private Integer rawOffset;
    private String status;
    private String timeZoneId;
    private String timeZoneName;

    public Integer getDstOffset() {
        return dstOffset;
    }
}
