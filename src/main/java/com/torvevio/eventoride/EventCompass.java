/*
 * Runs the event finder's main screen, which offers either a compass-driven AR view or a list of
 * nearby events, with a navigation drawer, a radius slider and a rotating ad panel. Sensor
 * callbacks turn device heading into an offset for DrawSurfaceView, while location callbacks keep
 * the static latitude and longitude that the network tasks send. LoadAdsData hands parsed ads to
 * the Ads singleton, which then calls back onAdChange to show the panel. LoadEventsData refills
 * the shared DrawSurfaceView.props list that both the AR view and the sticky list adapter read.
 * Actions that need a session store a pending request code, open the login screen for a result,
 * and resume that action in onActivityResult.
 */
package com.torvevio.eventoride;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anton46.collectionitempicker.CollectionPicker;
import com.anton46.collectionitempicker.Item;
import com.anton46.collectionitempicker.OnItemClickListener;
import com.torvevio.eventoride.Adapter.StickyHeaderDecoration;
import com.torvevio.eventoride.Adapter.StickyTestAdapter;
import com.torvevio.eventoride.Event.AddEventActivity;
import com.torvevio.eventoride.Event.EventListAdapter;
import com.torvevio.eventoride.Event.FeaturedEventsActivity;
import com.torvevio.eventoride.Event.MyEventsActivity;
import com.torvevio.eventoride.Utilities.Ads.Ads;
import com.torvevio.eventoride.Utilities.Ads.AdsListener;
import com.torvevio.eventoride.Utilities.Ads.AdsPojo;
import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.Font.CustomTypefaceSpan;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;
import com.torvevio.eventoride.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screen hosting the AR compass and the event list; it listens to its own clicks, drawer items,
 * sensors, location fixes and ad changes.
 */
public class EventCompass extends AppCompatActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, SensorEventListener, LocationListener, AdsListener {
    private static final String TAG = "Compass";
    private NavigationView navigationView;
    private DrawSurfaceView mDrawView;
    private SensorManager mSensorManager;
    /**
     * The sensors and the three reading arrays are static, so every instance of this screen shares
     * the last values seen.
     */
    public static Sensor orientationSensor; // Sensor.TYPE_ORIENTATION<-Deprecated
    public static Sensor accelerometer;
    public static Sensor magnetometer;
    /**
     * Last known screen orientation; onAdChange slides the ad panel in only while this is
     * portrait.
     */
    public int orientation=Configuration.ORIENTATION_PORTRAIT;
    /**
     * The latest values array from each sensor type. onSensorChanged computes a heading only after
     * all three are non-null.
     */
    public static float[] mOrientation = null;
    public static float[] mAccelerometer = null;
    public static float[] mGeomagnetic = null;
    private RelativeLayout arView;
    private RecyclerView recyclerView;
    /**
     * Static, so a fix from any instance stays visible to the next one. Both start at 0.0 until
     * getLastKnownLocation or onLocationChanged sets them.
     */
    public static double latitude;
    public static double longitude;
    private ImageView menu_list, menu_ar;
    private FloatingActionButton fab;
    private SessionManager sessionManager;
    private RelativeLayout ads_layout;
    private TextView adsTitle;
    private StickyTestAdapter s_adapter;
    private boolean flag = true;
    /**
     * Toggles the category picker between its seven-item and seventeen-item lists; true means the
     * next tap on txt_more expands it.
     */
    private boolean more = true;
    private SeekBar seekbar;
    private AlertDialog alertDialog;
    /**
     * Set by the first BACK press and cleared after two seconds; a second press inside that window
     * finishes the screen.
     */
    private boolean exitPressed = false;
    private Location location;
    protected LocationManager locationManager;
    private EventListAdapter adapter;
    private ProgressDialog pDialog;
    /**
     * Radius in km as text: a multiple of 5 from 5 to 45, or "100" at the top stop. The slider
     * writes EventFragmentActivity.radiusString, the one DrawSurfaceView reads.
     */
    public static String radiusString="5";
    //Navigation Drawer
    private CollectionPicker picker;
    private TextView txt_more;
    /**
     * Backing list for the category picker; it is cleared and refilled on each rebuild or
     * more/less toggle.
     */
    List<Item> itms = new ArrayList<>();
    final int LOCATION_REQUEST = 111;
    final int LOGIN_REQUEST = 222;
    /**
     * Pending-action codes stored in request before a login prompt, so that onActivityResult knows
     * which screen to open after a successful login; 0 means none.
     */
    final int create = 11;
    final int events=22;
    int request=0;
    /**
     * True while the ad panel is on screen; onAdChange, showAds, closeAds and
     * onConfigurationChanged all consult or flip it.
     */
    private boolean isAdShown=false;

    /**
     * Builds the UI and starts location and ad loading. If neither location permission is granted,
     * no location is read and no ads are requested.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        sessionManager = new SessionManager(this);
        mDrawView = (DrawSurfaceView) findViewById(R.id.drawSurfaceView);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        orientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        new DrawSurfaceView(this);
        setContentView(R.layout.main_activity);

        fab=(FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sessionManager.isLogged()) {
                    Intent intent = new Intent(EventCompass.this, AddEventActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }else{
                    request=create;
                    showLoginAlert("Please login to Create Event");
                }
            }
        });
        // The progress dialog has to exist before setSeekbar, because setSeekbar's final
        // setProgress(5) runs the slider listener, and that listener shows pDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        // Also assigns menu_list and menu_ar, which the no-sensor branch further down changes;
        // calling it later would leave them null there.
        setToolbarAndNavigator();
        setSeekbar();

        arView = (RelativeLayout) findViewById(R.id.ar_view);
        mDrawView = (DrawSurfaceView) findViewById(R.id.drawSurfaceView);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // use a linear layout manager
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // use an adapter

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter reads the same static props list that LoadEventsData clears and refills, so
        // the list view and the AR view show one data set.
        s_adapter = new StickyTestAdapter(EventCompass.this, DrawSurfaceView.props);
        StickyHeaderDecoration decor = new StickyHeaderDecoration(s_adapter);
        recyclerView.setAdapter(s_adapter);
        s_adapter.notifyDataSetChanged();
        recyclerView.addItemDecoration(decor);

        // Without an accelerometer or a magnetometer no heading can be computed, so the screen
        // opens in list mode with the AR toggle offered instead.
        if (accelerometer == null || magnetometer == null) {
            recyclerView.setVisibility(View.VISIBLE);
            arView.setVisibility(View.GONE);
            menu_list.setVisibility(View.GONE);
            menu_ar.setVisibility(View.VISIBLE);
        }
        //ads
        ads_layout = (RelativeLayout) findViewById(R.id.ads_layout);
        adsTitle = (TextView) ads_layout.findViewById(R.id.adsTitle);
        ads_layout.setOnClickListener(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Takes the network provider's cached fix when there is one. Otherwise it subscribes
            // for updates (no minimum time, 1000 m minimum distance), and onLocationChanged later
            // fills the statics.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1000, this);
            } else {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            Ads.getInstance(this);
            // Ads are requested right away with whatever coordinates are known; with no cached fix
            // on a first run they go out as "0.0".
            LoadAdsData ladata = new LoadAdsData(
                    ApisList.adsApi,
                    "" + latitude, "" + longitude);
            ladata.execute();
        }
    }

    /**
     * Back order: close an open drawer first; in list mode with AR sensors present, return to the
     * AR view; otherwise require a second press within two seconds to exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else if(recyclerView.getVisibility()==View.VISIBLE){
            // Devices without AR sensors cannot go back to AR from the list, so back falls through
            // to the double-press exit instead.
            if (accelerometer == null || magnetometer == null) {
                if (exitPressed) finish();
                else {
                    exitPressed = true;
                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPressed = false;
                        }
                    }, 2000);
                }
            } else {
                menu_ar.setVisibility(View.GONE);
                menu_list.setVisibility(View.VISIBLE);
                arView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                seekbar.setVisibility(View.VISIBLE);
            }
        }else {
            if (exitPressed) finish();
            else {
                exitPressed = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPressed = false;
                    }
                }, 2000);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Remembers the orientation for onAdChange. Landscape hides the radius slider and closes a
     * visible ad; portrait brings the slider back over the AR view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //handles configuration changes
        super.onConfigurationChanged(newConfig);
        orientation=newConfig.orientation;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            seekbar.setVisibility(View.GONE);
            if(isAdShown){
                closeAds(ads_layout);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && arView.getVisibility() == View.VISIBLE) {
            seekbar.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Registers all three sensors at game rate. The ads listener is attached only while the list
     * is showing, so ad callbacks reach this screen only in list mode at resume time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, orientationSensor,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, magnetometer,
                SensorManager.SENSOR_DELAY_GAME);
        if(recyclerView.getVisibility()==View.VISIBLE) {
            Ads ads = Ads.getInstance(this);
            ads.adsListener = this;
        }
    }

    /**
     * Only the accelerometer and magnetometer are removed here and the ad panel is hidden; onStop
     * removes every sensor listener, the orientation sensor included.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this, accelerometer);
        mSensorManager.unregisterListener(this, magnetometer);
        closeAds(ads_layout);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected  void onStop() {
        mSensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates started in onCreate so the manager no longer calls this
        // activity.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * Stores each reading by sensor type and, once all three are known, derives a heading in
     * degrees and passes it to the draw view as an offset before redrawing.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION)
            mOrientation = sensorEvent.values;
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mAccelerometer = sensorEvent.values;
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = sensorEvent.values;
        if (mOrientation != null && mAccelerometer != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            // getRotationMatrix returns false when the readings cannot give a matrix, for example
            // during free fall; in that case this event leaves the offset unchanged.
            boolean success = SensorManager.getRotationMatrix(R, I, mAccelerometer,
                    mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];

                SensorManager.getOrientation(R, orientation);
                // at this point, orientation contains the azimuth(direction), pitch and roll values.
                double azimuth = 180 * orientation[0] / Math.PI;
                double pitch = 180 * orientation[1] / Math.PI;
                double roll = 180 * orientation[2] / Math.PI;

                Configuration c = getResources().getConfiguration();
                WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = mWindowManager.getDefaultDisplay();
                float temp = 0;
                // Portrait uses the deprecated orientation sensor's first value, which is already
                // in degrees, rather than the computed azimuth.
                if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    temp = 0;
                    if (mDrawView != null) {
                        mDrawView.setOffset(mOrientation[0] + temp);
                        mDrawView.invalidate();
                    }
                } else if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the display is turned, so the azimuth is shifted by the
                    // rotation: with a computed azimuth of 90 at ROTATION_90 the offset is 180,
                    // and at ROTATION_270 it is 0. Other rotations add nothing.
                    if (display.getRotation() == Surface.ROTATION_90) {
                        temp = 90;
                    } else if (display.getRotation() == Surface.ROTATION_270) {
                        temp = -90;
                    }
                    if (mDrawView != null) {
                        mDrawView.setOffset((float) azimuth + temp);
                        mDrawView.invalidate();
                    }
                }
            }
        }
    }


    /**
     * Every branch ends by closing the drawer and returning true, so the tapped item is shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id){
            case R.id.nav_create_event:
                if(sessionManager.isLogged()) {
                    Intent intent = new Intent(this, AddEventActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }else{
                    request=create;
                    showLoginAlert("Please login to Create Event");
                }
                break;
            case R.id.nav_my_events:
                if(sessionManager.isLogged()) {
                    Intent intent = new Intent(this, MyEventsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }else{
                    request=events;
                    showLoginAlert("Please login to access YourEvents");
                }
                break;
            case R.id.nav_settings:
                Intent settings = new Intent(this, Settings.class);
                startActivity(settings);
                break;
            case R.id.nav_share:
                // The share text is a store link built from this package's name followed by the
                // app name from resources.
                final String PACKAGE_NAME=getApplicationContext().getPackageName();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = " Click on https://play.google.com/store/apps/details?id="+ PACKAGE_NAME+" to install "+getResources().getString(R.string.app_name);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share App"));
                break;
            case R.id.nav_signin:
                // RequestFrom 1 is passed to the login screen; the result returns to
                // onActivityResult under LOGIN_REQUEST and request is left as it was.
                Intent i = new Intent(EventCompass.this, LoginPage.class);
                i.putExtra("RequestFrom",1);
                startActivityForResult(i,LOGIN_REQUEST);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                break;
            case R.id.nav_signout:
                showLogoutAlert();
                break;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Single click handler for the ad panel, the AR/list toggles, the drawer buttons and the
     * category more/less link.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ads_layout:
                Ads ads = Ads.getInstance(this);
                // The Ads singleton handles what an ad click does; this screen only confirms it
                // with a snackbar.
                ads.actionAdClick(this);
                Snackbar.make(view, "Ad Clicked", Snackbar.LENGTH_SHORT).show();
                break;
            // Switching to list mode also hides the radius slider, which only applies to the AR
            // view.
            case R.id.menu_list:
                menu_ar.setVisibility(View.VISIBLE);
                menu_list.setVisibility(View.GONE);
                arView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                seekbar.setVisibility(View.GONE);
                break;
            case R.id.menu_ar:
                if (accelerometer == null || magnetometer == null) {
                    showAlertOk("Your device doesn't support for AR view.");
                } else {
                    menu_ar.setVisibility(View.GONE);
                    menu_list.setVisibility(View.VISIBLE);
                    arView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    seekbar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_right_arrow:
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.iv_settings:
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                break;
            case R.id.txt_more:
                // Rebuilds the picker from scratch on each tap: expanding gives the seven base
                // categories plus ten more (17 items), collapsing gives the seven again. The flag
                // flips afterward so the next tap does the opposite.
                itms.clear();
                if (more) {
                    itms.add(new Item("itm1", "Networking"));
                    itms.add(new Item("itm2", "Openings"));
                    itms.add(new Item("itm3", "Conferences"));
                    itms.add(new Item("itm4", "Seminars"));
                    itms.add(new Item("itm5", "Business"));
                    itms.add(new Item("itm6", "Trade"));
                    itms.add(new Item("itm7", "Press"));
                    itms.add(new Item("item1", "VIP"));
                    itms.add(new Item("item2", "Theme  Paries"));
                    itms.add(new Item("item3", "Trade"));
                    itms.add(new Item("item4", "Ceremonies"));
                    itms.add(new Item("item5", "Incentive"));
                    itms.add(new Item("item6", "Meetings"));
                    itms.add(new Item("item7", "Executive Retreats"));
                    itms.add(new Item("item8", "Birthday"));
                    itms.add(new Item("item9", "Wedding"));
                    itms.add(new Item("item10", "Family"));
                    txt_more.setText("- less");
                } else {
                    itms.add(new Item("itm1", "Networking"));
                    itms.add(new Item("itm2", "Openings"));
                    itms.add(new Item("itm3", "Conferences"));
                    itms.add(new Item("itm4", "Seminars"));
                    itms.add(new Item("itm5", "Business"));
                    itms.add(new Item("itm6", "Trade"));
                    itms.add(new Item("itm7", "Press"));
                    txt_more.setText("+ more");
                }
                picker.setItems(itms);
                picker.drawItemView();
                more = !more;
                break;
            case R.id.btn_allEvents:
                DrawerLayout drawer_ = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer_.isDrawerOpen(GravityCompat.START)) {
                    drawer_.closeDrawer(Gravity.LEFT);
                }
                break;
            case R.id.btn_featuredEvents:
                DrawerLayout drawer1 = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer1.isDrawerOpen(GravityCompat.START)) {
                    drawer1.closeDrawer(Gravity.LEFT);
                }
                Intent fevents = new Intent(EventCompass.this, FeaturedEventsActivity.class);
                startActivity(fevents);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                break;
            case R.id.btn_myEvents:
                DrawerLayout drawer2 = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer2.isDrawerOpen(GravityCompat.START)) {
                    drawer2.closeDrawer(Gravity.LEFT);
                }
                if(sessionManager.isLogged()) {
                    Intent myevents = new Intent(this, MyEventsActivity.class);
                    startActivity(myevents);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }else{
                    request=events;
                    showLoginAlert("Please login to access Your Events");
                }
                break;
          case R.id.btn_createEvent:
              DrawerLayout _drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (_drawer.isDrawerOpen(GravityCompat.START)) {
                    _drawer.closeDrawer(Gravity.LEFT);
                }
                if(sessionManager.isLogged()) {
                    Intent t = new Intent(this, AddEventActivity.class);
                    startActivity(t);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }else{
                    request=create;
                    showLoginAlert("Please login to Create Event");
                }
                break;
        }
    }

    /**
     * Updates only the shared coordinates; data already requested with earlier values is not
     * fetched again here.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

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
     * Called by the Ads manager when the current ad changes. The panel slides up only if it is
     * hidden and the screen is portrait, but the counter text updates on every call, for example
     * "2/5" for the second of five ads.
     */
    @Override
    public void onAdChange(int adsCount, AdsPojo ad, int size) {
        if(!isAdShown & orientation==Configuration.ORIENTATION_PORTRAIT) {
            Animation bottomUp = AnimationUtils.loadAnimation(this,R.anim.bottom_up);
            ads_layout.startAnimation(bottomUp);
            ads_layout.setVisibility(View.VISIBLE);
            isAdShown=true;
        }
        adsTitle.setText("" + adsCount + "/" + size);
    }

    /**
     * Posts the coordinates as "lat" and "lng" form fields to the ads endpoint in the background,
     * then parses the reply on the UI thread.
     */
    public class LoadAdsData extends AsyncTask<String, Void, String> {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String URL;

        /**
         * Coordinates arrive already formatted as strings, for example "0.0" when no fix has been
         * obtained.
         */
        public LoadAdsData(String URL, String latitude, String longitude) {
            this.URL = URL;
            parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("lat", latitude));
            parameters.add(new BasicNameValuePair("lng", longitude));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread; the raw response string goes straight to onPostExecute.
         */
        @Override
        protected String doInBackground(String... args) {
            String result = CommonPostData.getResponse(URL, parameters);
            return result;
        }

        /**
         * A missing key or a non-object reply lands in the catch and stops parsing. Ads parsed
         * before that point are already with the manager, because the growing list is handed over
         * after each entry. An empty "Data" array hands nothing over.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.d("Ads Result:- ", result);
            try {
                // nextValue returns whatever the top-level JSON value is; the cast fails for an
                // array or a bare value, and that failure goes to the catch below.
                JSONObject OBJECT = (JSONObject) new JSONTokener(result).nextValue();

                JSONArray resultsArray = OBJECT.getJSONArray("Data");
                ArrayList<AdsPojo> adsData = new ArrayList<>();
                for (int i = 0; i < resultsArray.length(); i++) {
                    String id = resultsArray.getJSONObject(i).getString("id");
                    String name = resultsArray.getJSONObject(i).getString("name");
                    String description = resultsArray.getJSONObject(i).getString("description");
                    String ad_url = resultsArray.getJSONObject(i).getString("ad_url");
                    String img_url = resultsArray.getJSONObject(i).getString("img_url");
                    String status = resultsArray.getJSONObject(i).getString("status");

                    AdsPojo ads = new AdsPojo(id, name, description, ad_url, img_url, status);
                    adsData.add(ads);
                    Ads adsManager = Ads.getInstance(EventCompass.this);
                    adsManager.setAdsData(adsData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Draws a kilometre scale bitmap and uses it as the slider's track, then snaps slider moves to
     * radius steps and publishes the chosen radius.
     */
    private void setSeekbar() {
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point displaysize = new android.graphics.Point();
        display.getSize(displaysize);
        int width = displaysize.x;
        int size;
        // The screen width is bucketed into three fixed bitmap widths with a matching label size,
        // so the tick spacing is an integer: 1100/55 = 20, 825/55 = 15, 550/55 = 10 pixels.
        if (width > 1000) {
            width = 1100;
            size = 40;
        } else if (width >= 700) {
            width = 825;
            size = 30;
        } else {
            width = 550;
            size = 25;
        }
        int seekbarmax = 55;
        // The division is done in integers before widening to float, so any remainder is dropped.
        float seekbarpoints = (width / seekbarmax);

        seekbar = (SeekBar) findViewById(R.id.seekBar);
        seekbar.setMax(seekbarmax);

        Paint paint_bg = new Paint();
        paint_bg.setColor(Color.parseColor("#00000000"));
        paint_bg.setStyle(Paint.Style.FILL);
        paint_bg.setStrokeWidth(1);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        Paint textpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textpaint.setColor(Color.WHITE);
        textpaint.setTextSize(size);
        textpaint.setTypeface(Typeface.DEFAULT_BOLD);

        Bitmap bitmap = Bitmap.createBitmap(width, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, width - 1, 179, paint_bg);

        float point = 0;
        // Labels and ticks are drawn only at multiples of 5 strictly between 0 and 55 (5 to 50).
        // Each label is rotated 90 degrees about its own anchor, and the tick runs along the
        // bottom 40 pixels of the 180-pixel-tall bitmap.
        for (int i = 0; i <= seekbarmax; i++) {
            // The save here pairs with the restore inside the multiple-of-5 branch, so saves on
            // other steps are never restored; after the loop the canvas is used only for the unit
            // label.
            canvas.save();
            if (i != 0 && i < seekbarmax) {
                if (i % 5 == 0) {
                    canvas.rotate(90, point - 5, 40);
                    canvas.drawText(Integer.toString(i), point - 5, 40, textpaint);
                    canvas.restore();
                }
                if (i % 5 == 0)
                    canvas.drawLine(point, 140, point, 180, paint);
            }
            point = point + seekbarpoints;
        }
        canvas.save();
        // The unit label is placed near the right edge, inset by the label size, and rotated like
        // the tick labels.
        canvas.rotate(90, width - size, 60);
        canvas.drawText("Kms", width - size, 60, textpaint);
        canvas.restore();
        Drawable background = new BitmapDrawable(getResources(), bitmap);
        seekbar.setProgressDrawable(background);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Snaps the raw value to a radius step. Values over 48 become 50, which publishes
            // "100"; others round down to a multiple of 5 with a minimum of 5. For example 37
            // gives 35, 48 gives 45, 2 gives 5. Setting the snapped value again reaches a fixed
            // point, so repeated callbacks settle.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress > 48){
                    progress = 50;
                }
                progress = (int) (Math.floor(progress / 5) * 5);
                if (progress < 5)
                    progress = 5;
                seekBar.setProgress(progress);
                if(progress>48) EventFragmentActivity.radiusString="100";
                else EventFragmentActivity.radiusString=""+progress;

                // Each radius change shows the loading dialog for one second.
                pDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                     public void run() {
                        // This method will be executed once the timer is over
                        pDialog.dismiss();
                    }
                }, 1000);

            }
        });
        // Setting the starting value runs the listener, so the radius is published as "5" and the
        // dialog flashes once during onCreate.
        seekbar.setProgress(5);

    }

    /**
     * Wires the toolbar, drawer, AR/list toggles, category picker and drawer buttons. It is called
     * again after login and logout to rebuild the drawer; each call resets the picker to the seven
     * base categories.
     */
    private void setToolbarAndNavigator() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        menu_list = (ImageView) findViewById(R.id.menu_list);
        menu_ar = (ImageView) findViewById(R.id.menu_ar);

        menu_list.setOnClickListener(this);
        menu_ar.setOnClickListener(this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        navigationView.getHeaderView(0);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        // The drawer panel is stretched to the full screen width in pixels.
        params.width = metrics.widthPixels;
        navigationView.setLayoutParams(params);

        // event category picker
        itms.clear();
        itms.add(new Item("itm1", "Networking"));
        itms.add(new Item("itm2", "Openings"));
        itms.add(new Item("itm3", "Conferences"));
        itms.add(new Item("itm4", "Seminars"));
        itms.add(new Item("itm5", "Business"));
        itms.add(new Item("itm6", "Trade"));
        itms.add(new Item("itm7", "Press"));
        picker = (CollectionPicker) findViewById(R.id.collection_item_picker);
        picker.setItems(itms);
        picker.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(Item item, int position) {
                // Category taps are only logged, with the position as the log tag and the item
                // text and selection state as the message.
                Log.i(position + "", item.text + "---" + item.isSelected);
            }
        });
        txt_more = (TextView) findViewById(R.id.txt_more);

        ImageView iv_settings = (ImageView) findViewById(R.id.iv_settings);
        ImageView iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);
        iv_settings.setOnClickListener(this);
        iv_right_arrow.setOnClickListener(this);

        txt_more.setVisibility(View.VISIBLE);
        txt_more.setOnClickListener(this);


        LinearLayout btn_allEvents = (LinearLayout) findViewById(R.id.btn_allEvents);
        LinearLayout btn_featuredEvents = (LinearLayout) findViewById(R.id.btn_featuredEvents);
        LinearLayout btn_myEvents = (LinearLayout) findViewById(R.id.btn_myEvents);
        LinearLayout btn_createEvent = (LinearLayout) findViewById(R.id.btn_createEvent);
        btn_allEvents.setOnClickListener(this);
        btn_featuredEvents.setOnClickListener(this);
        btn_myEvents.setOnClickListener(this);
        btn_createEvent.setOnClickListener(this);
    }

    /**
     * Only a successful return from the login screen is handled. It rebuilds the drawer, then
     * resumes the action that needed a session: 11 opens event creation, 22 opens the user's
     * events, and any other value opens nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOGIN_REQUEST:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setToolbarAndNavigator();
                        if (request == create) {
                            //launch addevent activity after successfull login
                            Intent intent = new Intent(this, AddEventActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        } else if (request == events) {
                            //launch myevents activity after successfull login
                            Intent intent = new Intent(this, MyEventsActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Reuses the logout popup layout as a one-button message box, replacing its text with msg. Any
     * failure while building or showing it is printed and ignored.
     */
    private void showAlertOk(String msg) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View dialogView = inflater.inflate(R.layout.popup_logout, null);
            TextView delete_text = (TextView) dialogView.findViewById(R.id.logout_text);
            delete_text.setText(msg);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alertDialog = dialogBuilder.create();
            alertDialog.setTitle("");
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The popup keeps the layout's own text. The YES listener is swapped after show() so that the
     * dialog stays open until the session is cleared, then it dismisses, drops any pending request
     * and rebuilds the drawer for the signed-out state.
     */
    private void showLogoutAlert() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.popup_logout, null);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alertDialog = dialogBuilder.create();
        alertDialog.setTitle("");
        alertDialog.show();
        // getButton returns a button only after show(), which is why this listener is set after
        // the dialog is shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sessionManager.clearData(EventCompass.this);
                alertDialog.dismiss();
                request=0;
                setToolbarAndNavigator();
            }
        });
    }

    /**
     * Shows msg with CANCEL and LOGIN. LOGIN is rebound after show() so that it dismisses the
     * dialog and opens the login screen for a result, with the pending request already stored by
     * the caller.
     */
    private void showLoginAlert(String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
          LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.popup_logout, null);
        TextView delete_text = (TextView) dialogView.findViewById(R.id.logout_text);
        delete_text.setText(msg);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               dialog.cancel();
            }
        });
        dialogBuilder.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alertDialog = dialogBuilder.create();
        alertDialog.setTitle("");
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                Intent i = new Intent(EventCompass.this, LoginPage.class);
                i.putExtra("RequestFrom",1);
                startActivityForResult(i,LOGIN_REQUEST);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
    }

    /**
     * Posts the coordinates and radius as "latitude", "longitude" and "radius" form fields, then
     * rebuilds the shared event list from the "events" array in the reply.
     */
    public class LoadEventsData extends AsyncTask<String, Void, String> {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        String URL;

        public LoadEventsData(String URL, String latitude, String longitude,String radius) {
            this.URL = URL;
            parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("latitude", latitude));
            parameters.add(new BasicNameValuePair("longitude", longitude));
            parameters.add(new BasicNameValuePair("radius", radius));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Showing the dialog is wrapped in a try so that a failure to show it does not
                // stop the request from starting.
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... args) {
            String result = CommonPostData.getResponse(URL, parameters);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Result:- ", result);
            try {

                // A reply whose top level is not an object, or that lacks "events", ends in the
                // catch before props is cleared, so the previous events stay.
                JSONObject OBJECT = (JSONObject) new JSONTokener(result).nextValue();
                JSONArray resultsArray = OBJECT.getJSONArray("events");

                // Cleared before parsing, so if a later entry is missing a key the loop stops and
                // props holds only the events parsed before it.
                DrawSurfaceView.props.clear();

                for (int i = 0; i < resultsArray.length(); i++) {
                    String eventname = resultsArray.getJSONObject(i).getString("eventname");
                    String start_time_display = resultsArray.getJSONObject(i).getString("start_time_display");
                    String label = resultsArray.getJSONObject(i).getString("label");
                    String location = resultsArray.getJSONObject(i).getString("location");
                    String description = resultsArray.getJSONObject(i).getString("description");
                    String venue = resultsArray.getJSONObject(i).getString("venue");
                    // getString on the nested venue object yields its JSON text, which is parsed
                    // again to read the coordinate and address fields.
                    JSONObject OBJECT_In = (JSONObject) new JSONTokener(venue).nextValue();
                    String latitude = OBJECT_In.getString("latitude");
                    String longitude = OBJECT_In.getString("longitude");
                    String street = OBJECT_In.getString("street");
                    String city = OBJECT_In.getString("city");
                    String state = OBJECT_In.getString("state");
                    String country = OBJECT_In.getString("country");
                    String address = OBJECT_In.getString("full_address");
                    // An empty or literal "null" full address is rebuilt from the parts. If every
                    // part is "null", for example "null\nnull\nnull null", stripping "null" and
                    // trimming leaves nothing and the plain location string is used instead.
                    if(TextUtils.isEmpty(address) || address.contentEquals("null")){
                        address = street + "\n" + city + "\n" + state + " " + country;
                        if(address.replace("null", "").trim().isEmpty()){
                            address = location;
                        }
                    }
                    // Picks the first non-empty image among banner_url, thumb_url_large and
                    // thumb_url; if all are empty the last empty value is kept.
                    String thumb_url = resultsArray.getJSONObject(i).getString("banner_url");
                    if(TextUtils.isEmpty(thumb_url)) {
                        thumb_url = resultsArray.getJSONObject(i).getString("thumb_url_large");
                        if(TextUtils.isEmpty(thumb_url)) {
                            thumb_url = resultsArray.getJSONObject(i).getString("thumb_url");
                        }

                    }
                    // A path without "http" in it is treated as relative and given the server
                    // prefix; an empty path also gets only the prefix.
                    if(!thumb_url.contains("http")){
                        thumb_url = "https://app.example" + thumb_url;
                    }
                    // Coordinate parsing has its own try, so an event whose latitude or longitude
                    // is not numeric is skipped and the loop goes on to the next one.
                    try {
                        Double lat = Double.parseDouble(latitude);
                        Double lng = Double.parseDouble(longitude);
                        Point p = new Point(lat, lng, eventname, start_time_display, address, thumb_url, label, description, null,"");
                            DrawSurfaceView.props.add(p);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

   /**
    * Wraps the whole item title in a span that draws it with the Roboto font from assets, with
    * inclusive bounds on both ends.
    */
   private void applyFontToMenuItem(MenuItem mi) {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/roboto_regular.ttf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", custom_font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    /**
     * Toggles the panel's visibility with a slide up or down and schedules another call ten
     * seconds later. Each call re-schedules itself, so once started it keeps alternating, and
     * every later call acts on ads_layout.
     */
    public void showAds(View v){
        if(!isAdShown) {
            Animation bottomUp = AnimationUtils.loadAnimation(this,R.anim.bottom_up);
            v.startAnimation(bottomUp);
            v.setVisibility(View.VISIBLE);
            isAdShown=true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAds(ads_layout);
                }
            }, 10000);
        }else{
            Animation bottomDown = AnimationUtils.loadAnimation(this,R.anim.bottom_down);
            v.startAnimation(bottomDown);
            v.setVisibility(View.GONE);
            isAdShown=false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAds(ads_layout);
                }
            }, 10000);
        }
    }

    /**
     * Always slides ads_layout down and marks it hidden, whichever view is passed, so a later
     * onAdChange can show it again.
     */
    public void closeAds(View v){
        Animation bottomDown = AnimationUtils.loadAnimation(this,R.anim.bottom_down);
        ads_layout.startAnimation(bottomDown);
        ads_layout.setVisibility(View.GONE);
        isAdShown=false;
    }
}
