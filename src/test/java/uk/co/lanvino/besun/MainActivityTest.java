/*
 * Exercises MainActivity end to end: one pager page per saved city and the first start that adds
 * the city at the device position. It also covers swiping, manual refresh through UpdateService,
 * the update alarm, unit settings and the about screen. Activities are built with setup(), and the
 * looper then runs for two seconds so that delayed page selection and posted results land before
 * views are read. Pages are found by where they sit on screen rather than by child index, because
 * the pager also keeps neighbouring pages as children.
 */
package uk.co.lanvino.besun;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import uk.co.lanvino.besun.Services.UpdateService;
import uk.co.lanvino.besun.Settings.UserPreferencesActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(2);
        return activity;
    }

    /**
     * The page on screen is the child whose left edge, minus the pager's horizontal scroll, is
     * exactly zero.
     */
    private static View page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == 0) {
                return child;
            }
        }
        throw new AssertionError("no page on screen");
    }

    @Test
    public void startShowsOnePagePerSavedCity() throws Exception {
        save(LONDON, PARIS);
        MainActivity activity = start();

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The title shows the city name followed by the country code.
        assertEquals("London, GB", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
        View page = page(activity);
        assertEquals("London", text(page, R.id.city_name));
        // With the default units, the page shows Celsius and mph.
        assertEquals("12° C", text(page, R.id.temperature));
        assertEquals("1012.5 hPa", text(page, R.id.pressure));
        assertEquals("broken clouds", text(page, R.id.condition_name));
        assertEquals("81 %", text(page, R.id.humidity));
        assertEquals("9.2 mph", text(page, R.id.wind_value));
        assertEquals("E", text(page, R.id.wind_direction_value));
        assertTrue(text(page, R.id.last_update_message).startsWith("Last update: "));
        // The forecast grid shows three days.
        assertEquals(3, ((GridView) page.findViewById(R.id.forecast_grid)).getAdapter().getCount());
    }

    @Test
    public void firstStartAddsTheCityAtTheDevicePosition() throws Exception {
        // The position must be set before start so that the first start can find it.
        setDevicePosition(TOKYO);
        MainActivity activity = start();

        assertEquals(names("Tokyo"), savedNames());
        assertEquals("Tokyo", text(page(activity), R.id.city_name));
    }

    @Test
    public void firstStartWithoutAPositionShowsNoCity() {
        // With no position and no saved cities, nothing is added and no toast appears.
        MainActivity activity = start();

        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(savedNames().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipingMovesTitleAndIndicator() throws Exception {
        save(LONDON, PARIS, TOKYO);
        MainActivity activity = start();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Jumps without animation; idleFor then lets the page-change handling update the title and
        // the indicator.
        pager.setCurrentItem(2, false);
        idleFor(1);

        assertEquals("Tokyo, JP", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("Tokyo", text(page(activity), R.id.city_name));
        PagerIndicator indicator = activity.findViewById(R.id.pageIndicator);
        // selectedPage is private, so it is read by reflection.
        assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.getField(indicator, "selectedPage"));
        // page 0 is out of reach and is taken down
        assertEquals(2, pager.getChildCount());

        // the adapter's refresh rebuilds the pages already built from the new list
        ((uk.co.lanvino.besun.adapters.SlideAdapter) pager.getAdapter()).refresh(save(TOKYO, PARIS, LONDON));
        // Current item 2 now holds London, the third city in the new order Tokyo, Paris, London.
        idle();
        assertEquals("London", text(page(activity), R.id.city_name));
    }

    @Test
    public void refreshUpdatesEveryCityAndRebuildsThePages() throws Exception {
        save(LONDON, PARIS);
        MainActivity activity = start();
        ActionMenuItemView refresh = activity.findViewById(R.id.action_refresh);
        // The refresh button stays disabled until the service reports completion.
        refresh.performClick();

        assertFalse(refresh.isEnabled());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        setPreference("preferences.temperature", "fahrenheit");
        // The service is run by hand. The unit is switched first, so the pages rebuilt after the
        // update show Fahrenheit.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        waitFor(() -> "UPDATE COMPLETED".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(2);

        assertTrue(refresh.isEnabled());
        assertEquals("54° F", text(page(activity), R.id.temperature));
        // Checks that no receiver for the service status action is still registered once the
        // update has completed.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.getIntentFilter().hasAction("uk.co.lanvino.besun.SERVICE_STATUS")));
    }

    @Test
    public void resumeSchedulesTheUpdateAlarmFromTheSetting() {
        setPreference("preferences.update", "30");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The setting is in minutes, so "30" gives a repeat interval of 30 × 60 × 1000 = 1,800,000
        // ms.
        assertEquals(30 * 60 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());

        // "-1" turns scheduled updates off, and the alarm is gone after the next resume.
        setPreference("preferences.update", "-1");
        controller.pause().resume();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void settingsScreenUnitsChangeThePages() throws Exception {
        save(LONDON);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(UserPreferencesActivity.class.getName(), settings.getComponent().getClassName());

        UserPreferencesActivity screen = Robolectric.buildActivity(UserPreferencesActivity.class, settings).setup().get();
        ((android.preference.ListPreference) screen.findPreference("preferences.temperature")).setValue("fahrenheit");
        ((android.preference.ListPreference) screen.findPreference("preferences.wind.units")).setValue("kph");
        // Setting the list preferences stores the new units. Pausing and resuming the main
        // activity makes its pages show them.
        controller.pause().resume();
        idleFor(2);

        assertEquals("54° F", text(page(controller.get()), R.id.temperature));
        // 14.8 kph here and 9.2 mph at start are the same wind of about 4.1 m/s: 4.11 × 3.6 ≈ 14.8
        // and 4.11 × 2.237 ≈ 9.2.
        assertEquals("14.8 kph", text(page(controller.get()), R.id.wind_value));
    }

    @Test
    public void aboutShowsTheTextWithAMailtoLinkThatATapOpens() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(activity).getNextStartedActivity();

        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().visible().get();
        TextView view = screen.findViewById(R.id.about_text);
        android.text.Spanned shown = (android.text.Spanned) view.getText();
        android.text.style.URLSpan link = shown.getSpans(0, shown.length(), android.text.style.URLSpan.class)[0];
        // The about text carries one URLSpan, and the text it covers must equal its target without
        // the mailto scheme.
        assertTrue(shown.toString().startsWith("BeSun shows the weather"));
        assertEquals("mailto:besun.weather@example.com", link.getURL());
        assertEquals("besun.weather@example.com", shown.subSequence(shown.getSpanStart(link), shown.getSpanEnd(link)).toString());

        // a tap on the address, through the text view's own touch handling, opens the mail app
        android.text.Layout layout = view.getLayout();
        // The tap point is two characters into the link so that it lands inside the span, not on
        // its edge. Adding the total padding turns layout coordinates into view coordinates.
        int offset = shown.getSpanStart(link) + 2;
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // A down followed by an up at the same point lets the text view's link handling fire the
        // span, which starts a VIEW intent.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:besun.weather@example.com", mail.getDataString());
    }
}
