/*
 * Tests the login screen: a Facebook account set through FacebookSdk drives a login whose profile
 * must reach the backend's users and the local session, while cancel and a missing network must
 * end without a login. The account is cleared after each test so the next one starts signed out.
 */
package com.torvevio.eventoride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.FacebookSdk;
import com.torvevio.eventoride.Utilities.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 6: login through the Facebook stand-in, the profile posted to the backend's users. */
public class LoginPageTest extends AppHarness {

    /**
     * Opens LoginPage with the RequestFrom extra set to 1.
     */
    private LoginPage open() {
        Intent intent = new Intent(app, LoginPage.class).putExtra("RequestFrom", 1);
        return Robolectric.buildActivity(LoginPage.class, intent).setup().get();
    }

    @After
    public void signOutOfFacebook() {
        FacebookSdk.setAccount(null);
    }

    @Test
    public void facebookLoginPostsTheProfileStoresTheSessionAndReturnsOk() throws Exception {
        // The social id carries this test's latitude, so the backend user can be told apart from
        // other tests' users.
        String socialId = "fb-" + lat;
        FacebookSdk.setAccount(new JSONObject().put("id", socialId).put("name", "Ada Lovelace").put("gender", "female")
                .put("picture", new JSONObject().put("url", "")).put("email", "ada@example.com"));
        LoginPage login = open();
        click(login, R.id.connectWithFacebook);
        waitUntil("the login to finish", login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLogged());
        JSONObject user = null;
        // Scans every stored user and keeps the last one whose social_id matches.
        for (JSONObject known : backend.users()) {
            if (known.getString("social_id").equals(socialId)) {
                user = known;
            }
        }
        // The session's user id must equal the id the backend assigned, and social_type 1 is
        // expected for a Facebook login.
        assertEquals(user.getString("id"), session.getUserId());
        assertEquals("ada@example.com", session.getUserDetails().get(SessionManager.KEY_EMAIL));
        assertEquals("Ada Lovelace", user.getString("name"));
        assertEquals("1", user.getString("social_type"));
    }

    @Test
    public void cancelReturnsCanceledAndNoNetworkOnlyAlerts() {
        LoginPage login = open();
        click(login, R.id.txt_cancel);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

        // The user count is taken before the network is removed, so the test can show that a login
        // tried offline stores nothing and only shows the alert.
        int users = backend.users().size();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login = open();
        click(login, R.id.connectWithFacebook);
        idle(1000);
        assertEquals("Please check your network connection.", dialogText());
        assertFalse(login.isFinishing());
        assertEquals(users, backend.users().size());
    }
}
