/*
 * Drives EventCompass directly: drawer items and the login detour for creating an event, the
 * radius slider against the radar's drawn positions, the category picker, the list and radar
 * switch, the ads panel, and a lifecycle run without location permission. Radar checks read static
 * fields of DrawSurfaceView and EventFragmentActivity rather than the activity's own state.
 */
package com.torvevio.eventoride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.anton46.collectionitempicker.CollectionPicker;
import com.torvevio.eventoride.Event.AddEventActivity;
import com.torvevio.eventoride.Event.MyEventsActivity;
import com.torvevio.eventoride.Utilities.Ads.Ads;
import com.torvevio.eventoride.Utilities.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Job 14: EventCompass started directly. */
public class EventCompassTest extends AppHarness {

    /**
     * All device setup comes before setup(), since setup runs the activity's creation:
     * permissions, a cached fix at this test's place, and the three sensor types.
     */
    private ActivityController<EventCompass> compass() {
        grantLocation();
        networkFix(lat, lng);
        addSensors();
        return Robolectric.buildActivity(EventCompass.class).setup();
    }

    /**
     * Fires a drawer item, then waits on the main looper for the next activity the screen starts
     * and returns its class name.
     */
    private static String startedBy(Activity activity, Menu menu, int item) {
        menu.performIdentifierAction(item, 0);
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void drawerMenuCreatesSharesSignsInAndOut() {
        EventCompass compass = compass().get();
        Menu menu = ((NavigationView) compass.findViewById(R.id.nav_view)).getMenu();

        menu.performIdentifierAction(R.id.nav_share, 0);
        // Sharing goes through a chooser, so the send intent is read from its EXTRA_INTENT; its
        // text must carry the app's package id.
        Intent share = nextStarted(compass).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.torvevio.eventoride"));
        assertEquals(Settings.class.getName(), startedBy(compass, menu, R.id.nav_settings));

        menu.performIdentifierAction(R.id.nav_create_event, 0);
        // With no session, creating an event first asks for a login; the positive button opens
        // LoginPage, and feeding RESULT_OK back for that request leads on to AddEventActivity.
        assertEquals("Please login to Create Event", dialogText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = nextStarted(compass);
        assertEquals(LoginPage.class.getName(), login.getComponent().getClassName());
        shadowOf(compass).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(AddEventActivity.class.getName(), nextStarted(compass).getComponent().getClassName());

        assertEquals(LoginPage.class.getName(), startedBy(compass, menu, R.id.nav_signin));
        // A session written through SessionManager makes My Events open its screen; signing out
        // asks for confirmation and then clears the session.
        new SessionManager(compass).createLoginSession("9", "a@b.c", "", "A", "", "", "");
        assertEquals(MyEventsActivity.class.getName(), startedBy(compass, menu, R.id.nav_my_events));
        menu.performIdentifierAction(R.id.nav_signout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(new SessionManager(compass).isLogged());
    }

    @Test
    public void sliderFeedsTheRadarAndThePickerAndListSwitchWork() {
        // Two events today at 23:00; by postEvent's conversion, 2 km north is about 0.018 degrees
        // of latitude and 30 km about 0.27.
        postEvent("Two km", day(0, "23:00"), lat, lng, 2, "1", false, "");
        postEvent("Thirty km", day(0, "23:00"), lat, lng, 30, "1", false, "");
        // The main screen is opened at the same place before the compass is built, since the radar
        // state asserted below is static.
        openMainScreen();
        ActivityController<EventCompass> controller = compass();
        EventCompass compass = controller.get();

        SeekBar slider = compass.findViewById(R.id.seekBar);
        View radar = compass.findViewById(R.id.drawSurfaceView);
        // Progress 49 is expected to give the radius string 100; drawing the radar into an
        // offscreen bitmap fills positions with both events, and progress 12 leaves one.
        slider.setProgress(49);
        assertEquals("100", EventFragmentActivity.radiusString);
        radar.draw(new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(2, DrawSurfaceView.positions.size());
        slider.setProgress(12);
        radar.draw(new Canvas(Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(1, DrawSurfaceView.positions.size());

        CollectionPicker picker = compass.findViewById(R.id.collection_item_picker);
        TextView more = compass.findViewById(R.id.txt_more);
        // The toggle expands the picker from 7 to 17 chips and back; the second chip of the first
        // row is then checked under the key itm2.
        more.performClick();
        assertEquals("- less", more.getText().toString());
        assertEquals(17, chips(picker));
        more.performClick();
        assertEquals(7, chips(picker));
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(picker.getCheckedItems().containsKey("itm2"));

        // List mode shows the recycler and hides the slider; radar mode shows the AR view and
        // brings the slider back.
        click(compass, R.id.menu_list);
        assertEquals(View.VISIBLE, compass.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, slider.getVisibility());
        click(compass, R.id.menu_ar);
        assertEquals(View.VISIBLE, compass.findViewById(R.id.ar_view).getVisibility());
        assertEquals(View.VISIBLE, slider.getVisibility());
    }

    @Test
    public void itsOwnAdsLoadAndTheListViewCountsThem() {
        // The shared Ads data is emptied first, then the test waits until three ads are known.
        Ads.getInstance(app).setAdsData(new ArrayList<>());
        ActivityController<EventCompass> controller = compass();
        EventCompass compass = controller.get();
        waitUntil("the ads", () -> Ads.getInstance(compass).getTotalAds() == 3);
        click(compass, R.id.menu_list);
        // A pause and resume in list mode, then 30 s of looper clock, should show the ads panel
        // with its counter at 0/3.
        controller.pause().resume();
        idle(30000);
        assertEquals(View.VISIBLE, compass.findViewById(R.id.ads_layout).getVisibility());
        assertEquals("0/3", ((TextView) compass.findViewById(R.id.adsTitle)).getText().toString());

        View fab = compass.findViewById(R.id.fab), close = compass.findViewById(R.id.iv_ads_close);
        int[] fabAt = new int[2], closeAt = new int[2];
        fab.getLocationOnScreen(fabAt);
        close.getLocationOnScreen(closeAt);
        // The fab's bottom edge must sit at or above the close icon's top edge, so the two never
        // overlap.
        assertTrue(fabAt[1] + fab.getHeight() <= closeAt[1]);
        // The backend's click counts for ads 1 to 3 are summed before closing, so the test can
        // show that closing starts no activity and records no click.
        int clicks = backend.clicks("1") + backend.clicks("2") + backend.clicks("3");
        compass.findViewById(R.id.iv_ads_close).performClick();
        idle(1000);
        assertEquals(View.GONE, compass.findViewById(R.id.ads_layout).getVisibility());
        assertNull(shadowOf(compass).getNextStartedActivity());
        assertEquals(clicks, backend.clicks("1") + backend.clicks("2") + backend.clicks("3"));
    }

    @Test
    public void withoutLocationPermissionItPausesAndClosesCleanly() {
        // Only sensors are added, with no permission or fix; the whole run from create to destroy
        // must finish without throwing.
        addSensors();
        Robolectric.buildActivity(EventCompass.class).setup().pause().stop().destroy();
    }

    /**
     * Chips sit in row groups, so the total is the sum of each row's children; rows of 4 and 3
     * give 7.
     */
    private static int chips(CollectionPicker picker) {
        int chips = 0;
        for (int row = 0; row < picker.getChildCount(); row++) {
            chips += ((ViewGroup) picker.getChildAt(row)).getChildCount();
        }
        return chips;
    }
}
