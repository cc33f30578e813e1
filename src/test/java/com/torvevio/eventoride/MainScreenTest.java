/*
 * Runs the main screen under Robolectric against events posted to the test backend. It checks the
 * radar's drawing and touch handling, the slider's snapping and radius, the day-grouped list and
 * back navigation, the category tiles' toggle and filter, and the drawer's login gate. Most tests
 * start from withEvents. Their assertions then read static state the app fills:
 * DrawSurfaceView.positions, DrawSurfaceView.props and EventFragmentActivity's radiusString and
 * showingAll. These statics reflect the last draw or tap, so each read follows the action it
 * checks.
 */
package com.torvevio.eventoride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvevio.eventoride.Event.AddEventActivity;
import com.torvevio.eventoride.Event.AddressActivity;
import com.torvevio.eventoride.Event.FeaturedEventsActivity;
import com.torvevio.eventoride.Event.MyEventsActivity;
import com.torvevio.eventoride.Utilities.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 2 to 5: the AR radar, the sticky list, the category tiles and the drawer. */
public class MainScreenTest extends AppHarness {

    /**
     * Posts four events at day offsets 0, 0, 1 and 4, two of them under category "26", then adds
     * sensors and opens the main screen. The tests expect only "Near comedy" and "Week comedy"
     * inside the opening radius, and all four inside the top radius.
     */
    private EventFragmentActivity withEvents() {
        // The fifth argument is 2, 20, 80 and 3 across these events, and the slider test drops
        // only the 80 one at radius 20, so the tests treat it as distance in km from the fix.
        postEvent("Near comedy", day(0, "23:00"), lat, lng, 2, "26", false, "");
        postEvent("Mid business", day(0, "23:30"), lat, lng, 20, "1", false, "");
        postEvent("Far concert", day(1, "10:00"), lat, lng, 80, "2", false, "");
        postEvent("Week comedy", day(4, "10:00"), lat, lng, 3, "26", false, "");
        addSensors();
        return openMainScreen();
    }

    /**
     * Draws the radar onto an offscreen bitmap of its own size, then returns the names in
     * DrawSurfaceView.positions. Reading after the draw makes the result follow the current radius
     * and filter.
     */
    private static List<String> drawnEvents(Activity activity) {
        View radar = activity.findViewById(R.id.drawSurfaceView);
        // Bitmap.createBitmap throws on a zero width or height, so this needs the screen to have
        // been laid out already.
        radar.draw(new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888)));
        List<String> names = new ArrayList<>();
        for (Position position : DrawSurfaceView.positions) {
            names.add(position.event_name);
        }
        return names;
    }

    /**
     * Keeps the points' order, so assertions on the result check order as well as content.
     */
    private static List<String> names(List<Point> points) {
        List<String> names = new ArrayList<>();
        for (Point p : points) {
            names.add(p.event_name);
        }
        return names;
    }

    @Test
    public void radarShowsTheEventsInsideTheSliderRadiusAndACardTapOpensTheEvent() {
        EventFragmentActivity main = withEvents();
        assertEquals(List.of("Near comedy", "Week comedy"), drawnEvents(main));

        // positions.get(0) is the first drawn card, "Near comedy". The test expects a touch 10
        // pixels right of and below its x, y to count as a tap on that card.
        Position near = DrawSurfaceView.positions.get(0);
        View radar = main.findViewById(R.id.drawSurfaceView);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched, with no ACTION_UP after it, so the radar has to open the
        // event on the down event alone.
        radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, near.x + 10, near.y + 10, 0));
        Intent details = nextStarted(main);
        assertEquals(AddressActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Near comedy", details.getStringExtra("title"));
        assertEquals(lat, details.getDoubleExtra("clat", 0), 1e-9);
    }

    @Test
    public void withTwelveCardsShownTheWeeksOthersAreNeitherDrawnNorTappable() {
        // Thirteen events, all on day 4 and at 1, which is one more than the twelve cards the test
        // expects the radar to draw.
        for (int i = 0; i < 13; i++) {
            postEvent("Week " + i, day(4, "10:00"), lat, lng, 1, "26", false, "");
        }
        addSensors();
        EventFragmentActivity main = openMainScreen();
        // The static flag is set directly, as when no category is selected. The draw that follows
        // must still stop at 12 of the 13.
        EventFragmentActivity.showingAll = true;
        assertEquals(12, drawnEvents(main).size());
    }

    @Test
    public void recreatingTheMainScreenKeepsOneFragmentAndOneIconSet() {
        addSensors();
        // setup runs the activity through resume, and recreate then destroys it and builds it
        // again from saved state.
        ActivityController<EventFragmentActivity> controller = Robolectric.buildActivity(EventFragmentActivity.class).setup();
        controller.recreate();
        // Only fragments placed in fragment_container count; any other fragment the manager holds
        // is skipped.
        int shown = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            shown += fragment.getId() == R.id.fragment_container ? 1 : 0;
        }
        assertEquals(1, shown);
        // idBitmaps is static, so it outlives the recreated activity. Expecting 18 means the
        // rebuild does not add a second set.
        assertEquals(18, DrawSurfaceView.idBitmaps.size());
    }

    @Test
    public void sliderSnapsToFiveKmStopsAndItsTopStopMeansOneHundredKm() {
        EventFragmentActivity main = withEvents();
        SeekBar slider = main.findViewById(R.id.seekBar);
        // Each pair is the progress set and the progress expected back: 3 snaps to 5, 47 to 45 and
        // 49 to 50, the nearest multiple of 5. radiusString then reads "5", "45" and "100", so the
        // top stop, 50, stands for 100 while the lower stops read as their own value.
        int[][] snaps = {{3, 5}, {47, 45}, {49, 50}};
        String[] radius = {"5", "45", "100"};
        for (int i = 0; i < snaps.length; i++) {
            slider.setProgress(snaps[i][0]);
            assertEquals(snaps[i][1], slider.getProgress());
            assertEquals(radius[i], EventFragmentActivity.radiusString);
        }
        // The slider is now at its top stop, which takes in all four events. They come back in
        // posting order, which here is also start order.
        assertEquals(List.of("Near comedy", "Mid business", "Far concert", "Week comedy"), drawnEvents(main));
        // 20 is already a stop, so it stays at 20. At that radius only the event posted at 80
        // drops out.
        slider.setProgress(20);
        assertEquals(List.of("Near comedy", "Mid business", "Week comedy"), drawnEvents(main));
    }

    @Test
    public void listShowsTheEventsUnderDayHeadersAndTheIconsAndBackSwitchViews() {
        EventFragmentActivity main = withEvents();
        click(main, R.id.menu_list);
        idle(500);
        // After the switch to the list, the AR icon is expected to be visible as the way back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_ar).getVisibility());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertNotNull(list);
        // Measured and laid out by hand at 720 by 4000 so that all four rows exist as children. A
        // RecyclerView creates child views only for rows inside its bounds.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        assertEquals(4, list.getAdapter().getItemCount());

        // a header above the first row of each day only
        List<String> headed = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // room is the space the item decoration adds above a row: row top minus decorated top.
            // A positive value marks a day header. The two Today rows show the rule: the first
            // gets a header, the second ("Mid business") gets 0.
            int room = row.getTop() - list.getLayoutManager().getDecoratedTop(row);
            // The test indexes props by adapter position, so it expects list rows in props order.
            Point p = DrawSurfaceView.props.get(list.getChildAdapterPosition(row));
            headed.add(p.getLabel() + (room > 0 ? " header" : ""));
        }
        assertEquals(List.of("Today header", "Today", "Tomorrow header", "This Week header"), headed);

        // Child 2 is "Far concert", the single Tomorrow row.
        list.getChildAt(2).performClick();
        Intent details = nextStarted(main);
        assertEquals(AddressActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Far concert", details.getStringExtra("title"));

        // The first back returns from the list to the radar. The second only shows the exit toast
        // and leaves the activity open. The third finishes it.
        main.onBackPressed();
        idle(500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_list).getVisibility());
        assertNotNull(main.findViewById(R.id.drawSurfaceView));
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Finds the visible grid tile whose label equals name and returns its image, the view the
     * tests click and whose drawables show selection. It throws AssertionError so that a missing
     * tile fails with its name.
     */
    private static View tile(EventFragmentActivity main, String name) {
        RecyclerView grid = main.findViewById(R.id.card_recycler_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.txt_category)).getText().toString().equals(name)) {
                return tile.findViewById(R.id.img_category);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void aCategoryTapTogglesItsTileAndFiltersTheEvents() {
        EventFragmentActivity main = withEvents();
        RecyclerView grid = main.findViewById(R.id.card_recycler_view);
        // tile() looks only among child views, so the test waits for the adapter and all nine
        // tiles first.
        waitUntil("the category tiles", () -> grid.getAdapter() != null && grid.getChildCount() == 9);

        ImageView comedy = (ImageView) tile(main, "Comedy");
        comedy.performClick();
        // Comedy selects id "26", which both comedy events carry, so props narrows to those two.
        assertEquals(List.of("Near comedy", "Week comedy"), names(DrawSurfaceView.props));
        // The adapter rebinds here, so the tile is looked up again. Its highlighted drawables must
        // survive rebinding, not only come from the click.
        grid.getAdapter().notifyDataSetChanged();
        idle(100);
        comedy = (ImageView) tile(main, "Comedy");
        assertEquals(R.drawable.circle_bg_h, shadowOf(comedy.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.comedy_select, shadowOf(comedy.getDrawable()).getCreatedFromResId());

        // A second tap deselects the tile: the plain background returns and, with nothing
        // selected, all four events are back.
        comedy.performClick();
        assertEquals(R.drawable.circle_bg, shadowOf(comedy.getBackground()).getCreatedFromResId());
        assertEquals(4, DrawSurfaceView.props.size());

        // No posted event carries Wellness's id, so props empties and a snackbar reports it. Its
        // action brings all four events back.
        tile(main, "Wellness").performClick();
        assertEquals(0, DrawSurfaceView.props.size());
        idle(500);
        TextView message = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Sorry, no events found.", message.getText().toString());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(4, DrawSurfaceView.props.size());
    }

    @Test
    public void categoryFilterKeepsEventsOfAnySelectedIdAndNoneSelectedKeepsAll() {
        EventFragmentActivity main = withEvents();
        RecyclerView grid = main.findViewById(R.id.card_recycler_view);
        waitUntil("the category tiles", () -> grid.getChildCount() == 9);
        // With two tiles selected, events of either id ("26" or "1") are kept, in posting order.
        // showingAll stays false while any tile is selected and turns true again once both are
        // tapped off.
        tile(main, "Comedy").performClick();
        tile(main, "Business").performClick();
        assertEquals(List.of("Near comedy", "Mid business", "Week comedy"), names(DrawSurfaceView.props));
        assertFalse(EventFragmentActivity.showingAll);
        tile(main, "Comedy").performClick();
        tile(main, "Business").performClick();
        assertEquals(4, DrawSurfaceView.props.size());
        assertTrue(EventFragmentActivity.showingAll);
    }

    @Test
    public void loggedOutDrawerItemsAskToLogInAndOpenTheChosenScreenAfterLogin() {
        EventFragmentActivity main = withEvents();
        // Parallel arrays pairing each drawer item with the screen it must open after login.
        int[] items = {R.id.btn_featuredEvents, R.id.btn_myEvents, R.id.btn_createEvent};
        Class<?>[] screens = {FeaturedEventsActivity.class, MyEventsActivity.class, AddEventActivity.class};
        for (int i = 0; i < items.length; i++) {
            click(main, items[i]);
            // While logged out, each item shows a dialog starting "Please login to". Its positive
            // button starts LoginPage, and a RESULT_OK from that activity makes the main screen
            // start the item's own screen.
            assertTrue(dialogText().startsWith("Please login to"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginPage.class.getName(), login.getComponent().getClassName());
            shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }

        // With a saved session for user "7", the next activity started is AddEventActivity itself,
        // with no login round first.
        new SessionManager(main).createLoginSession("7", "a@b.c", "", "A", "", "", "");
        click(main, R.id.btn_createEvent);
        assertEquals(AddEventActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
