/*
 * Checks the featured and my-events lists against events posted at each test's own place, opening
 * each screen from the main screen's drawer while logged in. The helpers force layout on a
 * detached RecyclerView and read each row's name and time. The last test binds all three list
 * adapters directly, checking how each formats a start and hands the thumbnail to the image
 * loader.
 */
package com.torvevio.eventoride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvevio.eventoride.Event.AddEventActivity;
import com.torvevio.eventoride.Event.AddressActivity;
import com.torvevio.eventoride.Event.EventListAdapter;
import com.torvevio.eventoride.Event.FeaturedEventsActivity;
import com.torvevio.eventoride.Event.FeaturedEventsAdapter;
import com.torvevio.eventoride.Event.MyEventsActivity;
import com.torvevio.eventoride.Event.MyEventsAdapter;
import com.torvevio.eventoride.Utilities.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 7 and 8: featured events and my events, opened from the drawer while logged in. */
public class EventListsTest extends AppHarness {

    /**
     * Opens the main screen, logs in as userId, clicks the item, checks which screen was started,
     * and builds that screen from the same intent so its extras carry over.
     */
    private <T extends android.app.Activity> T fromDrawer(int item, Class<T> screen, String userId) {
        EventFragmentActivity main = openMainScreen();
        new SessionManager(main).createLoginSession(userId, "u@example.com", "", "U", "", "", "");
        click(main, item);
        Intent intent = nextStarted(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Measures and lays out at exactly 720 by 4000 px so the recycler binds rows without a window;
     * each row becomes "name / time".
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txt_event_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.txt_event_time)).getText());
        }
        return rows;
    }

    /**
     * The "MMM dd" form the time column is expected to show, in the default locale; 2 days from
     * today gives that day's month and day.
     */
    private static String monthDay(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("MMM dd").format(calendar.getTime());
    }

    /**
     * Runs 500 ms of looper clock before reading the design library's snackbar text view.
     */
    private static String snackbar(android.app.Activity activity) {
        idle(500);
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void featuredShowsOnlyFeaturedEventsWithin75KmAndARowOpensTheEvent() {
        // All three start two days ahead; 10 km north is about 0.09 degrees and 100 km about 0.9,
        // so only the featured event at 10 km is expected in the list.
        postEvent("Featured near", day(2, "18:00"), lat, lng, 10, "1", true, "");
        postEvent("Plain near", day(2, "18:00"), lat, lng, 10, "1", false, "");
        postEvent("Featured far", day(2, "18:00"), lat, lng, 100, "1", true, "");
        FeaturedEventsActivity featured = fromDrawer(R.id.btn_featuredEvents, FeaturedEventsActivity.class, "f1");
        RecyclerView list = featured.findViewById(R.id.featured_events_recyclerView);
        waitUntil("the featured events", () -> list.getAdapter().getItemCount() > 0);

        assertEquals(List.of("Featured near / " + monthDay(2)), rows(list));
        // The adapter's private data field is read by reflection to check the label; an event two
        // days ahead is expected to be Upcoming.
        List<Point> shown = ReflectionHelpers.getField(list.getAdapter(), "data");
        assertEquals("Upcoming", shown.get(0).getLabel());
        list.getChildAt(0).performClick();
        Intent details = nextStarted(featured);
        assertEquals(AddressActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Featured near", details.getStringExtra("title"));
        // The details intent carries the event's own latitude, lat plus 10 / 111.195, about 0.0899
        // degrees north.
        assertEquals(lat + 10 / 111.195, details.getDoubleExtra("lat", 0), 1e-6);
    }

    @Test
    public void featuredWithNoneNearSaysSo() {
        // Nothing is posted at this place, so the screen is expected to answer with a snackbar;
        // the wait ends once one exists.
        FeaturedEventsActivity featured = fromDrawer(R.id.btn_featuredEvents, FeaturedEventsActivity.class, "f2");
        waitUntil("the answer", () -> featured.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Sorry, no featured events found.", snackbar(featured));
    }

    @Test
    public void myEventsShowsOnlyTheUsersOwnEvents() {
        // Both user ids carry this test's latitude, so events posted by other tests never match.
        String me = "me-" + lat, other = "other-" + lat;
        postEvent("Mine", day(3, "19:00"), lat, lng, 1, "1", false, me);
        postEvent("Someone else's", day(3, "19:00"), lat, lng, 1, "1", false, other);
        MyEventsActivity mine = fromDrawer(R.id.btn_myEvents, MyEventsActivity.class, me);
        RecyclerView list = mine.findViewById(R.id.myevents_recyclerView);
        waitUntil("my events", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Mine / " + monthDay(3)), rows(list));
    }

    @Test
    public void myEventsWithNoneOffersCreateEvent() {
        // With no events for this user, the snackbar offers an action that opens AddEventActivity.
        MyEventsActivity mine = fromDrawer(R.id.btn_myEvents, MyEventsActivity.class, "nobody-" + lat);
        waitUntil("the answer", () -> mine.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Sorry, no events found.", snackbar(mine));
        mine.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(AddEventActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
    }

    /**
     * Binds each adapter to three points: the two dated starts are expected as "Sep 02", and "TBA"
     * passes through as given.
     */
    @Test
    public void everyEventListShowsTheThumbnailAndEachStartAsMonthAndDayOrAsGiven() {
        EventFragmentActivity activity = Robolectric.buildActivity(EventFragmentActivity.class).setup().get();
        ArrayList<Point> points = new ArrayList<>();
        // The thumbnail URI points at port 9 on loopback; the check only reads the URI the loader
        // has taken for the view, which begins with the image URI and an underscore.
        String image = "http://127.0.0.1:9/event.png";
        String[] starts = {"2017-09-02 10:00:00 UTC", "Sat Sep 2 2017 10:00 AM", "TBA"}, shown = {"Sep 02", "Sep 02", "TBA"};
        for (String start : starts) {
            points.add(new Point(0, 0, "Event", start, "", image, "Today", "A talk", null, "1"));
        }
        List<RecyclerView.Adapter> adapters = List.of(new EventListAdapter(activity, points),
                new FeaturedEventsAdapter(activity, points), new MyEventsAdapter(activity, points));
        for (RecyclerView.Adapter adapter : adapters) {
            for (int i = 0; i < points.size(); i++) {
                // A bare FrameLayout serves as the inflation parent, and each position gets a
                // fresh holder.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
                adapter.onBindViewHolder(holder, i);
                TextView time = holder.itemView.findViewById(R.id.txt_event_time);
                assertEquals(adapter.getClass().getSimpleName(), shown[i], time.getText().toString());
                assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) holder.itemView.findViewById(R.id.img_event)).startsWith(image + "_"));
            }
        }
    }
}
