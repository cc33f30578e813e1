/*
 * Exercises the create-event form, the event details screen, settings and feedback, reaching each
 * screen from a main screen opened at the test's own place, usually after writing a login session
 * directly through SessionManager. Results are checked on the screens, in toasts and dialogs, and
 * in what the backend stored.
 */
package com.torvevio.eventoride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvevio.eventoride.Event.AddEventActivity;
import com.torvevio.eventoride.Event.AddressActivity;
import com.torvevio.eventoride.Event.MyEventsActivity;
import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 9 to 12: create event, event details, settings, help and feedback. */
public class EventScreensTest extends AppHarness {

    /**
     * Opens the main screen, then writes a session for userId so the logged-in paths are taken.
     */
    private EventFragmentActivity loggedInMainScreen(String userId) {
        EventFragmentActivity main = openMainScreen();
        new SessionManager(main).createLoginSession(userId, "u@example.com", "", "U", "", "", "");
        return main;
    }

    /**
     * Clicks Create Event and builds AddEventActivity from the intent the main screen started.
     */
    private AddEventActivity createForm(EventFragmentActivity main) {
        click(main, R.id.btn_createEvent);
        return Robolectric.buildActivity(AddEventActivity.class, nextStarted(main)).setup().get();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The event is created at the device's place today at 23:45, shows as my only event, and is in
     * the radar's static props when the main screen is next opened.
     */
    @Test
    public void aCreatedEventShowsInMyEventsAndOnTheNextStartsMainScreen() {
        String me = "creator-" + lat;
        EventFragmentActivity main = loggedInMainScreen(me);
        AddEventActivity form = createForm(main);
        type(form, R.id.et_event_name, "Rooftop Comedy");
        type(form, R.id.et_description, "Jokes with a view");
        type(form, R.id.et_start, day(0, "23:45"));
        type(form, R.id.et_venue_name, "The Roof");
        ((Spinner) form.findViewById(R.id.sp_category)).setSelection(1);
        click(form, R.id.btn_create);
        // The form finishing marks the end of the create request; the toast confirms it.
        waitUntil("the event to be created", form::isFinishing);
        assertEquals("Event created", ShadowToast.getTextOfLatestToast());

        click(main, R.id.btn_myEvents);
        MyEventsActivity mine = Robolectric.buildActivity(MyEventsActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = mine.findViewById(R.id.myevents_recyclerView);
        waitUntil("my events", () -> list.getAdapter().getItemCount() == 1);

        openMainScreen();
        assertEquals(1, DrawSurfaceView.props.size());
        Point created = DrawSurfaceView.props.get(0);
        assertEquals("Rooftop Comedy", created.event_name);
        assertEquals("Today", created.getLabel());
        // The test expects spinner position 1 to store category id 26.
        assertTrue(created.event_categories.contains("26"));
        assertEquals(lat, created.latitude, 1e-9);
    }

    /**
     * An empty name and then an empty start each bring up their own dialog; after 2 s of looper
     * clock the form must still be open.
     */
    @Test
    public void createRefusesAnEmptyNameOrStartAndPostsNothing() {
        AddEventActivity form = createForm(loggedInMainScreen("refused-" + lat));
        type(form, R.id.et_start, day(1, "10:00"));
        click(form, R.id.btn_create);
        assertEquals("Please enter event name", dialogText());

        type(form, R.id.et_event_name, "Nameless no more");
        type(form, R.id.et_start, "");
        click(form, R.id.btn_create);
        assertEquals("Please enter start time", dialogText());
        idle(2000);
        assertFalse(form.isFinishing());
    }

    @Test
    public void detailsShowTheEventItsDistanceAndShareIt() {
        // a place of its own, as a degree's length on the ground depends on the latitude
        lat = 10;
        lng = 100;
        // 11.1195 km is exactly 0.1 degree of latitude by postEvent's conversion; the screen is
        // expected to show 11.06 Km for that offset at latitude 10.
        postEvent("Harbour Lights", day(1, "19:30"), lat, lng, 11.1195, "1", false, "");
        EventFragmentActivity main = openMainScreen();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Forced layout so the first row exists to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        list.getChildAt(0).performClick();
        AddressActivity details = Robolectric.buildActivity(AddressActivity.class, nextStarted(main)).setup().get();

        assertEquals("Harbour Lights", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("11.06 Km away", ((TextView) details.findViewById(R.id.txt_distance)).getText().toString());
        String address = ((TextView) details.findViewById(R.id.txt_address)).getText().toString();
        assertTrue(address.contains("Testville"));

        click(details, R.id.btn_share);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text opens with the title and a newline, holds the 19:30 start as 07:30 PM,
        // and ends with the address shown on screen.
        assertTrue(text, text.startsWith("Harbour Lights\n") && text.contains("07:30 PM") && text.endsWith(address));
    }

    /**
     * Help, terms and policies open HelpFeedback and the ApisList URIs; logout is visible while
     * logged in, and after confirming, the session is cleared and logout is hidden.
     */
    @Test
    public void settingsOpenHelpTheTermsAndPoliciesAndLogOut() {
        EventFragmentActivity main = loggedInMainScreen("settings-" + lat);
        click(main, R.id.iv_settings);
        Settings settings = Robolectric.buildActivity(Settings.class, nextStarted(main)).setup().get();

        click(settings, R.id.txt_help);
        assertEquals(HelpFeedback.class.getName(), nextStarted(settings).getComponent().getClassName());
        click(settings, R.id.txt_terms);
        assertEquals(Uri.parse(ApisList.terms), nextStarted(settings).getData());
        click(settings, R.id.txt_policies);
        assertEquals(Uri.parse(ApisList.policies), nextStarted(settings).getData());

        View logout = settings.findViewById(R.id.txt_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 100 ms of looper clock passes before the session and visibility are checked.
        idle(100);
        assertFalse(new SessionManager(app).isLogged());
        assertEquals(View.GONE, logout.getVisibility());
    }

    /**
     * The session is written on the application context, with no main screen; an empty message
     * brings up a dialog, and a sent one is stored on the backend under this user's id.
     */
    @Test
    public void feedbackIsPostedWithTheUserIdAndTheAnswerShown() throws Exception {
        String me = "feedback-" + lat;
        new SessionManager(app).createLoginSession(me, "u@example.com", "", "U", "", "", "");
        HelpFeedback help = Robolectric.buildActivity(HelpFeedback.class).setup().get();
        click(help, R.id.btn_send);
        assertEquals("Please enter message", dialogText());

        type(help, R.id.et_message, "The radar is great");
        click(help, R.id.btn_send);
        waitUntil("the feedback to be sent", help::isFinishing);
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        List<String> stored = new ArrayList<>();
        for (JSONObject feedback : backend.feedback()) {
            stored.add(feedback.getString("user_id") + ": " + feedback.getString("feedback"));
        }
        assertTrue(stored.contains(me + ": The radar is great"));
    }
}
