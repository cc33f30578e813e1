/*
 * Static helpers used by the screens: a connectivity test, and a one-button alert built from the
 * popup_logout layout with its logout_text set to the message. The one-argument overloads show the
 * fixed no-network message.
 */
package com.torvevio.eventoride.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.torvevio.eventoride.R;

/**
 * Connectivity check and the popup_logout style alerts the screens share.
 */
public class CommonUtilities {

    /**
     * Shown by both one-argument alert methods.
     */
    private static final String NO_NETWORK = "Please check your network connection.";

    public static boolean checkConn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlert(Activity activity) {
        // The standard reply when checkConn is false.
        showAlert(activity, NO_NETWORK);
    }

    public static void showAlertOk(Activity activity) {
        // Shows the same no-network message as showAlert(activity).
        showAlert(activity, NO_NETWORK);
    }

    public static void showAlert(Activity activity, String message) {
        // The logout popup layout is reused as a general message box, with its logout_text view
        // carrying the message.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.popup_logout, null);
        ((TextView) dialogView.findViewById(R.id.logout_text)).setText(message);
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK is the only button and just closes the dialog.
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setTitle("");
        alertDialog.show();
    }
}
