/*
 * Shows featured events near the user's stored location and hosts a sliding ad banner. onCreate
 * sets up the list over an empty dataList and, when a connection exists, runs FeaturedEventsData.
 * That task posts the location, a radius and a featured flag to the events API, parses the JSON
 * "Data" array into Point objects, refills dataList in place and notifies the adapter. An empty
 * array shows a Snackbar whose action closes this screen. The banner follows the shared Ads
 * singleton: the activity registers as its listener in onResume, drops it and hides the banner in
 * onPause, and onAdChange slides the banner in and updates its title and image.
 */
package com.torvevio.eventoride.Event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvevio.eventoride.EventCompass;
import com.torvevio.eventoride.LoginPage;
import com.torvevio.eventoride.Point;
import com.torvevio.eventoride.R;
import com.torvevio.eventoride.Utilities.Ads.Ads;
import com.torvevio.eventoride.Utilities.Ads.AdsListener;
import com.torvevio.eventoride.Utilities.Ads.AdsPojo;
import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.CommonUtilities;
import com.torvevio.eventoride.Utilities.FlurryConstants;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;
import com.torvevio.eventoride.Utilities.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements AdsListener so the Ads singleton can push ad changes into the banner while this
 * screen is in the foreground.
 */
public class FeaturedEventsActivity extends AppCompatActivity implements AdsListener {

    private SessionManager sessionManager;
    private FeaturedEventsAdapter adapter;
    /**
     * The same list object the adapter reads. The fetch clears and refills it in place rather than
     * replacing it, so the adapter keeps seeing it.
     */
    private ArrayList<Point> dataList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Stays null until onPreExecute runs, so it is still null if no fetch was started.
     */
    private ProgressDialog pDialog;
    private AlertDialog alertDialog;
    private ImageView iv_ads_close;
    private RelativeLayout ads_layout;
    private TextView adsTitle;
    private ImageView adsImage;
    /**
     * True while the banner is shown. It makes the slide-up animation play only on the first ad
     * after the banner was hidden.
     */
    private boolean isAdShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featuredevents);

        sessionManager = new SessionManager(FeaturedEventsActivity.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set just above, so this enables the home arrow
        // that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FlurryAgent.logEvent(FlurryConstants.FEATURED_EVENTS);


        recyclerView = (RecyclerView) findViewById(R.id.featured_events_recyclerView);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, which
        // lets it skip re-measuring when items change.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // The adapter starts over the empty dataList and shows rows only once the fetch fills it
        // and notifies.
        adapter = new FeaturedEventsAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With no connection, no fetch runs: an alert is shown and the list stays empty.
        if (CommonUtilities.checkConn(this)) {
            FeaturedEventsData eventsData = new FeaturedEventsData(ApisList.eventsApi);
            // execute() takes no arguments because the URL and parameters are set in the
            // constructor, and doInBackground ignores params.
            eventsData.execute();

        } else {
            CommonUtilities.showAlert(this);
        }



        ads_layout=(RelativeLayout)findViewById(R.id.ads_layout);
        // adsTitle and adsImage are looked up inside ads_layout, so they belong to the banner and
        // not to the rest of the screen.
        adsTitle=(TextView)ads_layout.findViewById(R.id.adsTitle);
        adsImage=(ImageView) ads_layout.findViewById(R.id.adsImage);

        iv_ads_close=(ImageView)ads_layout.findViewById(R.id.iv_ads_close);


        ads_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity along so Ads can act on the click from this screen.
                Ads.getInstance(FeaturedEventsActivity.this).actionAdClick(FeaturedEventsActivity.this);
            }
        });

        iv_ads_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAds(v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here means onAdChange fires only while this screen is in the foreground.
        Ads.getInstance(this).adsListener=this;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Let go of the shared Ads until onResume takes it again.
        Ads.getInstance(this).adsListener = null;

        // Hiding the banner also resets isAdShown, so after a resume the next ad slides up again.
        closeAds(ads_layout);
    }

    /** A fetch that ends after this finds its dialog already dismissed, with no window to leave. */
    @Override
    protected void onDestroy() {
        // Null when no fetch ran, for example when the device was offline at creation.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating any items, so the menu has nothing in it.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Plays the right-slide transition, the reverse of the left-slide used when rows open
        // details.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar up arrow enabled in onCreate. It closes the screen the
        // same way as back.
        if (item.getItemId() == android.R.id.home) {

            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }

        // super is still called for every item, including home after finish.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a dialog built from popup_logout with the given message. CANCEL just cancels it, and
     * LOGIN gets a replacement listener after show().
     */
    private void showLoginAlert(String message) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is null because the dialog supplies the container once the view is set on the
        // builder.
        final View dialogView = inflater.inflate(R.layout.popup_logout, null);


        TextView delete_text = (TextView) dialogView
                .findViewById(R.id.logout_text);
        delete_text.setText(message);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        dialogBuilder.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.setTitle("");
        alertDialog.show();


        // getButton returns non-null only after show(). A listener set on the LOGIN button itself
        // replaces the builder's listener and stops the automatic dismiss, so dismiss() is called
        // explicitly.
        final Button btnPositive = alertDialog
                .getButton(DialogInterface.BUTTON_POSITIVE);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                Intent i = new Intent(FeaturedEventsActivity.this, LoginPage.class);
                // LoginPage receives RequestFrom = 2 and request code 222. This screen then
                // finishes straight away.
                i.putExtra("RequestFrom", 2);
                startActivityForResult(i, 222);
                FeaturedEventsActivity.this.finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });
    }

    /**
     * Runs the featured-events request off the main thread and rebuilds dataList from the response
     * on the main thread.
     */
    public class FeaturedEventsData extends AsyncTask<String, Void, String> {
        String URL;

        public FeaturedEventsData(String url) {
            super();
            URL = url;
            // Field initialisers such as the one for parameters run before the constructor body,
            // so this line replaces that list. The four parameters below go into the new one.
            parameters = new ArrayList<>();
            // EventCompass coordinates are read once, when the task is built, and turned into
            // strings by concatenating "".
            parameters.add(new BasicNameValuePair("latitude", EventCompass.latitude + ""));
            parameters.add(new BasicNameValuePair("longitude", EventCompass.longitude + ""));
            parameters.add(new BasicNameValuePair("radius", "75"));
            parameters.add(new BasicNameValuePair("featured", "1"));
        }

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any failure while showing the dialog is swallowed, so the fetch goes on without a
            // visible spinner.
            try {
                pDialog = new ProgressDialog(FeaturedEventsActivity.this);
                pDialog.setMessage("Loading...");
                pDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread. The response text goes unchanged to onPostExecute on the
            // main thread.
            String result = CommonPostData.getResponse(URL, parameters);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("Result:- ", result);
            try {

                // The response must be a JSON object at the top level. Anything else fails the
                // cast and falls into the outer catch.
                JSONObject OBJECT = (JSONObject) new JSONTokener(result).nextValue();
                // A missing "Data" key throws JSONException, which the outer catch handles by
                // dismissing the dialog.
                JSONArray resultsArray = OBJECT.getJSONArray("Data");

                // The list is cleared only when the array has items. An empty array keeps the
                // earlier entries and shows the Snackbar instead.
                if (resultsArray.length() > 0) {


                    dataList.clear();


                    // A missing key in any item throws out of the whole loop into the outer catch.
                    // Items added before it stay in dataList.
                    for (int i = 0; i < resultsArray.length(); i++) {

                        String event_id = resultsArray.getJSONObject(i).getString("event_id");
                        String eventname = resultsArray.getJSONObject(i).getString("eventname");
                        String description = resultsArray.getJSONObject(i).getString("description");

                        String location = resultsArray.getJSONObject(i).getString("location");
                        // A banner URL takes priority, then thumb_url, and then the venue cover
                        // further down.
                        String thumb_url = resultsArray.getJSONObject(i).getString("banner_url");

                        if (TextUtils.isEmpty(thumb_url)) {
                            thumb_url = resultsArray.getJSONObject(i).getString("thumb_url");
                        }

                        String start_time_display = resultsArray.getJSONObject(i).getString("start_time_display");
                        String end_time_display = resultsArray.getJSONObject(i).getString("end_time_display");

                        String status = "";


                        // Status is "Today" when the start falls on the current date and
                        // "Upcoming" when the start day is still ahead. Otherwise it stays empty.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");//2017-09-02 10:00:00 IST

                        // Parsing the start, then formatting and re-parsing both dates as
                        // "yyyy-MM-dd", drops the time of day. A start of 2017-09-02 10:00 and a
                        // current time of 2017-09-02 18:30 both become midnight of 2017-09-02, so
                        // they are equal and the status is "Today".
                        try {
                            Date strDate = format.parse(start_time_display);
                            Date today = new Date();

                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

                            String tempDate=dateformat.format(strDate);

                            String tempToday=dateformat.format(today);

                            strDate=dateformat.parse(tempDate);
                            today=dateformat.parse(tempToday);

                            if (today.equals(strDate)) {
                                status = "Today";
                            } else {
                                Date today1 = new Date();
                                // Compares the current instant with midnight of the start day. A
                                // start on a later day gives "Upcoming". An earlier day leaves the
                                // status empty.
                                if (today1.before(strDate)) {
                                    status = "Upcoming";
                                }
                            }
                        } catch (Exception e) {
                            try {
                                // The same day comparison, repeated for starts written as "Sat Sep
                                // 2 2017 10:00 AM".
                                format = new SimpleDateFormat("EEE MMM d yyyy hh:mm aaa", Locale.ENGLISH);
                                Date strDate = format.parse(start_time_display);
                                Date today = new Date();

                                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

                                String tempDate=dateformat.format(strDate);

                                String tempToday=dateformat.format(today);

                                strDate=dateformat.parse(tempDate);
                                today=dateformat.parse(tempToday);

                                if (today.equals(strDate)) {
                                    status = "Today";
                                } else {
                                    Date today1 = new Date();
                                    if (today1.before(strDate)) {
                                        status = "Upcoming";
                                    }
                                }
                            } catch (Exception ee) {
                                // If neither format parses, status stays empty and the item is
                                // still added.
                                ee.printStackTrace();
                            }
                        }

                        String address = "";
                        String venue_cover = "";
                        String street = "";
                        String city = "";
                        String state = "";
                        String country = "";
                        String latitude = "";
                        String longitude = "";

                        // getString returns the venue object's JSON text, which is tokenised again
                        // below. Every venue key read after this must exist, or the item throws
                        // out of the loop.
                        String venue = resultsArray.getJSONObject(i).getString("venue");
                        JSONObject OBJECT_In = (JSONObject) new JSONTokener(venue).nextValue();


                        String venue_name = OBJECT_In.getString("venue_name");

                        String venue_picture = OBJECT_In.getString("venue_picture");

                        venue_cover = OBJECT_In.getString("venue_cover");

                        street = OBJECT_In.getString("street");
                        city = OBJECT_In.getString("city");
                        state = OBJECT_In.getString("state");
                        country = OBJECT_In.getString("country");
                        address = OBJECT_In.getString("full_address");

                        latitude = OBJECT_In.getString("latitude");
                        longitude = OBJECT_In.getString("longitude");

                        // A missing address, or the literal text "null", is rebuilt from its
                        // parts. If street, city, state and country are all "null", the result
                        // "null\nnull\nnull null" is empty once the "null"s are stripped, so the
                        // event's location is used.
                        if (TextUtils.isEmpty(address) || address.contentEquals("null")) {
                            address = street + "\n" + city + "\n" + state + " " + country;

                            if (address.replace("null", "").trim().isEmpty()) {
                                address = location;
                            }
                        }

                        // Runs only when both banner_url and thumb_url were empty.
                        if (TextUtils.isEmpty(thumb_url)) {

                            thumb_url = venue_cover;

                        }

                        // Coordinates that do not parse, such as "" or "null", skip just this
                        // item. The loop goes on.
                        try {
                            Double lat = Double.parseDouble(latitude);
                            Double lng = Double.parseDouble(longitude);

                            Point p = new Point(lat, lng, eventname, start_time_display, address, thumb_url, status, description, null, event_id);
                            dataList.add(p);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The adapter is notified once, after the whole array has been processed.
                    adapter.notifyDataSetChanged();


                } else {

                    // The "All Events" action only finishes this screen and plays the left-slide
                    // transition.
                    Snackbar.make(recyclerView, "Sorry, no featured events found.", Snackbar.LENGTH_LONG)
                            .setAction("All Events", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                }
                            }).setActionTextColor(Color.parseColor("#1db0e6")).show();
                }


                // Runs after both the filled and the empty branch. Failures reach the catch below
                // instead.
                pDialog.dismiss();
            } catch (Exception e) {

                // The adapter is notified here too, so items added before a failure still appear.
                pDialog.dismiss();
                adapter.notifyDataSetChanged();

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAdChange(final int currentAd, final AdsPojo data, int total) {
        if(!isAdShown) {
            Animation bottomUp = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_up);
            ads_layout.startAnimation(bottomUp);
            ads_layout.setVisibility(View.VISIBLE);
            isAdShown=true;
        }
        adsTitle.setText(data.name);
        ImageLoader.getInstance().displayImage(data.img_url, adsImage);
    }

    public void closeAds(View view){
        // The slide-down starts and the view is set to GONE straight away. Resetting isAdShown
        // lets the next onAdChange slide the banner back up.
        Animation bottomDown = AnimationUtils.loadAnimation(this,
                R.anim.bottom_down);
        ads_layout.startAnimation(bottomDown);
        ads_layout.setVisibility(View.GONE);
        isAdShown=false;
    }
}
