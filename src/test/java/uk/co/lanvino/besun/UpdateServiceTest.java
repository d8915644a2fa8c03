/*
 * Starts UpdateService under Robolectric and checks what it does. Saved cities are refreshed by
 * id, and the first city is notified only when the notifications switch is on and the intent lacks
 * DoNotNotify. The widget shows the first city, and each run sends one SERVICE_STATUS broadcast.
 * Every test goes through runUpdate, which starts the service, joins the thread it spawns and
 * waits for that run's broadcast before anything is asserted.
 */
package uk.co.lanvino.besun;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;

import uk.co.lanvino.besun.Services.UpdateService;
import uk.co.lanvino.besun.Settings.UserPreferences;
import uk.co.lanvino.besun.model.WeatherWrapper;
import uk.co.lanvino.besun.widget.WidgetProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateServiceTest extends AppTest {

    /**
     * Counts all SERVICE_STATUS broadcasts recorded so far; the record only grows, so runUpdate
     * compares against a count taken before the service starts.
     */
    private long completions() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "uk.co.lanvino.besun.SERVICE_STATUS".equals(intent.getAction())).count();
    }

    private UpdateService runUpdate(Intent intent) throws Exception {
        long before = completions();
        // Snapshot of the live threads, so that the threads the service starts can be told apart
        // below.
        java.util.Set<Thread> running = Thread.getAllStackTraces().keySet();
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with Java's default Thread-N name are joined; new threads with
            // other names are left running.
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(); // the service's own thread, which posts the notification
            }
        }
        waitFor(() -> completions() > before);
        idle();
        return service;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when no notification with id 1000 was posted, which several tests assert on.
        return shadowOf(manager).getNotification(1000);
    }

    private void setSwitch(String key, boolean on) {
        // commit() writes synchronously, so the switch is stored before the service reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit();
    }

    @Test
    public void alarmUpdatesTheCitiesAndNotifiesTheFirst() throws Exception {
        save(LONDON, PARIS);
        setSwitch("preferences.notifications", true);
        setSwitch("preferences.notification.sound", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Launching MainActivity schedules the alarm. Running the service with the intent that the
        // alarm's PendingIntent holds checks that the alarm itself starts an update that notifies.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        runUpdate(fired);

        assertEquals("London 12° C", shadowOf(notification()).getContentTitle().toString());
        assertNotNull(notification().sound);
        assertEquals(1, completions());
    }

    @Test
    public void eachCityIsReplacedByIdAndCompletionIsSentOnce() throws Exception {
        // Renames London in the stored copy; the Gson round trip gives stale wrappers that keep
        // their ids.
        String json = new Gson().toJson(save(LONDON, PARIS, TOKYO)).replace("\"London\"", "\"Old London\"");
        ArrayList<WeatherWrapper> stale = new Gson().fromJson(json, new TypeToken<ArrayList<WeatherWrapper>>() { }.getType());
        UserPreferences.updateSavedCities(app, stale);

        setSwitch("preferences.notifications", true);
        runUpdate(new Intent(app, UpdateService.class));

        // London's name is back, so each city was replaced with fresh data looked up by its id
        // rather than kept as stored.
        assertEquals(names("London", "Paris", "Tokyo"), savedNames());
        assertEquals(1, completions());
        assertEquals("London 12° C", shadowOf(notification()).getContentTitle().toString());
    }

    @Test
    public void anUpdateWithNoSavedCitiesStillCompletesAndStops() throws Exception {
        UpdateService service = runUpdate(new Intent(app, UpdateService.class));

        // With nothing to update, the run still broadcasts completion, which runUpdate waits for,
        // and then stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void notifiesOnlyWhenNotificationsAreOnAndNotForARefresh() throws Exception {
        save(LONDON);
        runUpdate(new Intent(app, UpdateService.class));
        assertNull(notification());

        setSwitch("preferences.notifications", true);
        runUpdate(new Intent(app, UpdateService.class).putExtra("DoNotNotify", true));
        assertNull(notification());

        runUpdate(new Intent(app, UpdateService.class));
        assertNotNull(notification());
        // Posted this time, but silent, because the sound switch was never turned on.
        assertNull(notification().sound);
    }

    @Test
    public void widgetShowsTheFirstCityAfterEachUpdate() throws Exception {
        ArrayList<WeatherWrapper> cities = save(LONDON, PARIS);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget);

        runUpdate(new Intent(app, UpdateService.class));
        View shown = widgets.getViewFor(widget);
        assertEquals("London", ((TextView) shown.findViewById(R.id.widget_city)).getText().toString());
        assertEquals("12° C", ((TextView) shown.findViewById(R.id.widget_temperature)).getText().toString());

        // remove(1) takes Paris out and add(0) puts it first, giving Paris, London.
        cities.add(0, cities.remove(1));
        UserPreferences.updateSavedCities(app, cities);
        runUpdate(new Intent(app, UpdateService.class));
        assertEquals("Paris", ((TextView) widgets.getViewFor(widget).findViewById(R.id.widget_city)).getText().toString());
    }
}
