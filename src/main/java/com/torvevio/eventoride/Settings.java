/*
 * Settings screen that routes four text rows through one click handler. Help opens an in-app
 * screen, terms and policies open their URLs in a browser, and Logout asks for confirmation before
 * ending the session. The Logout row is shown only while SessionManager reports a logged-in user
 * and is hidden again right after a confirmed logout.
 */
package com.torvevio.eventoride;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.SessionManager;

/**
 * Help & Feedback, the terms and policies pages in the browser, and Logout while logged in.
 */
public class Settings extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once in onCreate; used to decide whether Logout is shown and to log out.
     */
    private SessionManager sessionManager;
    /**
     * Kept as a field so the confirm dialog can hide it after logout.
     */
    private TextView txt_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionManager = new SessionManager(this);
        findViewById(R.id.txt_help).setOnClickListener(this);
        findViewById(R.id.txt_terms).setOnClickListener(this);
        findViewById(R.id.txt_policies).setOnClickListener(this);
        txt_logout = (TextView) findViewById(R.id.txt_logout);
        txt_logout.setOnClickListener(this);
        // When no user is logged in the row is GONE and takes no space.
        txt_logout.setVisibility(sessionManager.isLogged() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // One listener for all four rows; the view id picks the action.
        switch (view.getId()) {
            case R.id.txt_help:
                startActivity(new Intent(this, HelpFeedback.class));
                // Help slides in from the left, mirroring the right-side slide used when this
                // screen closes.
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                break;
            case R.id.txt_terms:
                // Terms and policies are opened as plain browser views of the ApisList URLs, with
                // no custom transition.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApisList.terms)));
                break;
            case R.id.txt_policies:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApisList.policies)));
                break;
            case R.id.txt_logout:
                showLogoutAlert();
                break;
        }
    }

    private void showLogoutAlert() {
        // Inflated without a parent because the dialog supplies its own container.
        View dialogView = getLayoutInflater().inflate(R.layout.popup_logout, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // NO only closes the dialog; the session is left as it was.
                        dialog.cancel();
                    }
                })
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // logoutUser gets this activity as context; hiding the row afterwards
                        // keeps it from being offered on a session that has already ended.
                        sessionManager.logoutUser(Settings.this);
                        txt_logout.setVisibility(View.GONE);
                    }
                }).create();
        // The empty title leaves the inflated layout as the dialog's only content.
        alertDialog.setTitle("");
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
