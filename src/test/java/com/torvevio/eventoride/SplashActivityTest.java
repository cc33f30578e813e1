/*
 * Runs SplashActivity under Robolectric, with location permissions, provider state and fixes set
 * through shadows, and events served by the test backend. The first test checks the normal path:
 * the splash loads this week's nearby events into DrawSurfaceView.props in start order, sends the
 * fix to the backend and starts EventFragmentActivity. The other tests cover the exits and
 * detours: a server error shown as dialog text, denied permissions, GPS off with the settings
 * screen declined or accepted, and no cached fix until a first location update.
 */
package com.torvevio.eventoride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.torvevio.eventoride.Utilities.Gradient.ShimmerTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SplashActivityTest extends AppHarness {

    @Test
    public void loadsTheWeeksEventsInStartOrderAndOpensTheMainScreen() throws Exception {
        // Posted in reverse start order. The assertions expect props sorted by start time, with
        // the day-20 event outside the week left out, and "Too far", the only one posted with 150,
        // left out too.
        postEvent("In twenty days", day(20, "12:00"), lat, lng, 3, "1", false, "");
        postEvent("In five days", day(5, "12:00"), lat, lng, 3, "1", false, "");
        postEvent("Tomorrow", day(1, "09:00"), lat, lng, 3, "1", false, "");
        postEvent("Today", day(0, "23:58"), lat, lng, 3, "1", false, "");
        postEvent("Too far", day(0, "23:58"), lat, lng, 150, "1", false, "");

        grantLocation();
        networkFix(lat, lng);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1600);
        ShimmerTextView status = splash.findViewById(R.id.s_text);
        assertEquals("Getting your current location...", status.getText().toString());
        Intent main = nextStarted(splash);

        assertEquals(EventFragmentActivity.class.getName(), main.getComponent().getClassName());
        // Once the splash hands over to the main screen, it finishes itself.
        assertTrue(splash.isFinishing());
        List<String> names = new ArrayList<>(), labels = new ArrayList<>();
        for (Point p : DrawSurfaceView.props) {
            names.add(p.event_name);
            labels.add(p.getLabel());
        }
        assertEquals(List.of("Today", "Tomorrow", "In five days"), names);
        // Labels follow the day offset: 0 gives "Today", 1 "Tomorrow" and 5 "This Week".
        assertEquals(List.of("Today", "Tomorrow", "This Week"), labels);
        assertEquals(lat, EventCompass.latitude, 1e-9);
        // The last position the backend recorded must carry this fix's latitude.
        JSONObject position = backend.positions().get(backend.positions().size() - 1);
        assertEquals(lat, position.getDouble("lat"), 1e-9);
    }

    @Test
    public void aServerErrorShowsItsMessage() {
        grantLocation();
        // Latitude 91 is outside ±90, so the backend's events-by-place answers with an "Exception"
        // message. The splash shows it as dialog text and stays open.
        networkFix(91, lng);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the server's error", () -> dialogText() != null);
        assertEquals("No place at latitude 91.0, longitude " + lng, dialogText());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void denyingBothLocationPermissionsClosesTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five permissions are asked in one request, and the answers match them by index. Denying
        // only indexes 1 and 2 is expected to close the splash.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] answers = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        assertEquals(5, asked.length);
        splash.onRequestPermissionsResult(100, asked, answers);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantingLocationWhenAskedOpensTheMainScreenOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        grantLocation();
        networkFix(lat, lng);
        // new int[] is all zeros, and PERMISSION_GRANTED is 0, so every asked permission counts as
        // granted.
        splash.onRequestPermissionsResult(100, asked, new int[asked.length]);
        nextStarted(splash);
        idle(20000);
        // Nothing more is started after the long idle, so the grant path must start the main
        // screen exactly once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Takes the next started activity and asserts it is the system location-settings screen, which
     * the splash opens while GPS is off.
     */
    private Intent locationSettingsAsked(SplashActivity splash) {
        Intent settings = nextStarted(splash);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        return settings;
    }

    @Test
    public void withGpsOffDecliningLocationSettingsClosesTheSplash() {
        grantLocation();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(splash).receiveResult(locationSettingsAsked(splash), Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withGpsOffTurningLocationOnGoesOnToTheMainScreen() {
        postEvent("After settings", day(0, "23:59"), lat, lng, 1, "1", false, "");
        grantLocation();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent settings = locationSettingsAsked(splash);
        // GPS is enabled and a fix is set before the OK result arrives, so both are in place when
        // the splash resumes after settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        networkFix(lat, lng);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(EventFragmentActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(List.of("After settings"), List.of(DrawSurfaceView.props.get(0).event_name));
    }

    @Test
    public void withNoCachedFixTheFirstLocationUpdateLoadsTheEvents() {
        postEvent("Found later", day(1, "12:00"), lat, lng, 1, "1", false, "");
        grantLocation();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(5000);
        // No fix is set, so nothing starts even after waiting. Only the simulated network update
        // below lets the splash load events.
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertEquals(EventFragmentActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("Found later", DrawSurfaceView.props.get(0).event_name);
    }
}
