/*
 * Runs a splash screen that gets the device location, reports it to a server, loads nearby events
 * and then opens EventFragmentActivity. onCreate asks for permissions and, after timed delays,
 * calls noLocation. noLocation takes the last known network fix, waits for one in
 * onLocationChanged, or, when GPS is off, shows the location settings dialog through enableLoc and
 * resumes in onActivityResult. Each path copies the fix into EventCompass, posts it with
 * SendLatLong and starts GetEventOrideData, whose onPostExecute fills and sorts
 * DrawSurfaceView.props before moving on. The locating flag keeps the permission callback and the
 * onCreate timer from starting two lookups.
 */
package com.torvevio.eventoride;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.CommonUtilities;
import com.torvevio.eventoride.Utilities.Gradient.Shimmer;
import com.torvevio.eventoride.Utilities.Gradient.ShimmerTextView;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;
import com.torvevio.eventoride.Utilities.SessionManager;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own LocationListener, so network updates come straight to onLocationChanged. It is
 * also the connection callback for the client built in enableLoc.
 */
public class SplashActivity extends AppCompatActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Obtained from the system in noLocation and reused by onActivityResult and onDestroy, so it
     * stays null until noLocation has run once.
     */
    private LocationManager locationManager;
    /**
     * Latest fix. GetEventOrideData.onPreExecute hands this field, not its own constructor
     * arguments, to EventFragmentActivity.
     */
    private Location location;

    private SessionManager sessionManager;
    /**
     * Sent unchanged as the radius form field of every events request.
     */
    private String radiusString = "100";

    private ImageView s_logo;
    private ImageView s_birds;
    private ImageView s_building;
    /**
     * Revealed one or two at a time by the nested delayed posts once a fix is known.
     */
    private ImageView babul1, babul2, babul3, babul4, babul5, babul6, babul7, babul8;

    /**
     * Request code for the settings dialog started in enableLoc; onActivityResult acts only on
     * this code.
     */
    private final int LOCATION_REQUEST = 111;
    /**
     * Holds the most recent events request; each fix path replaces it with a new task.
     */
    private GetEventOrideData asyncFetch;
    ShimmerTextView s_text;
    Shimmer shimmer;

    private Animation animBlink, animFadeIn;

    /**
     * Built at most once, in enableLoc, and only when GPS is off; onDestroy disconnects it.
     */
    private GoogleApiClient googleApiClient;
    /** Set once noLocation has started a lookup, so a second call does not start another. */
    private boolean locating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        sessionManager = new SessionManager(this);
        // Asks for permissions before the views are bound. The answer arrives later through
        // onRequestPermissionsResult, which may call noLocation before the timers below fire.
        requestForPermissions(this);
        s_text = (ShimmerTextView) findViewById(R.id.s_text);
        s_logo = (ImageView) findViewById(R.id.s_logo);
        s_birds = (ImageView) findViewById(R.id.s_birds);
        s_building = (ImageView) findViewById(R.id.s_building);
        babul1 = (ImageView) findViewById(R.id.babul1);
        babul2 = (ImageView) findViewById(R.id.babul2);
        babul3 = (ImageView) findViewById(R.id.babul3);
        babul4 = (ImageView) findViewById(R.id.babul4);
        babul5 = (ImageView) findViewById(R.id.babul5);
        babul6 = (ImageView) findViewById(R.id.babul6);
        babul7 = (ImageView) findViewById(R.id.babul7);
        babul8 = (ImageView) findViewById(R.id.babul8);
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        // animFadeIn is played on the building image when noLocation starts.
        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        // With x at 100, the status text appears after 1500 ms and noLocation runs 2000 ms later,
        // 3500 ms after onCreate. If the permission callback already started a lookup, this call
        // returns at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                s_text.setVisibility(View.VISIBLE);
                s_text.setText("Getting your current location...");
                shimmer = new Shimmer();
                shimmer.start(s_text);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noLocation();
                    }
                }, x * 20);
            }
        }, x * 15);
    }

    /**
     * Reached when noLocation or onActivityResult had to request network updates. The fix is
     * published and posted at once, while the animation and the events request wait 3000 ms (x *
     * 30).
     */
    @Override
    public void onLocationChanged(final Location location) {
        // Stored first so that GetEventOrideData.onPreExecute, which reads the field, sees this
        // fix.
        this.location = location;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                s_text.setText("Loading EVENTS near by your location");
                s_birds.setVisibility(View.VISIBLE);
                // With x at 100, the gaps between reveals are 700, 800, 600, 700 and 600 ms, so
                // babul4 shows 3400 ms after the text changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        babul1.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                babul5.setVisibility(View.VISIBLE);
                                babul3.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        babul7.setVisibility(View.VISIBLE);
                                        babul8.setVisibility(View.VISIBLE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                babul2.setVisibility(View.VISIBLE);
                                                babul6.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        babul4.setVisibility(View.VISIBLE);
                                                    }
                                                }, x * 6);
                                            }
                                        }, x * 7);
                                    }
                                }, x * 6);
                            }
                        }, x * 8);
                    }
                }, x * 7);

                // The events request starts in the same step as the first reveal, not after the
                // chain, so loading runs alongside the animation.
                if (CommonUtilities.checkConn(SplashActivity.this)) {
                    asyncFetch = new GetEventOrideData(ApisList.eventsApi,
                            location.getLatitude() + "", location.getLongitude() + "", radiusString);
                    asyncFetch.execute();
                } else {
                    // Without a connection, no events request is made and
                    // CommonUtilities.showAlert is shown instead.
                    CommonUtilities.showAlert(SplashActivity.this);
                }
            }
        }, x * 30);

        // The compass coordinates are set right away, ahead of the delayed events request.
        EventCompass.latitude = location.getLatitude();
        EventCompass.longitude = location.getLongitude();

        if (CommonUtilities.checkConn(SplashActivity.this)) {
            // Posts the fix together with the session's user id; the reply is only logged.
            new SendLatLong(ApisList.latlngApi, location.getLatitude() + "",
                    location.getLongitude() + "", sessionManager.getUserId()).execute();
        } else {
            CommonUtilities.showAlert(SplashActivity.this);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
        // Removing the listener after the first call makes the lookup one-shot, so a later fix
        // never starts a second events request.
        locationManager.removeUpdates(this);
    }

    /** Stops location updates that no fix ended and lets go of the settings client. */
    @Override
    protected void onDestroy() {
        // Null when noLocation never ran, for example if the activity closes within the first 3500
        // ms.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        // Non-null only when GPS was off and enableLoc built a client.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * The provider status callbacks are empty; only onLocationChanged acts on updates.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Base delay unit in milliseconds. Every postDelayed wait and update interval here is a
     * multiple of it, e.g. x * 40 is 4000 ms.
     */
    private int x = 100;
    /**
     * Permission request code matched in onRequestPermissionsResult.
     */
    private int REQUEST = 100;
    /**
     * Order matters: onRequestPermissionsResult reads index 1 as fine location and index 2 as
     * coarse location.
     */
    private String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Requests all five permissions together when the camera or either storage permission is
     * missing, or when neither location permission is held. If all are present, nothing is asked,
     * no callback follows, and only the onCreate timer starts the lookup.
     */
    public void requestForPermissions(Activity context) {
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int fineLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int writePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED || (fineLocation != PackageManager.PERMISSION_GRANTED && coarseLocation != PackageManager.PERMISSION_GRANTED)
                || writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, PERMISSIONS, REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The splash closes only when fine and coarse location are both denied. A camera or
        // storage refusal still goes on to noLocation, which itself returns early if no location
        // permission is held.
        if (requestCode == REQUEST) {
            // An interrupted request delivers empty results
            if (grantResults.length > 2
                    && grantResults[1] == PackageManager.PERMISSION_DENIED
                    && grantResults[2] == PackageManager.PERMISSION_DENIED) {
                finish();
            } else {
                noLocation();
            }
        }
    }

    // Returns true when the location lookup could not be started here
    public boolean noLocation() {
        // Repeat calls return true without doing any work, since locating stays set for the life
        // of the activity.
        if (locating) {
            return true;
        }
        boolean skipped = false;
        s_text.setText("Getting your current location...");
        s_building.setVisibility(View.VISIBLE);
        s_building.startAnimation(animFadeIn);
        // Stored in the field so onActivityResult and onDestroy use the same manager.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Whether GPS is on decides the path, yet the fix itself is taken from the network
        // provider below.
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // With GPS off, the settings dialog is shown and its result is handled in
        // onActivityResult. locating is set first so no second client or dialog is built.
        if (!isGPSEnabled) {
            locating = true;
            enableLoc();
            skipped = true;
        } else {
            // Without either location permission, it returns true and leaves locating clear, so a
            // later call, such as from the permission callback, can retry.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            locating = true;
            // A cached network fix lets the flow go on at once; without one, updates are requested
            // and onLocationChanged takes over.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                // minTime is x, 100 ms, with a distance threshold of 0, so the first fix is
                // delivered as soon as the provider has one.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        x, 0, this);
            } else {
                // Same steps as onLocationChanged, but the animation and the request wait 2500 ms
                // (x * 25) instead of 3000 ms.
                EventCompass.latitude = location.getLatitude();
                EventCompass.longitude = location.getLongitude();
                if (CommonUtilities.checkConn(SplashActivity.this)) {
                    new SendLatLong(ApisList.latlngApi, location.getLatitude() + "",
                            location.getLongitude() + "", sessionManager.getUserId()).execute();
                } else {
                    CommonUtilities.showAlert(SplashActivity.this);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        s_text.setText("Loading EVENTS near by your location");
                        s_birds.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                babul1.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        babul5.setVisibility(View.VISIBLE);
                                        babul3.setVisibility(View.VISIBLE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                babul7.setVisibility(View.VISIBLE);
                                                babul8.setVisibility(View.VISIBLE);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        babul2.setVisibility(View.VISIBLE);
                                                        babul6.setVisibility(View.VISIBLE);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                babul4.setVisibility(View.VISIBLE);
                                                            }
                                                        }, x * 6);
                                                    }
                                                }, x * 7);
                                            }
                                        }, x * 6);
                                    }
                                }, x * 8);
                            }
                        }, x * 7);

                        // The request reads the location field, which holds the cached fix taken
                        // above.
                        if (CommonUtilities.checkConn(SplashActivity.this)) {
                            asyncFetch = new GetEventOrideData(ApisList.eventsApi,
                                    location.getLatitude() + "", location.getLongitude() + "", radiusString);
                            asyncFetch.execute();
                        } else {
                            CommonUtilities.showAlert(SplashActivity.this);
                        }
                    }
                }, x * 25);
            }
        }
        // False only when this call started a lookup, whether from the cache or by requesting
        // updates.
        return skipped;
    }

    /**
     * Posts the user id and coordinates to the given URL on a background thread; the reply is
     * logged and not used.
     */
    public class SendLatLong extends AsyncTask<String, Void, String> {

        String URL;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        /**
         * Coordinates arrive as strings built by concatenating the doubles with an empty string,
         * e.g. 12.5 becomes "12.5".
         */
        public SendLatLong(String url, String latitude, String longitude, String user_id) {
            this.URL = url;
            parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("user_id", user_id));
            parameters.add(new BasicNameValuePair("lat", latitude));
            parameters.add(new BasicNameValuePair("lng", longitude));
        }

        @Override
        protected String doInBackground(String... params) {

            // CommonPostData.getResponse makes the blocking network call, which AsyncTask keeps
            // off the main thread.
            String result = CommonPostData.getResponse(URL, parameters);

            Log.d("Result:- ", result);
            return result;
        }
    }

    /**
     * Fetches events around a point, turns the reply into DrawSurfaceView.props, then opens
     * EventFragmentActivity.
     */
    public class GetEventOrideData extends AsyncTask<String, Void, String> {

        String URL;
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        /**
         * Builds the latitude, longitude and radius form fields, in that order.
         */
        public GetEventOrideData(String url, String latitude, String longitude, String radius) {
            this.URL = url;
            parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("latitude", latitude));
            parameters.add(new BasicNameValuePair("longitude", longitude));
            parameters.add(new BasicNameValuePair("radius", radius));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, handing the outer activity's current fix
            // to EventFragmentActivity.
            EventFragmentActivity.location = location;
        }

        @Override
        protected String doInBackground(String... params) {

            // The raw reply is returned as is and parsed only in onPostExecute on the main thread.
            String result = CommonPostData.getResponse(URL, parameters);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Events Result:- ", result);

            // Declared outside the try so the catch block can still look for an Exception field in
            // the reply.
            JSONObject OBJECT = null;
            try {
                JSONTokener tokener = new JSONTokener(result);
                // The reply must be a JSON object with a Data array; any other shape throws into
                // the outer catch.
                OBJECT = (JSONObject) tokener.nextValue();
                JSONArray Arrayeventdetails = OBJECT.getJSONArray("Data");
                // Cleared before filling, so a repeat fetch replaces the list rather than adding
                // to it.
                DrawSurfaceView.props.clear();

                // Declared outside the loop, so an event whose date fails both patterns keeps the
                // previous value. Such an event also keeps an empty displayDate and is left out
                // below.
                int timeId = 0;

                for (int i = 0; i < Arrayeventdetails.length(); i++) {
                    String event_id = "", eventname = "", description = "", location = "", banner_url = "", thumb_url = "", start_time_display = "";

                    event_id = Arrayeventdetails.getJSONObject(i).getString("event_id");
                    eventname = Arrayeventdetails.getJSONObject(i).getString("eventname");
                    description = Arrayeventdetails.getJSONObject(i).getString("description");
                    location = Arrayeventdetails.getJSONObject(i).getString("location");
                    banner_url = Arrayeventdetails.getJSONObject(i).getString("banner_url");
                    // The banner is preferred as the image. thumb_url is read only when banner_url
                    // is empty, and venue_cover fills in later if both are empty.
                    if (TextUtils.isEmpty(banner_url)) {
                        thumb_url = Arrayeventdetails.getJSONObject(i).getString("thumb_url");
                    } else {
                        thumb_url = Arrayeventdetails.getJSONObject(i).getString("banner_url");
                    }

                    start_time_display = Arrayeventdetails.getJSONObject(i).getString("start_time_display");
                    // The value is not kept, but getString still requires the key, so an event
                    // without end_time_display ends parsing through the outer catch.
                    Arrayeventdetails.getJSONObject(i).getString("end_time_display");

                    String dtStart = start_time_display;
                    String displayDate = "";
                    // The primary pattern expects year-month-day, 24-hour time and a time zone; a
                    // mismatch throws and the fallback below is tried.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                    try {
                        Date date = format.parse(dtStart);
                        Date date_today = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date_today);  // assigns calendar to given date
                        // Tomorrow is today plus one day, and the week bound adds seven more, so
                        // the bound is today plus eight days.
                        calendar.add(Calendar.DATE, 1);
                        Date date_tomorrow = calendar.getTime();
                        calendar.add(Calendar.DATE, 7);
                        Date date_week = calendar.getTime();
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the
                        // comparisons below work on whole days in the device's zone.
                        String temp = dateformat.format(date);
                        String temp_today = dateformat.format(date_today);
                        String temp_tomorrow = dateformat.format(date_tomorrow);
                        String temp_week = dateformat.format(date_week);
                        date = dateformat.parse(temp);
                        date_today = dateformat.parse(temp_today);
                        date_tomorrow = dateformat.parse(temp_tomorrow);
                        date_week = dateformat.parse(temp_week);
                        // If today is the 10th, tomorrow is the 11th and the bound is the 18th: an
                        // event on the 15th gets timeId 2, one on the 19th gets timeId 3. A day
                        // before today also passes the before test and is labelled This Week.
                        if (date_today.equals(date)) {
                            timeId = 0;
                            displayDate = "Today";
                        } else if (date.equals(date_tomorrow)) {
                            timeId = 1;
                            displayDate = "Tomorrow";
                        } else if ((date.before(date_week) || date.equals(date_week))) {
                            timeId = 2;
                            displayDate = "This Week";
                        } else if (date.after(date_week)) {
                            timeId = 3;
                            displayDate = "Upcoming";
                        }
                    } catch (Exception e) {
                        // When the primary pattern fails, the same classification runs with an
                        // English pattern of weekday, month, day, year and 12-hour time with an
                        // AM/PM marker.
                        format = new SimpleDateFormat("EEE MMM d yyyy hh:mm aaa", Locale.ENGLISH);
                        try {
                            Date date = format.parse(dtStart);
                            Date date_today = new Date();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date_today);  // assigns calendar to given date
                            calendar.add(Calendar.DATE, 1);
                            Date date_tomorrow = calendar.getTime();
                            calendar.add(Calendar.DATE, 7);
                            Date date_week = calendar.getTime();
                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                            String temp = dateformat.format(date);
                            String temp_today = dateformat.format(date_today);
                            String temp_tomorrow = dateformat.format(date_tomorrow);
                            String temp_week = dateformat.format(date_week);
                            date = dateformat.parse(temp);
                            date_today = dateformat.parse(temp_today);
                            date_tomorrow = dateformat.parse(temp_tomorrow);
                            date_week = dateformat.parse(temp_week);
                            if (date_today.equals(date)) {
                                timeId = 0;
                                displayDate = "Today";
                            } else if (date.equals(date_tomorrow)) {
                                timeId = 1;
                                displayDate = "Tomorrow";
                            } else if ((date.before(date_week) || date.equals(date_week))) {
                                timeId = 2;
                                displayDate = "This Week";
                            } else if (date.after(date_week)) {
                                timeId = 3;
                                displayDate = "Upcoming";
                            }
                        } catch (Exception ex) {
                            // If both patterns fail, the trace is printed and displayDate stays
                            // empty.
                            ex.printStackTrace();
                        }
                    }

                    // The venue comes back as a string holding a nested JSON object and is parsed
                    // a second time.
                    String venue = Arrayeventdetails.getJSONObject(i).getString("venue");
                    JSONTokener tokenerIn = new JSONTokener(venue);
                    JSONObject OBJECT_In = (JSONObject) tokenerIn.nextValue();
                    // These values are not kept, but getString throws on a missing key, so each
                    // field must still be present.
                    OBJECT_In.getString("venue_name");
                    OBJECT_In.getString("venue_picture");
                    String venue_cover = OBJECT_In.getString("venue_cover");
                    String street = OBJECT_In.getString("street");
                    String city = OBJECT_In.getString("city");
                    String state = OBJECT_In.getString("state");
                    String country = OBJECT_In.getString("country");
                    String full_address = OBJECT_In.getString("full_address");
                    String latitude = OBJECT_In.getString("latitude");
                    String longitude = OBJECT_In.getString("longitude");
                    // If full_address is empty or the literal "null", street, city, state and
                    // country are joined instead. When all four are "null", removing that word
                    // leaves only whitespace, so the event's location text is used.
                    if (TextUtils.isEmpty(full_address) || full_address.contentEquals("null")) {
                        full_address = street + "\n" + city + "\n" + state + " " + country;
                        if (full_address.replace("null", "").trim().isEmpty()) {
                            full_address = location;
                        }
                    }
                    if (TextUtils.isEmpty(thumb_url)) {
                        thumb_url = venue_cover;
                    }
                    JSONArray event_category = Arrayeventdetails.getJSONObject(i).getJSONArray("event_category");
                    // A Set keeps each category id once, even if the array repeats it.
                    Set<String> eventCategories = new HashSet<String>();
                    for (int child = 0; child < event_category.length(); child++) {
                        String category_id = event_category.getJSONObject(child).getString("category_id");
                        eventCategories.add(category_id);
                    }
                    try {
                        // Coordinates that do not parse as numbers, such as "null" or an empty
                        // string, throw here, and only that event is skipped.
                        Double lat = Double.parseDouble(latitude);
                        Double lng = Double.parseDouble(longitude);
                        Point p = new Point(lat, lng, eventname, start_time_display, full_address, thumb_url, displayDate, description, eventCategories, event_id);
                        p.setId(timeId);
                        // Only events within the next eight days are kept; Upcoming events are
                        // parsed but not added.
                        if (displayDate.equalsIgnoreCase("Today") || displayDate.equalsIgnoreCase("Tomorrow")
                                || displayDate.equalsIgnoreCase("This Week")) {
                            DrawSurfaceView.props.add(p);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sorted once all events are in, so the list the next screen reads is in start
                // order.
                sortByDate();
                // The next screen opens 4000 ms later, and the splash finishes so Back does not
                // return to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(SplashActivity.this, EventFragmentActivity.class);
                        startActivity(i);
                        finish();
                    }
                }, x * 40);
            } catch (Exception e) {
                // Any failure above lands here; events added before it stay in props, and the next
                // screen is not opened.
                e.printStackTrace();
                try {
                    // Shows the reply's Exception field when there is one. If OBJECT is null or
                    // lacks that field, getString throws and the splash closes instead.
                    String exception = OBJECT.getString("Exception");
                    CommonUtilities.showAlert(SplashActivity.this, exception);
                } catch (Exception e1) {
                    SplashActivity.this.finish();
                }
            }
        }
    }

    /**
     * Asks Google Play services whether the device settings satisfy a high-accuracy request. If
     * the user can change them, it shows the system dialog, whose answer comes back to
     * onActivityResult under LOCATION_REQUEST.
     */
    private void enableLoc() {
        // Because of the null check, the client and the settings check are made only once per
        // activity.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("Location error", "" + connectionResult.getErrorCode());
                        }
                    }).build();
            googleApiClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // With x at 100, the request asks for updates every 5000 ms and at most one every 1000
            // ms. The request is only passed to the settings check here.
            locationRequest.setInterval(50 * x);
            locationRequest.setFastestInterval(10 * x);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            // setAlwaysShow(true) shows the dialog without a never-ask-again option.
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // Only RESOLUTION_REQUIRED is acted on; any other status code leaves the flow
                    // as it is.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(SplashActivity.this, LOCATION_REQUEST);
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * onConnected and onConnectionSuspended are empty; the settings check is issued right after
     * connect(), not from these callbacks.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings dialog result is handled; other request codes are ignored.
        switch (requestCode) {
            case LOCATION_REQUEST:
                switch (resultCode) {
                    // Declining to turn location on closes the splash.
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                    case Activity.RESULT_OK:
                        try {
                            // Repeats noLocation's lookup with the manager it stored; without
                            // either location permission, nothing follows.
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                location = locationManager
                                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                if (location == null) {
                                    // minTime is 0 here, so updates may come as often as the
                                    // provider allows; onLocationChanged removes the listener
                                    // after the first.
                                    locationManager.requestLocationUpdates(
                                            LocationManager.NETWORK_PROVIDER,
                                            0, 0, this);
                                } else {
                                    EventCompass.latitude = location.getLatitude();
                                    EventCompass.longitude = location.getLongitude();

                                    if (CommonUtilities.checkConn(SplashActivity.this)) {
                                        new SendLatLong(ApisList.latlngApi, location.getLatitude() + "",
                                                location.getLongitude() + "", sessionManager.getUserId()).execute();
                                    } else {
                                        CommonUtilities.showAlert(SplashActivity.this);
                                    }

                                    // Waits 3000 ms, as onLocationChanged does, before the
                                    // animation and the events request.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            s_text.setText("Loading EVENTS near by your location");
                                            s_birds.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    babul1.setVisibility(View.VISIBLE);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            babul5.setVisibility(View.VISIBLE);
                                                            babul3.setVisibility(View.VISIBLE);
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    babul7.setVisibility(View.VISIBLE);
                                                                    babul8.setVisibility(View.VISIBLE);
                                                                    new Handler().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            babul2.setVisibility(View.VISIBLE);
                                                                            babul6.setVisibility(View.VISIBLE);
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    babul4.setVisibility(View.VISIBLE);
                                                                                }
                                                                            }, x * 6);
                                                                        }
                                                                    }, x * 7);
                                                                }
                                                            }, x * 6);
                                                        }
                                                    }, x * 8);
                                                }
                                            }, x * 7);

                                            if (CommonUtilities.checkConn(SplashActivity.this)) {
                                                asyncFetch = new GetEventOrideData(ApisList.eventsApi,
                                                        location.getLatitude() + "", location.getLongitude() + "", radiusString);
                                                asyncFetch.execute();
                                            } else {
                                                CommonUtilities.showAlert(SplashActivity.this);
                                            }
                                        }
                                    }, x * 30);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception on this path is printed, and the splash stays as it
                            // is.
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sorts the shared props list in place on the main thread, right after parsing and before
     * EventFragmentActivity opens.
     */
    private void sortByDate() {
        // Orders props by start time, earliest first. start_time_display is parsed with the
        // primary pattern used in onPostExecute, or else with its fallback pattern.
        Collections.sort(DrawSurfaceView.props, new Comparator<Point>() {

            @Override
            public int compare(Point lhs, Point rhs) {

                // A new pair of formats is built for each comparison.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                DateFormat fallback = new SimpleDateFormat("EEE MMM d yyyy hh:mm aaa", Locale.ENGLISH);
                Date result1 = null;
                Date result2 = null;
                String dtStart1 = lhs.start_time_display.trim();
                String dtStart2 = rhs.start_time_display.trim();
                try {
                    // The ParsePosition form returns null on a mismatch instead of throwing, which
                    // lets the fallback be tried. The fallback throws ParseException on failure,
                    // and the empty catch swallows it.
                    result1 = df.parse(dtStart1, new ParsePosition(0));
                    result2 = df.parse(dtStart2, new ParsePosition(0));
                    if (result1 == null) {
                        result1 = fallback.parse(dtStart1);
                    }
                    if (result2 == null) {
                        result2 = fallback.parse(dtStart2);
                    }
                } catch (Exception e) {
                }
                // Date.compareTo is negative when lhs starts earlier, giving ascending order; e.g.
                // a 9:00 event sorts before an 18:00 event on the same day.
                return result1.compareTo(result2);
            }
        });
    }
}
