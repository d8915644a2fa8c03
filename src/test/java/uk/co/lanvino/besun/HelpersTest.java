/*
 * Checks the helpers against fixed inputs: temperature and wind in the unit chosen by preference,
 * the sixteen compass points, icon and background choice with fallbacks, and date text in a fixed
 * zone. Preferences change between calls on the same helper, which shows that the unit is read at
 * call time, not at construction.
 */
package uk.co.lanvino.besun;

import org.junit.Test;

import java.util.TimeZone;

import uk.co.lanvino.besun.helpers.DateHelper;
import uk.co.lanvino.besun.helpers.ImageResourceHelper;
import uk.co.lanvino.besun.helpers.TemperatureHelper;
import uk.co.lanvino.besun.helpers.WindHelper;

import static org.junit.Assert.*;
import static uk.co.lanvino.besun.helpers.ImageResourceHelper.ImageType.DAY;
import static uk.co.lanvino.besun.helpers.ImageResourceHelper.ImageType.NIGHT;

public class HelpersTest extends AppTest {

    @Test
    public void temperatureIsKelvinShownInTheChosenUnitRounded() {
        new TemperatureHelper(app);
        // Kelvin is converted to Celsius and then rounded to nearest: 293.15 gives 20.0, and 300.0
        // gives 26.85, which rounds to 27.
        assertEquals("20° C", TemperatureHelper.formatTemperature(293.15));
        assertEquals("27° C", TemperatureHelper.formatTemperature(300.0));
        setPreference("preferences.temperature", "fahrenheit");
        // 20 × 9/5 + 32 = 68.
        assertEquals("68° F", TemperatureHelper.formatTemperature(293.15));
    }

    @Test
    public void windSpeedIsShownInTheChosenUnit() {
        WindHelper wind = new WindHelper(app);
        // The default unit is mph: 5 × 2.237 ≈ 11.18, shown with one decimal as 11.2. kph is 5 ×
        // 3.6 = 18.0.
        assertEquals("11.2 mph", wind.formatWind(5));
        setPreference("preferences.wind.units", "mps");
        assertEquals("5.0 mps", wind.formatWind(5));
        setPreference("preferences.wind.units", "kph");
        assertEquals("18.0 kph", wind.formatWind(5));
        setPreference("preferences.wind.units", "knots");
        assertEquals("5.25", wind.formatWind(5.25));
    }

    @Test
    public void windDirectionIsOneOfSixteenPointsOrUnknown() {
        String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        WindHelper wind = new WindHelper(app);
        for (int i = 0; i < points.length; i++) {
            // Each 22.5° step moves to the next point, starting at N for 0°.
            assertEquals(points[i], wind.getWindDirection(i * 22.5));
        }
        // 359.9 wraps back to N. Values just above 360, negative values and NaN all give UNKNOWN.
        assertEquals("N", wind.getWindDirection(359.9));
        assertEquals("UNKNOWN", wind.getWindDirection(360.2));
        assertEquals("UNKNOWN", wind.getWindDirection(-1));
        assertEquals("UNKNOWN", wind.getWindDirection(Double.NaN));
    }

    @Test
    public void imagesFollowConditionAndDayOrNightWithFallbacks() {
        assertEquals(R.drawable.clearskyday, ImageResourceHelper.getImageIcon(800, DAY));
        assertEquals(R.drawable.clearskynight, ImageResourceHelper.getImageIcon(800, NIGHT));
        assertEquals(R.drawable.stormnight, ImageResourceHelper.getImageIcon(211, NIGHT));
        // An unknown code, or a null day/night type, falls back to the day version of the unknown
        // icon whatever the time.
        assertEquals(R.drawable.unknownday, ImageResourceHelper.getImageIcon(999, NIGHT));
        assertEquals(R.drawable.unknownday, ImageResourceHelper.getImageIcon(800, null));

        // Code 600 maps to different families by day and by night: the rain background by day, the
        // cloud one at night.
        assertEquals(R.drawable.bgrainday, ImageResourceHelper.getImageBackground(600, DAY));
        assertEquals(R.drawable.bgcloudnight, ImageResourceHelper.getImageBackground(600, NIGHT));
        assertEquals(R.drawable.bgneutral, ImageResourceHelper.getImageBackground(999, DAY));

        // Simple icons cover 906 but not 701, and every unmatched code gives smunknown.
        assertEquals(R.drawable.smhail, ImageResourceHelper.getSimpleIcon(906));
        assertEquals(R.drawable.smunknown, ImageResourceHelper.getSimpleIcon(701));
        assertEquals(R.drawable.smunknown, ImageResourceHelper.getSimpleIcon(999));
    }

    @Test
    public void datesShowDayOfWeekAndTwelveHourTime() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set to UTC so that the formatted hour does not depend on the
        // machine, and it is restored in finally so later tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            DateHelper date = new DateHelper(1781614800000L); // Tue 16 Jun 2026 13:00 UTC
            assertEquals("Tue", date.getDayOfWeek());
            // Uses 12-hour time with AM/PM, so 13:00 is shown as 01:00 PM.
            assertEquals("16 Jun 2026 01:00 PM", date.formatDateToString());
            assertEquals("Sat", new DateHelper(1782518400000L).getDayOfWeek());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
