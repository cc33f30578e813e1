package com.torvevio.eventoride;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * What the tests share: the backend (one per Robolectric sandbox, both app hosts pointed at it
 * before the app first reads ApisList), the device's side (permissions, a network fix, sensors),
 * and a clock that runs the main looper while the app's background requests finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class AppHarness {

    static final Backend backend;
    private static int places;

    static {
        try {
            backend = Backend.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("com.torvevio.eventoride.baseURL", backend.url());
        System.setProperty("com.torvevio.eventoride.devURL", backend.url());
    }

    protected Application app;
    /** A place of this test's own, far from every other test's, so their events never mix. */
    protected double lat, lng;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        if (!ApisList.eventsApi.startsWith(backend.url())) {
            throw new IllegalStateException("ApisList was read before the backend was set: " + ApisList.eventsApi);
        }
        synchronized (AppHarness.class) {
            int n = places++;
            lat = -60 + (n % 30) * 4;
            lng = -170 + (n / 30) * 20;
        }
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The fix the device's network provider has cached. */
    protected void networkFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    protected void addSensors() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** Runs the main looper, 100 ms of its clock at a time, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started by " + activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** "yyyy-MM-dd HH:mm" of a day counted from today. */
    protected static String day(int fromToday, String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()) + " " + time;
    }

    /** Stores an event on the backend through its create endpoint, north of (lat, lng) by km. */
    protected static void postEvent(String name, String start, double lat, double lng, double kmNorth,
                                    String categoryId, boolean featured, String userId) {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("eventname", name));
        form.add(new BasicNameValuePair("description", name + " description"));
        form.add(new BasicNameValuePair("start_time", start));
        form.add(new BasicNameValuePair("category_id", categoryId));
        form.add(new BasicNameValuePair("venue_name", name + " hall"));
        form.add(new BasicNameValuePair("city", "Testville"));
        form.add(new BasicNameValuePair("latitude", String.valueOf(lat + kmNorth / 111.195)));
        form.add(new BasicNameValuePair("longitude", String.valueOf(lng)));
        form.add(new BasicNameValuePair("featured", featured ? "1" : "0"));
        form.add(new BasicNameValuePair("user_id", userId));
        String answer = CommonPostData.getResponse(ApisList.addEventApi, form);
        if (!answer.contains("\"200\"")) {
            throw new IllegalStateException(answer);
        }
    }

    /** Runs the splash at (lat, lng), as a device with the permissions granted does, and opens the main screen it starts. */
    protected EventFragmentActivity openMainScreen() {
        grantLocation();
        networkFix(lat, lng);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        return Robolectric.buildActivity(EventFragmentActivity.class, main).setup().get();
    }

    /** The message of the popup_logout style dialog showing now. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(R.id.logout_text);
        return text == null ? null : text.getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
