/*
 * Launches the app's declared launcher activity under Robolectric with native graphics. Before
 * that it starts WeatherServer and places the simulated device at a chosen position. Afterwards it
 * prints the visible texts and saves a PNG of the screen. The position is simulated before the
 * activity is built so that its first start can find it. The main looper then runs for two seconds
 * so that delayed posts and fetch results reach the views before they are read.
 */
package uk.co.lanvino.besun;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import uk.co.lanvino.besun.stubs.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does, in Robolectric, with the weather stand-in serving and the device
 * at a stand-in city's position; prints what the screen shows and writes target/screenshot.png.
 * Run it with: mvn -q test -Dtest=StartApp [-Dposition=LAT,LON]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WeatherServer.start();
        // The position comes from the system property as "lat,lon", with a built-in pair used when
        // no property is given. A value without a comma leaves no second element to parse.
        String[] position = System.getProperty("position", "51.25,22.5667").split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(position[0]));
        location.setLongitude(Double.parseDouble(position[1]));
        location.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is looked up from the launch intent rather than named, so the run
        // follows whichever activity the manifest declares as the entry point.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // Drawing the whole decor view captures the toolbar and the page together in one image.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        // Try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // Walks the tree depth first. Hidden or empty text views print nothing, a TextView is
        // never descended into, and views that are neither TextView nor ViewGroup are ignored.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
