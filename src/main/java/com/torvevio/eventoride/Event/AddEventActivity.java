/*
 * Collects a new event's details and posts them to the add-event API. On open, the street, city,
 * state and country fields are filled asynchronously from EventCompass's stored latitude and
 * longitude. Create checks that the name, the start time and a network connection are present,
 * then builds the form and runs CreateEvent. CreateEvent shows a blocking progress dialog during
 * the POST and either closes the screen on code "200" or shows the server's or a generic message.
 */
package com.torvevio.eventoride.Event;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.torvevio.eventoride.EventCompass;
import com.torvevio.eventoride.R;
import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.CommonUtilities;
import com.torvevio.eventoride.Utilities.FlurryConstants;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;
import com.torvevio.eventoride.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The create-event form. The venue is at the user's fix, and its street, city, state and country
 * are filled in from the fix through LocationAddress; Create posts the form with the user id.
 */
public class AddEventActivity extends AppCompatActivity {

    /**
     * The address fields are filled by the location callback but stay editable, and whatever they
     * hold at Create time is sent.
     */
    private EditText et_event_name, et_description, et_start, et_end, et_venue_name, et_street, et_city, et_state, et_country;
    private Spinner sp_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_event_name = (EditText) findViewById(R.id.et_event_name);
        et_description = (EditText) findViewById(R.id.et_description);
        et_start = (EditText) findViewById(R.id.et_start);
        et_end = (EditText) findViewById(R.id.et_end);
        sp_category = (Spinner) findViewById(R.id.sp_category);
        et_venue_name = (EditText) findViewById(R.id.et_venue_name);
        et_street = (EditText) findViewById(R.id.et_street);
        et_city = (EditText) findViewById(R.id.et_city);
        et_state = (EditText) findViewById(R.id.et_state);
        et_country = (EditText) findViewById(R.id.et_country);

        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCreate();
            }
        });

        // The handler is bound to the main looper, so the address fields are set on the UI thread
        // even if the lookup answers from another thread.
        new LocationAddress().getAddressFromLocation(EventCompass.latitude, EventCompass.longitude, this,
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        // The address parts come in the message's data bundle under the keys
                        // street, city, state and country; a missing key yields null, which
                        // setText shows as empty.
                        Bundle address = message.getData();
                        et_street.setText(address.getString("street"));
                        et_city.setText(address.getString("city"));
                        et_state.setText(address.getString("state"));
                        et_country.setText(address.getString("country"));
                    }
                });
    }

    /**
     * Only the name and start time are required; every other field is trimmed and sent even when
     * empty.
     */
    public void onClickCreate() {
        String name = et_event_name.getText().toString().trim();
        String start = et_start.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CommonUtilities.showAlert(this, "Please enter event name");
        } else if (TextUtils.isEmpty(start)) {
            CommonUtilities.showAlert(this, "Please enter start time");
        } else if (CommonUtilities.checkConn(this)) {
            // category_ids runs parallel to the spinner entries, so selecting the third entry
            // (position 2) sends categoryIds[2].
            String[] categoryIds = getResources().getStringArray(R.array.category_ids);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user_id", new SessionManager(this).getUserId()));
            params.add(new BasicNameValuePair("eventname", name));
            params.add(new BasicNameValuePair("description", et_description.getText().toString().trim()));
            params.add(new BasicNameValuePair("start_time", start));
            params.add(new BasicNameValuePair("end_time", et_end.getText().toString().trim()));
            params.add(new BasicNameValuePair("category_id", categoryIds[sp_category.getSelectedItemPosition()]));
            params.add(new BasicNameValuePair("venue_name", et_venue_name.getText().toString().trim()));
            params.add(new BasicNameValuePair("street", et_street.getText().toString().trim()));
            params.add(new BasicNameValuePair("city", et_city.getText().toString().trim()));
            params.add(new BasicNameValuePair("state", et_state.getText().toString().trim()));
            params.add(new BasicNameValuePair("country", et_country.getText().toString().trim()));
            // The coordinates are the stored fix, not anything typed in the form; concatenating
            // with an empty string gives Double's text form.
            params.add(new BasicNameValuePair("latitude", EventCompass.latitude + ""));
            params.add(new BasicNameValuePair("longitude", EventCompass.longitude + ""));
            new CreateEvent(params).execute();
        } else {
            CommonUtilities.showAlert(this);
        }
    }

    /**
     * One create request; the form is passed to the constructor, and the execute() arguments are
     * not used.
     */
    public class CreateEvent extends AsyncTask<String, Void, String> {
        List<NameValuePair> parameters;
        private ProgressDialog pDialog;

        public CreateEvent(List<NameValuePair> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(AddEventActivity.this);
            pDialog.setMessage("Loading...");
            // A dialog that cannot be cancelled keeps the form from being submitted again while
            // the request is running.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; CommonPostData answers "" when the server can't be reached.
            return CommonPostData.getResponse(ApisList.addEventApi, parameters);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Result", result);
            pDialog.dismiss();
            // An empty or non-JSON body, or a reply that is not an object, throws here and falls
            // through to the generic alert.
            try {
                JSONObject OBJECT = (JSONObject) new JSONTokener(result).nextValue();
                // Success is the Code field equal to the string "200"; any other code shows the
                // reply's Message.
                if (OBJECT.getString("Code").equals("200")) {
                    FlurryAgent.logEvent(FlurryConstants.CREATE_EVENT);
                    Toast.makeText(AddEventActivity.this, OBJECT.getString("Sucess"), Toast.LENGTH_SHORT).show();
                    finish();
                    // The slide-out pairs with the screen's back and up paths, so every exit
                    // animates the same way.
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                } else {
                    CommonUtilities.showAlert(AddEventActivity.this, OBJECT.getString("Message"));
                }
            } catch (Exception e) {
                CommonUtilities.showAlert(AddEventActivity.this, "An error occurred, please try again later.");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen with the same slide as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the transition applies to the finish that super just began.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
