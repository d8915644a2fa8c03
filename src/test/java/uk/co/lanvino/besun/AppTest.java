/*
 * Base class for the Robolectric tests. Before each test it starts WeatherServer, takes the
 * application and resets CityManagerActivity's static edit flag. Its helpers fetch wrappers
 * through the app's own WeatherParser, save them as the city list, read back saved names, set
 * preferences and the device position, and drive the main looper. Saving goes through
 * UserPreferences and then idles the looper, so an activity opened afterwards sees the new list.
 */
package uk.co.lanvino.besun;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import uk.co.lanvino.besun.Services.WeatherParser;
import uk.co.lanvino.besun.Settings.UserPreferences;
import uk.co.lanvino.besun.model.WeatherWrapper;
import uk.co.lanvino.besun.stubs.WeatherServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: the weather stand-in serves, and cities are fetched through the app's parser. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Fixed coordinates. The city each one yields is whatever WeatherServer answers, which the
     * tests expect to be London, Paris and Tokyo.
     */
    static final Location LONDON = location(51.5, -0.13);
    static final Location PARIS = location(48.85, 2.35);
    static final Location TOKYO = location(35.7, 139.7);

    Application app;

    @Before
    public void startStandIn() throws Exception {
        WeatherServer.start();
        app = RuntimeEnvironment.getApplication();
        // editMode is static, so it would otherwise carry over from a test that switched it on.
        // Resetting it here makes every test start outside edit mode.
        CityManagerActivity.editMode = false;
    }

    static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    WeatherWrapper fetch(Location location) throws Exception {
        WeatherParser parser = new WeatherParser(app);
        // A no-op completion callback is set before fetching, and the wrapper that
        // getWeatherByLocation returns is used directly.
        parser.setOnTaskCompleted(wrapper -> { });
        return parser.getWeatherByLocation(location);
    }

    /**
     * Locations are fetched in argument order, so the saved order matches the arguments. The same
     * list is returned so that a caller can pass it on, as the swipe test does with refresh.
     */
    ArrayList<WeatherWrapper> save(Location... locations) throws Exception {
        ArrayList<WeatherWrapper> list = new ArrayList<>();
        for (Location location : locations) {
            list.add(fetch(location));
        }
        UserPreferences.updateSavedCities(app, list);
        idle();
        return list;
    }

    /**
     * Reads the stored list again on every call, so the result reflects writes made by activities
     * since the last call.
     */
    ArrayList<String> savedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (WeatherWrapper wrapper : UserPreferences.getSavedCities(app)) {
            names.add(wrapper.getName());
        }
        return names;
    }

    static ArrayList<String> names(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }

    /**
     * commit rather than apply writes synchronously, so the very next read in the test sees the
     * new value.
     */
    void setPreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    void setDevicePosition(Location location) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper through the given time, so delayed posts (page selection) run too. */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: background fetches post their results there. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to ten seconds, idling the looper each round so that posted callbacks can
        // run. The final assertion fails with "timed out" instead of letting the test carry on
        // with an unmet condition.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
