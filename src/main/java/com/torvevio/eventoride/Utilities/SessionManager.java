/*
 * Keeps the signed-in user's profile and a network flag in a private SharedPreferences file named
 * after the app_name string resource. createLoginSession writes every profile field and the login
 * flag in one commit; getUserId and getUserDetails read them back with empty-string defaults, and
 * isLogged reads the flag. logoutUser goes through clearData, which wipes every key, network state
 * included. Each instance creates one editor and reuses it for all writes.
 */
package com.torvevio.eventoride.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torvevio.eventoride.R;

import java.util.HashMap;

public class SessionManager {
    public static final String KEY_MEMBER_CODE = "code";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_PROFILE_PIC = "profile_pic";
    public static final String KEY_NETWORK_STATE = "network_state";
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "user_id";
    /**
     * Set only by createLoginSession and removed only by clearData.
     */
    private static final String IS_LOGIN = "IsLogged";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    Context _context;
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    public SessionManager(Context context) {
        this._context = context;
        // Instances built from contexts of the same app open the same file, so a write through one
        // is seen by the others.
        pref = _context.getSharedPreferences(_context.getResources().getString(R.string.app_name), PRIVATE_MODE);
        editor = pref.edit();
    }

    public void createLoginSession(String id, String email, String gender, String name, String mobile, String profile_pic, String code) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_ID, id);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_GENDER, gender);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_PROFILE_PIC, profile_pic);
        editor.putString(KEY_MEMBER_CODE, code);
        // commit writes synchronously before returning; its success result is not checked.
        editor.commit();
    }

    public String getUserId() {
        return pref.getString(KEY_ID, "");
    }

    /**
     * Keys never stored come back as "", so the map always holds all seven keys.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_ID, pref.getString(KEY_ID, ""));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, ""));
        user.put(KEY_GENDER, pref.getString(KEY_GENDER, ""));
        user.put(KEY_NAME, pref.getString(KEY_NAME, ""));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, ""));
        user.put(KEY_PROFILE_PIC, pref.getString(KEY_PROFILE_PIC, ""));
        user.put(KEY_MEMBER_CODE, pref.getString(KEY_MEMBER_CODE, ""));
        // return user
        return user;
    }

    /**
     * The activity is not used; clear removes every key in the file, including the network flag.
     */
    public void clearData(final Activity activity) {
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
    }

    public void logoutUser(final Activity activity) {
        this.clearData(activity);
    }

    public boolean isLogged() {
        // False before any login and after clearData.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void setNetworkState(boolean netSate) {

        editor.putBoolean(KEY_NETWORK_STATE, netSate);
        editor.commit();
    }

    /**
     * False until setNetworkState has stored a value, and again after clearData.
     */
    public boolean getNetworkState() {
        return pref.getBoolean(KEY_NETWORK_STATE, false);
    }
}
