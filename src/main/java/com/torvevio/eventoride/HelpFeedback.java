/*
 * Collects a free-text feedback message and posts it, with the stored user id, to the feedback
 * endpoint on a background task. The send button runs onClickSend, which checks the text and the
 * connection and either shows an OK dialog or starts updateFeedback. The task shows a blocking
 * progress dialog, posts on a worker thread, then back on the UI thread reads the JSON reply. On
 * success it shows the server's message and closes the screen.
 */
package com.torvevio.eventoride;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.CommonUtilities;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;
import com.torvevio.eventoride.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HelpFeedback extends AppCompatActivity {

    private EditText et_email, et_subject, et_message;
    private Button btn_send;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar was just installed as the action bar, so this is non-null; its up arrow
        // arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_message = (EditText) findViewById(R.id.et_message);

        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSend();
            }
        });

        // Set after the click listener is attached, but clicks cannot be delivered until onCreate
        // returns, so onClickSend always sees the stored value.
        userId = new SessionManager(this).getUserId();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the home item counts as consumed; every other id is left to the
        // superclass.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Called right after finish so the slide-out plays; onBackPressed uses the same
                // pair so both exits look alike.
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * on click send, post the details to server.
     */

    public void onClickSend() {
        // Trimming makes a whitespace-only entry count as empty, e.g. "   " becomes "" and
        // triggers the alert.
        String message = et_message.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            showAlert("Please enter message");
        } else {
            // Without a connection no task is started and only the alert appears.
            if (CommonUtilities.checkConn(getApplicationContext())) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("user_id", userId));
                params.add(new BasicNameValuePair("feedback", message));
                // URL and parameters travel through the constructor; execute is called with no
                // arguments, and doInBackground does not read its varargs.
                new updateFeedback(ApisList.feedbackApi, params).execute();
            } else {
                showAlert("Please check your network connection.");
            }
        }
    }

    /**
     * Builds the dialog from the popup_logout layout and puts the message into its logout_text
     * view; OK only cancels the dialog.
     */
    private void showAlert(String Message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_logout, null);
        TextView delete_text = (TextView) dialogView.findViewById(R.id.logout_text);
        delete_text.setText(Message);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setTitle("");

        alertDialog.show();
    }


    /**
     * Runs the feedback post; every callback except doInBackground runs on the UI thread and
     * reaches the activity through HelpFeedback.this.
     */
    public class updateFeedback extends AsyncTask<String, Void, String> {
        List<NameValuePair> parameters;
        private ProgressDialog pDialog;
        String URL;

        public updateFeedback(String URL, List<NameValuePair> parameters) {
            this.URL = URL;
            this.parameters = parameters;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(HelpFeedback.this);
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it and send again while the request is
            // running; onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            try {
                // Recolours the dialog's built-in message view; only a missing colour resource is
                // caught here.
                TextView tv = (TextView) pDialog.findViewById(android.R.id.message);
                tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result = CommonPostData.getResponse(URL, parameters);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("Result", "" + result);
            pDialog.dismiss();
            // With a null result the dialog closes and nothing else happens, so the screen stays
            // open for another try.
            if (result != null) {

                try {

                    // nextValue may return something other than a JSONObject; the cast then fails
                    // and the catch below handles it.
                    JSONObject OBJECT = (JSONObject) new JSONTokener(result).nextValue();
                    // Compared as text, so a numeric 200 in the reply also matches because
                    // getString converts it to "200".
                    if (OBJECT.getString("Code").equals("200")) {
                        // The toast text comes from the "Sucess" key; if it is absent getString
                        // throws and the catch branch runs, which also closes the screen.
                        String succes = OBJECT.getString("Sucess");
                        Toast.makeText(HelpFeedback.this, succes, Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

                    } else {
                        // A non-200 code keeps the screen open with the typed message, so the user
                        // can resend.
                        Toast.makeText(HelpFeedback.this, "An error occurred, please try again later.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.getMessage();
                    Toast.makeText(HelpFeedback.this, "An error occurred, please try again later.", Toast.LENGTH_SHORT).show();
                    // A reply that cannot be parsed closes the screen, unlike a non-200 code.
                    finish();
                }

            }
        }
    }
}
