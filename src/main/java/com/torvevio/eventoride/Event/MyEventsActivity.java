/*
 * Shows the events of the user whose id SessionManager holds, as a scrolling list with an ad
 * banner. onCreate wires a RecyclerView to a MyEventsAdapter over dataList and, when a connection
 * exists, starts MyEventsData. MyEventsData posts the user id behind a progress dialog, parses the
 * reply into Point objects tagged Today or Upcoming, refills dataList and notifies the adapter. A
 * reply with no events instead shows a snackbar that leads to AddEventActivity. The banner follows
 * the shared Ads instance: onResume registers this activity as its listener, onAdChange slides the
 * banner in and fills it, and onPause unregisters and hides it.
 */
package com.torvevio.eventoride.Event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class MyEventsActivity extends AppCompatActivity implements AdsListener {
    private RecyclerView recyclerView;
    private MyEventsAdapter adapter;
    /**
     * The same list object is handed to the adapter. The task clears and refills it in place and
     * then calls notifyDataSetChanged, so assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<Point> dataList = new ArrayList<Point>();
    private ProgressDialog pDialog;
    private SessionManager sessionManager;
    private AlertDialog alertDialog;

    private ImageView iv_ads_close;

    private RelativeLayout ads_layout;
    private TextView adsTitle;
    private ImageView adsImage;
    /**
     * True while the banner is visible. onAdChange uses it to play the slide-up animation only for
     * the first ad after the banner was hidden, and closeAds sets it back to false.
     */
    private boolean isAdShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myevents);
        sessionManager = new SessionManager(MyEventsActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        FlurryAgent.logEvent(FlurryConstants.MY_EVENTS);
        recyclerView = (RecyclerView) findViewById(R.id.myevents_recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MyEventsActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts over an empty list, so rows appear only after MyEventsData finishes.
        adapter = new MyEventsAdapter(MyEventsActivity.this, dataList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With no connection only an alert is shown. No fetch is started here later, so the list
        // stays empty while this activity lives.
        if (CommonUtilities.checkConn(this)) {
            String URL = ApisList.myEventsApi;
            new MyEventsData(URL).execute();
        } else {
            CommonUtilities.showAlert(this);
        }

        ads_layout = (RelativeLayout) findViewById(R.id.ads_layout);
        adsTitle = (TextView) ads_layout.findViewById(R.id.adsTitle);
        ads_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the banner hands the click to the shared Ads instance, which knows
                // which ad is current.
                Ads.getInstance(MyEventsActivity.this).actionAdClick(MyEventsActivity.this);
            }
        });

        adsImage = (ImageView) ads_layout.findViewById(R.id.adsImage);
        iv_ads_close = (ImageView) ads_layout.findViewById(R.id.iv_ads_close);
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
        // From here until onPause, ad rotations reach this activity through onAdChange.
        Ads.getInstance(this).adsListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Let go of the shared Ads until onResume takes it again.
        Ads.getInstance(this).adsListener = null;
        // Hiding on pause also resets isAdShown, so the first ad after resuming slides in again.
        closeAds(ads_layout);
    }

    /** A fetch that ends after this finds its dialog already dismissed, with no window to leave. */
    @Override
    protected void onDestroy() {
        // pDialog is still null when onCreate found no connection and never started the task.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows only the up arrow enabled in onCreate.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow finishes this activity with the same right-slide transition that back
            // uses.
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a two-button dialog from popup_logout that shows the given message. The positive
     * button's listener is replaced after show(), because getButton returns null before the dialog
     * is shown. The replacement also stops the automatic dismiss, so it calls dismiss itself
     * before opening LoginPage with RequestFrom set to 2 and finishing.
     */
    private void showLoginAlert(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyEventsActivity.this);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View dialogView = layoutInflater.inflate(R.layout.popup_logout, null);

        TextView delete_text = (TextView) dialogView.findViewById(R.id.logout_text);
        delete_text.setText(message);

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
        Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent i = new Intent(MyEventsActivity.this, LoginPage.class);

                i.putExtra("RequestFrom", 2);
                startActivityForResult(i, 222);
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            }
        });
    }

    @Override
    public void onAdChange(int currentAd, AdsPojo data, int total) {
        if(!isAdShown) {
            Animation slideUp = AnimationUtils.loadAnimation(MyEventsActivity.this, R.anim.bottom_up);
            ads_layout.startAnimation(slideUp);
            ads_layout.setVisibility(View.VISIBLE);
            isAdShown = true;
        }

        // Title and image are refreshed on every change, including the one that first reveals the
        // banner.
        adsTitle.setText(data.name);
        ImageLoader.getInstance().displayImage(data.img_url, adsImage);
    }

    /**
     * Plays the slide-down animation and hides the banner at once. The View parameter lets both
     * the close button and onPause call it.
     */
    public void closeAds(View v) {
        Animation slide = AnimationUtils.loadAnimation(MyEventsActivity.this, R.anim.bottom_down);
        ads_layout.startAnimation(slide);
        ads_layout.setVisibility(View.GONE);
        isAdShown = false;
    }

    /**
     * Posts the user id to the URL given to the constructor rather than to execute's arguments,
     * and turns the JSON reply into Points. Every callback touches the activity's fields, so it
     * must be created from this activity.
     */
    public class MyEventsData extends AsyncTask<String, Void, String> {
        String URL;

        public MyEventsData(String url) {
            URL = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A failure to create or show the dialog is swallowed so the fetch still runs.
                pDialog = new ProgressDialog(MyEventsActivity.this);
                pDialog.setMessage("Loading...");
                pDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(String... url) {
            List<NameValuePair> categoriesPairs = new ArrayList<NameValuePair>();
            categoriesPairs.add(new BasicNameValuePair("user_id", sessionManager.getUserId()));
            String result = CommonPostData.getResponse(URL, categoriesPairs);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Result:- ", result);

            try {

                // A missing key in any event stops the loop through the outer catch, which only
                // dismisses the dialog and skips notifyDataSetChanged.
                JSONObject OBJECT =
                        (JSONObject) new JSONTokener(result).nextValue();
                JSONArray resultsArray = OBJECT.getJSONArray("Data");
                // The old list is cleared only when the reply has at least one event. An empty
                // Data array keeps the current rows and shows the snackbar.
                if (resultsArray.length() > 0) {
                    dataList.clear();
                    for (int i = 0; i < resultsArray.length(); i++) {
                        String event_id = resultsArray.getJSONObject(i).getString("event_id");
                        String eventname = resultsArray.getJSONObject(i).getString("eventname");
                        String description = resultsArray.getJSONObject(i).getString("description");
                        String location = resultsArray.getJSONObject(i).getString("location");
                        String thumb_url = resultsArray.getJSONObject(i).getString("banner_url");
                        // Image source order is banner_url, then thumb_url, then the venue cover
                        // further down.
                        if (TextUtils.isEmpty(thumb_url)) {
                            thumb_url = resultsArray.getJSONObject(i).getString("thumb_url");
                        }
                        String start_time_display = resultsArray.getJSONObject(i).getString("start_time_display");
                        String end_time_display = resultsArray.getJSONObject(i).getString("end_time_display");
                        String tag = "";
                        // The tag comes from the start day. Both parse paths format the start and
                        // the current time as yyyy-MM-dd and parse them back, which moves each to
                        // midnight of its day. Equal midnights mean "Today".
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

                        try {
                            Date date = dateFormat.parse(start_time_display );
                            Date currentDate = new Date();

                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                            String startdate = df.format(date);
                            String currentdate = (df.format(currentDate));

                            date = df.parse(startdate);
                            Date newDate1 = df.parse(currentdate);

                            if (newDate1.equals(date)) {
                                tag = "Today";
                            } else if ((new Date() ).before(date)) {
                                tag = "Upcoming";
                            }
                        } catch (Exception e) {
                            // Second accepted form, parsed with English day and month names. If
                            // this also fails the tag stays "".
                            dateFormat = new SimpleDateFormat("EEE MMM d yyyy hh:mm aaa", Locale.ENGLISH);
                            try {
                                Date date = dateFormat.parse(start_time_display);

                                Date currentDate = new Date();

                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                                String startdate = df.format(date);
                                String currentdate = (df.format(currentDate));

                                date = df.parse(startdate);
                                Date newDate1 = df.parse(currentdate);

                                if (newDate1.equals(date)) {
                                    tag = "Today";
                                } else if ((new Date() ).before(date)) {
                                    tag = "Upcoming";
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        String venue = resultsArray.getJSONObject(i).getString("venue");
                        // venue is read as text and parsed a second time. getString turns a nested
                        // object into its JSON text, so this works whether the server sends an
                        // object or an encoded string.
                        JSONObject OBJECT_In =
                                (JSONObject) new JSONTokener(venue).nextValue();
                        String venue_name = OBJECT_In.getString("venue_name");
                        String venue_pooja = OBJECT_In.getString("venue_picture");
                        String venue_cover = OBJECT_In.getString("venue_cover");

                        String street = OBJECT_In.getString("street");
                        String city = OBJECT_In.getString("city");
                        String state = OBJECT_In.getString("state");
                        String country = OBJECT_In.getString("country");
                        String address = OBJECT_In.getString("full_address");
                        String latitude = OBJECT_In.getString("latitude");
                        String longitude = OBJECT_In.getString("longitude");

                        // getString turns a JSON null into the text "null". With every part null
                        // the joined text is "null\nnull\nnull null". Stripping "null" leaves only
                        // whitespace, so the event's location is used.
                        if (TextUtils.isEmpty(address) || address.contentEquals("null")) {
                            address = street + "\n" + city + "\n" + state + " " + country;
                            if (address.replace("null", "").trim().isEmpty()) {
                                address = location;
                            }
                        }

                        if (TextUtils.isEmpty(thumb_url)) {
                            thumb_url = venue_cover;
                        }

                        // An event whose latitude or longitude does not parse as a number is
                        // logged and left out of the list.
                        try {
                            Double lat = Double.parseDouble(latitude);
                            Double lng = Double.parseDouble(longitude);
                            Point p = new Point(lat, lng, eventname, start_time_display,
                                    address, thumb_url, tag, description, null, event_id);
                            dataList.add(p);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    adapter.notifyDataSetChanged();

                } else {
                    // The snackbar's action opens AddEventActivity and finishes this activity, so
                    // going back does not return to the empty list.
                    Snackbar.make(recyclerView, "Sorry, no events found.",
                            Snackbar.LENGTH_LONG)
                            .setAction("Create Event", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MyEventsActivity.this, AddEventActivity.class);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                }
                            })
                            .setActionTextColor(Color.parseColor("#1db0e6"))
                            .show();
                }

                // The dialog is dismissed on both the success path and the failure path.
                pDialog.dismiss();
            } catch (Exception e) {
                pDialog.dismiss();
                e.printStackTrace();
            }
        }
    }
}
