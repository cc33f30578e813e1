/*
 * Signs the user in with Facebook and then registers that identity with the app's server. Tapping
 * the connect row while online clicks the Facebook LoginButton. On success a Graph "me" request
 * fetches the profile, logs out of Facebook and starts SocialLogin, which posts the profile and
 * the device id to the login endpoint. A 200 reply stores the session, logs a Flurry event and
 * finishes with RESULT_OK. Other replies finish with RESULT_CANCELED.
 */
package com.torvevio.eventoride;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.CommonUtilities;
import com.torvevio.eventoride.Utilities.FlurryConstants;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;
import com.torvevio.eventoride.Utilities.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginPage extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout connectWithFacebook;
    private TextView txt_cancel;
    private LoginButton facebookButton;
    /**
     * Sent to the server as social_type, marking the login as a Facebook one.
     */
    private String facebook = "1";
    private CallbackManager callbackManager;
    private SessionManager sessionManager;
    /**
     * Taken from the "RequestFrom" extra, 0 when absent; both outcomes in SocialLogin's
     * onPostExecute do the same thing whatever its value.
     */
    int requestFrom = 0;

    /**
     * The explicit android.Manifest import shadows the same-package Manifest class, so these names
     * resolve to platform permissions.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            requestFrom = extras.getInt("RequestFrom", 0);
        }

        sessionManager = new SessionManager(getApplicationContext());


        FacebookSdk.sdkInitialize(getApplicationContext());

        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        connectWithFacebook = (LinearLayout) findViewById(R.id.connectWithFacebook);

        connectWithFacebook.setOnClickListener(this);
        txt_cancel.setOnClickListener(this);


        // Only on API 9 and above are the Facebook button and callback manager set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            facebookInitiation();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so the menu shows no items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connectWithFacebook:
                // Offline, a generic alert is shown and the Facebook flow never starts.
                if (CommonUtilities.checkConn(this)) {
                    // Clicking the Facebook LoginButton starts the SDK login; its outcome comes
                    // back through onActivityResult.
                    facebookButton.performClick();
                } else {
                    CommonUtilities.showAlertOk(this);
                }

                break;

            case R.id.txt_cancel:
                finish();
                setResult(Activity.RESULT_CANCELED);
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Passes every activity result to the CallbackManager, which calls the onSuccess, onCancel
        // or onError registered in facebookInitiation.
        callbackManager.onActivityResult(requestCode, responseCode, intent);
    }

    private void facebookInitiation() {

        callbackManager = CallbackManager.Factory.create();
        facebookButton = (LoginButton) findViewById(R.id.login_button);
        facebookButton.setReadPermissions("public_profile");
        facebookButton.setReadPermissions("email");
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Fetches the signed-in user's profile with the fresh token; the fields asked for
                // are set below, before executeAsync.
                GraphRequest request = GraphRequest.newMeRequest
                        (loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {


                                    // Each get throws if a field is absent, for example when no
                                    // email was granted; the outer catch then ends the flow with
                                    // no server login and no message.
                                    String id = object.get("id").toString();
                                    String name = object.get("name").toString();
                                    String gender = object.get("gender").toString();
                                    object.get("picture").toString();
                                    String email = object.get("email").toString();
                                    // Built from the Facebook id; it is passed on as s[4] and
                                    // later saved as the profile picture.
                                    String profileImage = "https://graph.facebook.com/" + id + "/picture?type=large";

                                    Log.e("Facebook Profile Info", "Name: " + name + ", ProfileImage: " + profileImage + ", Email: " + email + ", Gender: " + gender + ", Id: " + id);

                                    if (gender.equals("Male")) {
                                    }

                                    // The Facebook session is ended as soon as the profile is
                                    // read; from here the app relies on the server session that
                                    // SocialLogin stores.
                                    LoginManager.getInstance().logOut();
                                    try {
                                        if (CommonUtilities.checkConn(LoginPage.this)) {
                                            // Positions matter: s[0] email, s[1] Facebook id, s[2]
                                            // social type, s[4] picture URL, s[5] name.
                                            new SocialLogin().execute(email, id, facebook, "", profileImage, name);
                                        } else {
                                            CommonUtilities.showAlert(LoginPage.this);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }
                            }

                        });

                Bundle parameters = new Bundle();
                // Comma-separated Graph fields; only these appear in the JSON the callback reads.
                parameters.putString("fields", "id,name,gender,picture,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancel and error leave the screen open with no message.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }


    /**
     * Shows a plain message dialog whose Ok button only dismisses it.
     */
    private void showAlert(String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set message
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Request for permissions expects that permissions to be requested are globally
     * declared in the implementing activity
     */
    public void requestForPermissions(Activity activity) {
        // Request code 100 ties the answer to the case in onRequestPermissionsResult.
        int hasAccountsPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        int hasCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int ACCESS_FINE_LOCATION = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Since && binds tighter than ||, this asks when the accounts or camera permission is
        // missing, or when both location permissions are missing.
        if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED ||
                hasCamera != PackageManager.PERMISSION_GRANTED ||
                        ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED &&
                        ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS,
                    100
            );

        }
    }

    /**
     * Only the first permission's result is checked; if it was denied on API 23+,
     * the accounts permission is requested again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // granted, nothing to do
                } else {
                    // denied, ask again
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Activity.requestPermissions exists only from API 23, hence the version
                        // guard; only GET_ACCOUNTS is asked for again.
                        requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, 100);
                    }
                }
                break;
        }
    }

    /**
     * Receives the profile through execute's arguments and the device id from onPreExecute, posts
     * the login, and acts on the reply on the UI thread.
     */
    private class SocialLogin extends AsyncTask<String, String, String> {
        SessionManager session;
        String email, user_id, name, device_id;
        String gcmRegId = "";
        String profile_pic, gender;
        String mobile;
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            session = new SessionManager(getApplicationContext());
            // ANDROID_ID is sent as both device_id and device_token.
            device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            gcmRegId = device_id;
            pDialog = new ProgressDialog(LoginPage.this);
            pDialog.setMessage("Connecting...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... s) {
            String resultData = null;
            try {

                List<NameValuePair> categoriesPairs = new ArrayList<>();
                categoriesPairs.add(new BasicNameValuePair("email", s[0]));
                categoriesPairs.add(new BasicNameValuePair("social_id", s[1]));
                categoriesPairs.add(new BasicNameValuePair("social_type", s[2]));
                categoriesPairs.add(new BasicNameValuePair("device_id", device_id));
                categoriesPairs.add(new BasicNameValuePair("device_token", gcmRegId));
                // Fixed device type value sent with every login from this client.
                categoriesPairs.add(new BasicNameValuePair("device_type", "2"));
                categoriesPairs.add(new BasicNameValuePair("name", s[5]));
                Log.d("Params", s[0]);

                // If anything in this block throws, resultData may still be null when it is
                // returned.
                resultData = CommonPostData.getResponse(ApisList.loginApi, categoriesPairs);
                Log.d("Response", resultData);
                // Saved for onPostExecute; on a 200 reply email and name are replaced by the
                // server's values, while profile_pic keeps the Graph URL.
                email = s[0];
                name = s[5];
                profile_pic = s[4];


            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Bad JSON or a missing key anywhere below shows the error toast and keeps the
                // screen open.
                JSONObject rootObject = new JSONObject(result);
                if (rootObject.getString("Code").equals("200")) {
                    user_id = rootObject.getJSONObject("Data").getString("id");
                    name = rootObject.getJSONObject("Data").getString("name");
                    email = rootObject.getJSONObject("Data").getString("email");
                    gender = rootObject.getJSONObject("Data").getString("gender");
                    // Empty strings fill the slots this login has no values for.
                    session.createLoginSession(user_id, email, gender, name, "", profile_pic, "");
                    // Asks the activity to rebuild its options menu now that a session exists.
                    invalidateOptionsMenu();

                    Map<String, String> logDetails = new HashMap<String, String>();
                    logDetails.put("email", email);
                    logDetails.put("userid", user_id);
                    FlurryAgent.logEvent(FlurryConstants.LOGIN_EVENT, logDetails);

                    // Both branches return RESULT_OK, finish and slide out in the same way.
                    if (requestFrom != 1) {
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }
                } else {
                    // A non-200 code closes the screen as cancelled; the toast is still shown
                    // after finish.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    Toast.makeText(LoginPage.this, "Enter valid details", Toast.LENGTH_SHORT).show();


                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginPage.this, "An error occurred, please try again later.", Toast.LENGTH_SHORT).show();
            }
            // Placed after the try/catch so the dialog closes on success, on a non-200 code and on
            // an exception alike.
            pDialog.dismiss();
        }
    }


}
