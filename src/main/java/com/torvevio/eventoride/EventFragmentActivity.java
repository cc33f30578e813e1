/*
 * Hosts the main event screen. It shows an AR fragment when the device has both an accelerometer
 * and a magnetic field sensor, and a list fragment otherwise. It sets up the toolbar toggles, a
 * full-width navigation drawer and a floating button. Featured, own and create-event screens
 * require a login: the wanted screen is kept in request, LoginPage is started for a result, and
 * onActivityResult opens that screen on RESULT_OK. Two AsyncTasks load data: the category response
 * fills a four-column grid through DataAdapter, and the ads response goes into the Ads singleton.
 * Category filtering rebuilds the shared static DrawSurfaceView.props from the categories_props
 * copy taken in onCreate, then passes the result to the static dataChangeListener.
 */
package com.torvevio.eventoride;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anton46.collectionitempicker.CollectionPicker;
import com.torvevio.eventoride.Event.AddEventActivity;
import com.torvevio.eventoride.Event.FeaturedEventsActivity;
import com.torvevio.eventoride.Event.MyEventsActivity;
import com.torvevio.eventoride.Utilities.Ads.Ads;
import com.torvevio.eventoride.Utilities.Ads.AdsPojo;
import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;
import com.torvevio.eventoride.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Also serves as the click listener for the toolbar toggles and drawer items, dispatched by view
 * id in onClick.
 */
public class EventFragmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Toggles between the two views: menu_list is visible while the AR fragment shows and switches
     * to the list, and menu_ar does the reverse; the code keeps one visible and the other GONE.
     */
    private ImageView menu_list, menu_ar;
    public static Location location = null;
    private SensorManager mSensorManager;
    /**
     * Assigned in onCreate and null when the device lacks that sensor; a null in either one
     * switches the screen into list-only mode.
     */
    public static Sensor accelerometer, magnetometer;
    private FloatingActionButton fab;
    private SessionManager sessionManager;
    private boolean temp = true, more = true;
    /**
     * True when DrawSurfaceView.props holds every point or the filter found nothing, and false
     * when a category selection narrowed it; only filterCategoriesData sets it.
     */
    public static boolean showingAll = true;

    /**
     * Zero means no screen is waiting on a login. It is set to create, events or featured just
     * before showLoginAlert, then read and reset in onActivityResult.
     */
    private int request = 0;
    /**
     * LOGIN_REQUEST is the request code passed to startActivityForResult. create, events and
     * featured are the values stored in request.
     */
    final int LOGIN_REQUEST = 222, create = 11, events = 22, featured = 33;
    /**
     * Both recyclerView and adapter are assigned only in setCategoriesItems, after a categories
     * response with a Data array. filterCategoriesData reads both, so it depends on that response
     * having been handled.
     */
    private RecyclerView recyclerView;
    private DataAdapter adapter;
    private AlertDialog alertDialog;
    /**
     * Cleared and refilled each time a categories response is handled, so a repeated fetch does
     * not duplicate the grid.
     */
    ArrayList<CategoriesPojo> categoryItems = new ArrayList<>();
    private CollectionPicker picker;
    private NavigationView navigationView;
    private TextView txt_more;

    /**
     * Set by the first back press at the root, and cleared again 2000 ms later by a posted
     * Runnable.
     */
    private boolean exitPressed=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        sessionManager = new SessionManager(this);

        // The flag keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(
                Sensor.TYPE_MAGNETIC_FIELD);

        // Without both sensors the AR view is unusable, so start with the list. A recreated
        // activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null && findViewById(R.id.fragment_container) != null) {
            Fragment firstFragment = new ArFragment();
            Fragment listFragment = new ListFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, (accelerometer == null || magnetometer == null) ? listFragment : firstFragment);
            ft.commit();
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A logged-in user goes straight to AddEventActivity; otherwise the target is
                // remembered so it can open after a successful login.
                if(sessionManager.isLogged()){
                    Intent intent = new Intent(EventFragmentActivity.this, AddEventActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                } else {
                    request = create;
                    showLoginAlert("Please login to Create Event");
                }
            }
        });

        // Takes a copy of the points in DrawSurfaceView.props at creation time. The filter methods
        // clear props and rebuild it from this copy, so points added to props later are not part
        // of any filter result.
        categories_props.addAll(DrawSurfaceView.props);
        new GetCategoriesData(ApisList.categoriesApi).execute();
        setToolbarAndNavigator();

        Ads.getInstance(this);
        // Coordinates are turned into strings by concatenation, for example 12.5 becomes "12.5".
        // The values are read once, at creation.
        new LoadAdsData(ApisList.adsApi, EventCompass.latitude + "", EventCompass.longitude + "").execute();
    }

    /**
     * After a successful login, opens the screen whose drawer item or button asked for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login results with no pending request are ignored. For example, request 33 (featured)
        // opens FeaturedEventsActivity, 11 opens AddEventActivity, and any other non-zero value
        // opens MyEventsActivity.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK && request != 0) {
            Class<?> screen = request == create ? AddEventActivity.class
                    : request == featured ? FeaturedEventsActivity.class : MyEventsActivity.class;
            // Reset before starting the screen, so a later login started elsewhere does not reopen
            // it.
            request = 0;
            startActivity(new Intent(this, screen));
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }

    /**
     * Shows the list in place of the current fragment and records the change on the back stack. A
     * back press or the menu_ar toggle then pops it and restores the AR fragment.
     */
    private void replaceFragment() {

        Fragment newFragment = new ListFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.addToBackStack("arFragment");
        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back presses are handled in order: an open drawer closes first; then a list pushed over
        // the AR view is popped and the toggles reset; only at the root does the double-press exit
        // apply.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            menu_ar.setVisibility(View.GONE);
            menu_list.setVisibility(View.VISIBLE);
        } else {
            if (exitPressed) {
                super.onBackPressed();
            } else {
                exitPressed = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                // The Handler posts to the main thread. A second back press within 2000 ms
                // finishes the activity; after that, the next press shows the toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPressed = false;
                    }
                }, 2000);
            }
        }
    }

    public static double latitude, longitude;
    public static String radiusString = "5";

    /**
     * Receives the filtered point list each time either filter method rebuilds
     * DrawSurfaceView.props.
     */
    public interface DataChangeListener{
        void onDataChangeListener(ArrayList<Point> data);
    }

    /**
     * Static, and called without a null check by both filter methods, so it must be set before any
     * filtering runs.
     */
    public static DataChangeListener dataChangeListener;

    private void setToolbarAndNavigator() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        menu_list = (ImageView) findViewById(R.id.menu_list);
        menu_ar = (ImageView) findViewById(R.id.menu_ar);
        menu_list.setOnClickListener(this);
        menu_ar.setOnClickListener(this);

        // Without sensors the list is already showing, so menu_ar is offered instead; tapping it
        // only shows an unsupported-device alert.
        if (accelerometer == null || magnetometer == null) {
            menu_list.setVisibility(View.GONE);
            menu_ar.setVisibility(View.VISIBLE);
        }

        ImageView iv_settings = (ImageView) findViewById(R.id.iv_settings);
        ImageView iv_right_arrow = (ImageView) findViewById(R.id.iv_right_arrow);
        LinearLayout btn_allEvents = (LinearLayout) findViewById(R.id.btn_allEvents);
        LinearLayout btn_FeaturedEvents = (LinearLayout) findViewById(R.id.btn_featuredEvents);
        LinearLayout btn_myEvents = (LinearLayout) findViewById(R.id.btn_myEvents);
        LinearLayout btn_createEvent = (LinearLayout) findViewById(R.id.btn_createEvent);

        iv_settings.setOnClickListener(this);
        iv_right_arrow.setOnClickListener(this);
        btn_allEvents.setOnClickListener(this);
        btn_FeaturedEvents.setOnClickListener(this);
        btn_myEvents.setOnClickListener(this);
        btn_createEvent.setOnClickListener(this);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Passing null removes the item icon tint, so drawer icons keep their own colours.
        navigationView.setItemIconTintList(null);
        navigationView.getHeaderView(0);

        // The drawer spans the full screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        params.width = metrics.widthPixels;
        navigationView.setLayoutParams(params);
    }

    /**
     * Replaces the adapter on every call. With the nine fixed categories and 4 spans per row, the
     * grid lays out as rows of 4, 4 and 1.
     */
    private void setCategoriesItems(ArrayList<CategoriesPojo> mItems){
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so
        // content changes skip a full re-layout of the view.
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new DataAdapter(this, mItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.menu_list: {
                menu_ar.setVisibility(View.VISIBLE);
                menu_list.setVisibility(View.GONE);
                replaceFragment();
                break;
            }
            case R.id.menu_ar: {
                // Without both sensors the AR fragment was never added, so the toggle only shows
                // an alert and leaves the toggles as they are.
                if (accelerometer == null || magnetometer == null) {
                    showAlertOk("Your device doesn't support for AR view.");
                } else {
                    menu_ar.setVisibility(View.GONE);
                    menu_list.setVisibility(View.VISIBLE);
                    // An empty back stack means the AR fragment is already the one showing, so
                    // there is nothing to pop.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
                break;
            }
            case R.id.iv_right_arrow: {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(Gravity.LEFT);
                }
                break;
            }
            case R.id.iv_settings: {
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                break;
            }
            // All events needs no login; the item only closes the drawer.
            case R.id.btn_allEvents: {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(Gravity.LEFT);
                }
                break;
            }
            case R.id.btn_featuredEvents: {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(Gravity.LEFT);
                }

                if(sessionManager.isLogged()){
                    Intent intent = new Intent(this, FeaturedEventsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                } else {
                    // Stored before the alert so onActivityResult can open FeaturedEventsActivity
                    // once the login succeeds.
                    request = featured;
                    showLoginAlert("Please login to access Featured Events");
                }
                break;
            }
            case R.id.btn_myEvents: {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(Gravity.LEFT);
                }

                if(sessionManager.isLogged()){
                    Intent intent = new Intent(this, MyEventsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                } else {
                    // Any non-zero value other than create or featured maps to MyEventsActivity in
                    // onActivityResult.
                    request = events;
                    showLoginAlert("Please login to access Your Events");
                }
                break;
            }
            case R.id.btn_createEvent: {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(Gravity.LEFT);
                }

                if(sessionManager.isLogged()){
                    Intent intent = new Intent(this, AddEventActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                } else {
                    request = create;
                    showLoginAlert("Please login to Create Event");
                }
                break;
            }
        }
    }

    /**
     * Reuses the popup_logout layout with the given message. The builder's LOGIN listener only
     * cancels the dialog; the real action is attached after show(), because AlertDialog.getButton
     * returns null before the dialog is shown.
     */
    private void showLoginAlert(String messageTxt) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final LayoutInflater inf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inf.inflate(R.layout.popup_logout, null);

        TextView delete_text = (TextView) dialogView.findViewById(R.id.logout_text);
        delete_text.setText(messageTxt);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface b, int which) {
                b.cancel();
            }
        });

        dialogBuilder.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface b, int which) {
                b.cancel();
            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.setTitle("");
        alertDialog.show();

        // Replacing the button's View listener overrides the builder listener, so a tap runs this
        // code in its place.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                Intent i = new Intent(EventFragmentActivity.this, LoginPage.class);
                i.putExtra("RequestFrom",1);
                // LOGIN_REQUEST lets onActivityResult tell this result apart and open the screen
                // stored in request.
                startActivityForResult(i, LOGIN_REQUEST);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });

    }

    /**
     * A single-button variant of the same layout; any exception while building or showing it is
     * printed and swallowed.
     */
    private void showAlertOk(String messageTxt) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            final LayoutInflater inf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View dialogView = inf.inflate(R.layout.popup_logout, null);

            TextView delete_text = (TextView) dialogView.findViewById(R.id.logout_text);
            delete_text.setText(messageTxt);

            dialogBuilder.setView(dialogView);
            dialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface b, int which) {
                    b.cancel();
                }
            });

            alertDialog = dialogBuilder.create();
            alertDialog.setTitle("");
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<Point> categories_props = new ArrayList<>();
    /**
     * Builds DrawSurfaceView.props from the adapter's selected category ids. Each point is kept
     * once if its event_categories contains any selected id; the contains check stops a point that
     * matches two ids from being added twice. For example, with ids {"2","25"}, a point matching
     * both is added once. An empty selection restores every point.
     */
    public void filterCategoriesData() {
        Set<String> category_ids = new HashSet<>();
        category_ids = adapter.getSelectedItemsIds();

        // Cleared first so the result holds only this call's matches, not the previous filter.
        DrawSurfaceView.props.clear();
        if (category_ids.size() > 0) {
            for (Point myPoint : categories_props) {
                for (String id : category_ids) {
                    if (myPoint.event_categories.contains(id)) {
                        if (!DrawSurfaceView.props.contains(myPoint)) {
                            DrawSurfaceView.props.add(myPoint);
                        }
                    }
                }
            }

            // No point matched. props stays empty and the listener below still receives the empty
            // list; the Show All action refills props from categories_props and notifies again.
            if (DrawSurfaceView.props.size() == 0) {
                showingAll = true;

                String msg = "Sorry, no events found.";
                Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG)
                        .setAction("Show All", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DrawSurfaceView.props.addAll(categories_props);
                                dataChangeListener.onDataChangeListener(DrawSurfaceView.props);

                            }
                        })
                        .setActionTextColor(Color.parseColor("#1db0e6"))
                        .show();
            } else {
                showingAll = false;

            }
        }else{
            // With no category selected, every point is shown and showingAll is true.
            showingAll = true;
            DrawSurfaceView.props.addAll(categories_props);
        }
        dataChangeListener.onDataChangeListener(DrawSurfaceView.props);
    }

    /**
     * The same matching as filterCategoriesData, but ids come from picker's checked-item keys.
     * When nothing matches, including an empty selection, it falls back to all points, shows no
     * Snackbar and leaves showingAll unchanged.
     */
    public void filterData() {
        HashMap<String, Object> checkedItemsMap = picker.getCheckedItems();
        Set<String> category_ids = checkedItemsMap.keySet();

        DrawSurfaceView.props.clear();
        for (Point myPoint : categories_props) {
            for (String id : category_ids) {
                if (myPoint.event_categories.contains(id)) {
                    if (!DrawSurfaceView.props.contains(myPoint)) {
                        DrawSurfaceView.props.add(myPoint);
                    }
                }
            }
        }
        // An empty result is replaced by the full list, so the listener never receives an empty
        // list from here.
        if (DrawSurfaceView.props.size() == 0) {
            DrawSurfaceView.props.addAll(categories_props);
        }
        dataChangeListener.onDataChangeListener(DrawSurfaceView.props);
    }


    /**
     * POSTs lat and lng to the ads endpoint in the background and hands parsed ads to the Ads
     * singleton on the UI thread.
     */
    public class LoadAdsData extends AsyncTask<String, Void, String> {

        String URL;
        List<NameValuePair> parameters = new ArrayList<>();

        public LoadAdsData(String _URL, String latitude, String longitude) {
            URL = _URL;
            parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("lat", latitude));
            parameters.add(new BasicNameValuePair("lng", longitude));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a worker thread; the returned string goes to onPostExecute on the main
            // thread.
            return CommonPostData.getResponse(URL, parameters);
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("Ads Result:- ", result);
            try {
                // A response that is not a JSON object or has no Data array throws here; the
                // exception is printed and Ads keeps its previous data.
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                JSONArray resultsArray = json.getJSONArray("Data");

                ArrayList<AdsPojo> adsData = new ArrayList<>();
                AdsPojo ads;

                // Each entry needs all six string keys, since getString throws on a missing one.
                // setAdsData is called after every add. If the third entry lacks img_url, Ads
                // keeps the two entries already set. An empty Data array never calls setAdsData.
                for (int i = 0; i < resultsArray.length(); i++) {
                    String id = resultsArray.getJSONObject(i).getString("id");
                    String name = resultsArray.getJSONObject(i).getString("name");
                    String description = resultsArray.getJSONObject(i).getString("description");
                    String ad_url = resultsArray.getJSONObject(i).getString("ad_url");
                    String img_url = resultsArray.getJSONObject(i).getString("img_url");
                    String status = resultsArray.getJSONObject(i).getString("status");

                    ads = new AdsPojo(id, name, description, ad_url, img_url, status);

                    adsData.add(ads);

                    Ads.getInstance(EventFragmentActivity.this).setAdsData(adsData);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the categories endpoint by GET. If the response parses, it fills the fixed category
     * list and builds the grid.
     */
    public class GetCategoriesData extends AsyncTask<String, Void, String> {

        String URL;

        public GetCategoriesData(String _URL) {
            URL = _URL;
        }

        @Override
        protected String doInBackground(String... strings) {
            return CommonPostData.getResponseGet(URL);
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("Categories Result:- ", result);
            try {
                // The response is only checked for a Data array; the categories shown are a fixed list
                JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
                json.getJSONArray("Data");

                // Cleared so a repeated response replaces the nine entries instead of appending
                // them again.
                categoryItems.clear();
                categoryItems.add(new CategoriesPojo("1", "Business", R.drawable.business, R.drawable.business_select));
                categoryItems.add(new CategoriesPojo("26", "Comedy", R.drawable.comedy, R.drawable.comedy_select));
                categoryItems.add(new CategoriesPojo("2", "Concerts", R.drawable.concerts, R.drawable.concerts_select));
                categoryItems.add(new CategoriesPojo("25", "Cooking", R.drawable.cooking, R.drawable.cooking_select));
                categoryItems.add(new CategoriesPojo("15", "Drinks", R.drawable.drinks, R.drawable.drinks_select));
                categoryItems.add(new CategoriesPojo("19", "Fashion", R.drawable.fashion, R.drawable.fashion_select));
                categoryItems.add(new CategoriesPojo("16", "Health", R.drawable.health, R.drawable.health_select));
                categoryItems.add(new CategoriesPojo("24", "Photography", R.drawable.photography, R.drawable.photography_select));
                categoryItems.add(new CategoriesPojo("17", "Wellness", R.drawable.wellness, R.drawable.wellness_select));

                // Reached only when the Data array was found. On a parse failure the grid is never
                // built and adapter stays null.
                setCategoriesItems(categoryItems);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
