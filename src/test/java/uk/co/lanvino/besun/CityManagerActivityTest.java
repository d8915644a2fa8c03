/*
 * Drives the city manager screen: listing saved cities, search suggestions, replies that must be
 * ignored, drag reordering, edit-mode deletion and opening a city's page. For search, the test
 * sets the box text, takes the AutoCompleteService intent that the change recorded, handles that
 * intent by hand and then idles the looper. Rows are looked up by adapter position, so every check
 * relies on open() having laid out the list.
 */
package uk.co.lanvino.besun;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import uk.co.lanvino.besun.Services.AutoCompleteService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CityManagerActivityTest extends AppTest {

    private CityManagerActivity manager;

    private CityManagerActivity open() {
        manager = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        idle();
        return manager;
    }

    /**
     * findViewHolderForAdapterPosition finds only rows that are laid out, so only positions on
     * screen can be asked for.
     */
    private View row(int position) {
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int background(View view) {
        // Backgrounds are compared by the drawable resource they were created from, since two
        // drawables cannot be compared directly.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private ListView suggestions() {
        return manager.findViewById(R.id.autoCompelteList);
    }

    /** Types into the search box and runs the search service that the typing started, if any. */
    private void type(String letters) throws Exception {
        EditText search = manager.findViewById(R.id.search_city);
        search.setText(letters);
        // null when the text change started no search. In that case nothing is handled, and the
        // suggestion list keeps whatever the activity did with the new text.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            // Checks that the service received exactly the typed letters under "cityLetters"
            // before handling the intent on the test thread.
            assertEquals(letters, started.getStringExtra("cityLetters"));
            Robolectric.buildIntentService(AutoCompleteService.class, started).create().handleIntent();
        }
        idle();
    }

    /** A touch on the city list, at a point in its own coordinates. */
    private void touch(int action, int x, int y) {
        // Down time and event time are both now. x and y are in the RecyclerView's own coordinates
        // because the event is dispatched straight to it.
        long now = SystemClock.uptimeMillis();
        ((RecyclerView) manager.findViewById(R.id.recyclerView)).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    private void reply(String cityListJson) {
        // Delivers a reply as if it came from the search service, so the test can check which
        // replies the receiver accepts without typing anything.
        app.sendBroadcast(new Intent(CityManagerActivity.AutoCompleteListReceiver.RESPONSE).putExtra("cityNames", cityListJson));
        idle();
    }

    @Test
    public void listsTheSavedCitiesWithTheLocationIconOnRowZero() throws Exception {
        save(LONDON, PARIS);
        open();

        // Row 0 holds the city at the device position and shows the location icon in the trash
        // slot, while later rows hide that slot outside edit mode.
        assertEquals("London", text(row(0), R.id.city_name_manager));
        assertEquals("United Kingdom", text(row(0), R.id.country_name));
        assertEquals("12° C", text(row(0), R.id.temperature_manager));
        assertNotNull(((android.widget.ImageView) row(0).findViewById(R.id.image_manager)).getDrawable());
        assertEquals(R.drawable.ic_my_location_white_24dp, background(row(0).findViewById(R.id.trash)));
        assertEquals(View.GONE, row(1).findViewById(R.id.trash).getVisibility());
    }

    @Test
    public void searchSuggestsCitiesAndAddsTheTappedOne() throws Exception {
        save(LONDON);
        open();

        type("Par");
        assertEquals(1, suggestions().getAdapter().getCount());
        View suggestion = suggestions().getAdapter().getView(0, null, suggestions());
        assertEquals("Paris", text(suggestion, R.id.city_name));
        assertEquals("France", text(suggestion, R.id.country_name));

        type("Pa");
        assertEquals(0, suggestions().getAdapter().getCount());

        // Non-ASCII letters have to survive the round trip through the service and its reply.
        type("Łód");
        assertEquals("Łódź", text(suggestions().getAdapter().getView(0, null, suggestions()), R.id.city_name));

        type("Par");
        // The tapped city is added by a background fetch, so the test waits for the saved list to
        // change and then idles once more so the list redraws.
        suggestions().performItemClick(null, 0, 0);
        waitFor(() -> savedNames().equals(names("London", "Paris")));
        idle();
        assertEquals("Paris", text(row(1), R.id.city_name_manager));
        assertEquals("", ((EditText) manager.findViewById(R.id.search_city)).getText().toString());
        assertEquals(0, suggestions().getAdapter().getCount());

        // Adding a city that is already saved is refused with a toast, and the saved list stays
        // unchanged.
        type("Lon");
        suggestions().performItemClick(null, 0, 0);
        assertEquals("City London is already added", ShadowToast.getTextOfLatestToast());
        assertEquals(names("London", "Paris"), savedNames());
    }

    @Test
    public void searchRepliesWithoutAMatchOrForAShortenedBoxFillNothing() throws Exception {
        open();
        type("zzz");
        assertEquals(0, suggestions().getAdapter().getCount());

        // A suggestion with an empty name, and then one with id 0, each leave the list empty.
        reply("{\"count\":1,\"list\":[{\"id\":5,\"name\":\"\",\"sys\":{\"country\":\"GB\"}}]}");
        assertEquals(0, suggestions().getAdapter().getCount());
        reply("{\"count\":1,\"list\":[{\"id\":0,\"name\":\"Nowhere\",\"sys\":{\"country\":\"GB\"}}]}");
        assertEquals(0, suggestions().getAdapter().getCount());

        ((EditText) manager.findViewById(R.id.search_city)).setText("Lo");
        // With the box shortened to two letters, even a well-formed reply is not shown.
        reply("{\"count\":1,\"list\":[{\"id\":5,\"name\":\"Lorca\",\"sys\":{\"country\":\"ES\"}}]}");
        assertEquals(0, suggestions().getAdapter().getCount());
    }

    @Test
    public void draggingARowSavesTheNewOrder() throws Exception {
        save(LONDON, PARIS, TOKYO);
        open();
        // x=50 lies inside the drag area, so the down on row 0's middle picks up London. Dropping
        // below Tokyo's bottom puts the snapshot's middle below the middles of both other rows, so
        // the new position is 2 and the order becomes Paris, Tokyo, London.
        int toY = row(2).getBottom() + 10;
        touch(MotionEvent.ACTION_DOWN, 50, row(0).getTop() + row(0).getHeight() / 2);
        touch(MotionEvent.ACTION_MOVE, 50, toY);
        touch(MotionEvent.ACTION_UP, 50, toY);

        assertEquals(names("Paris", "Tokyo", "London"), savedNames());
        assertEquals("Paris", text(row(0), R.id.city_name_manager));
    }

    @Test
    public void editModeShowsTrashOnLaterRowsAndDeletes() throws Exception {
        save(LONDON, PARIS, TOKYO);
        open();
        // The delete menu item toggles edit mode.
        shadowOf(manager).clickMenuItem(R.id.action_delete);
        idle();

        assertEquals(View.VISIBLE, row(1).findViewById(R.id.trash).getVisibility());
        assertEquals(R.drawable.ic_delete_white_24dp, background(row(1).findViewById(R.id.trash)));
        // Row 0's slot holds the location icon, so clicking it deletes nothing. The click on row 1
        // removes Paris.
        row(0).findViewById(R.id.trash).performClick();
        row(1).findViewById(R.id.trash).performClick();
        idle();
        assertEquals(names("London", "Tokyo"), savedNames());

        // A second press leaves edit mode and hides the trash again.
        shadowOf(manager).clickMenuItem(R.id.action_delete);
        idle();
        assertEquals(View.GONE, row(1).findViewById(R.id.trash).getVisibility());
    }

    @Test
    public void tappingACityImageOpensItsPageAndBackLeaves() throws Exception {
        save(LONDON, PARIS);
        open();
        // x=250 is outside the drag area, so the touch reaches the row itself, and the row starts
        // MainActivity for that position.
        int y = row(1).getTop() + row(1).getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, 250, y);
        touch(MotionEvent.ACTION_UP, 250, y);
        Intent page = shadowOf(manager).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, page).setup().get();
        // Two seconds let the delayed page selection run, after which the pager shows the tapped
        // city's page at index 1.
        idleFor(2);
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Paris, FR", text(main.getWindow().getDecorView(), R.id.toolbar_title));

        // The back arrow finishes the manager.
        manager.findViewById(R.id.toolbar_arrow_back).performClick();
        assertTrue(manager.isFinishing());
    }
}
