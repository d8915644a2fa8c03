/*
 * Checks the app's weather, preference, page and time-zone code through AppTest's helpers and city
 * constants. It covers a fetched city's daily forecast, empty results for an unknown id or search,
 * and saved cities that survive both preference storage and a Parcel round trip of a page's
 * arguments. It also checks a position's daylight-saving offset with the look-up reachable and
 * then unreachable.
 */
package uk.co.lanvino.besun;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import uk.co.lanvino.besun.Services.TimeZoneParser;
import uk.co.lanvino.besun.Services.WeatherParser;
import uk.co.lanvino.besun.Settings.UserPreferences;
import uk.co.lanvino.besun.fragments.PageFragment;
import uk.co.lanvino.besun.model.WeatherWrapper;

import static org.junit.Assert.*;

public class ServicesTest extends AppTest {

    @Test
    public void weatherRepliesCarryTheirDailyForecast() throws Exception {
        WeatherWrapper london = fetch(LONDON);

        assertEquals(2643743, london.getId());
        assertEquals(7, london.getForecast().getList().length);
        assertEquals(284.7, london.getForecast().getList()[1].getTemp().getDay(), 0.001);
        assertEquals(500, london.getForecast().getList()[1].getWeather()[0].getId());
    }

    @Test
    public void unknownCitiesAndSearchesGiveNothing() throws Exception {
        WeatherParser parser = new WeatherParser(app);
        AtomicReference<WeatherWrapper> result = new AtomicReference<>();
        // The parser hands its result to this callback, possibly on another thread, so the result
        // goes into an AtomicReference and the test waits until it is set.
        parser.setOnTaskCompleted(result::set);
        parser.getWeatherById(999);
        waitFor(() -> result.get() != null);

        // An unknown id still yields a wrapper rather than null, which is what lets the wait above
        // end, but the wrapper has id 0 and no current weather.
        assertEquals(0, result.get().getId());
        assertNull(result.get().getWeather());
        assertEquals("{\"message\":\"like\",\"cod\":\"200\",\"count\":0,\"list\":[]}", parser.getCityListJson("zzz"));
    }

    @Test
    public void savedCitiesSurviveThePreferencesAndThePageBundle() throws Exception {
        assertTrue(UserPreferences.getSavedCities(app).isEmpty());
        save(LONDON, TOKYO);

        ArrayList<WeatherWrapper> saved = UserPreferences.getSavedCities(app);
        assertEquals(names("London", "Tokyo"), savedNames());
        assertEquals(7, saved.get(1).getForecast().getList().length);

        Parcel parcel = Parcel.obtain();
        PageFragment.newInstance(saved.get(1), null).getArguments().writeToParcel(parcel, 0);
        // Rewinds to position 0 before reading; otherwise readBundle would start after the data
        // just written.
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        WeatherWrapper page = (WeatherWrapper) restored.getSerializable("wKey");
        assertEquals("JP", page.getSys().getCountry());
        assertEquals(7, page.getForecast().getList().length);
    }

    @Test
    public void dstOffsetIsTodaysForThePosition() throws Exception {
        Integer dst = new TimeZoneParser().getDstOffset(location(-33.87, 151.21));

        // The expected offset comes from java.time for the same moment, so the test holds all
        // year: 3600 s during Sydney's summer time and 0 otherwise.
        assertEquals(ZoneId.of("Australia/Sydney").getRules().getDaylightSavings(Instant.now()).getSeconds(), (long) dst);

        // offline: the look-up fails and gives no offset
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        assertNull(new TimeZoneParser().getDstOffset(location(-33.87, 151.21)));
    }
}
