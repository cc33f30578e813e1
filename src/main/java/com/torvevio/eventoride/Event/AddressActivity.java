/*
 * Shows one event from the intent's extras: title, formatted start time, address, description,
 * image, and distance from the user's point. The title, date and address are kept in fields
 * because Share reuses them as the subject and body of a plain-text send. Distance is computed
 * once in onCreate from four coordinate extras, with 0 used for any missing one.
 */
package com.torvevio.eventoride.Event;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvevio.eventoride.R;
import com.torvevio.eventoride.Utilities.FlurryConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Details of one event as its caller sends them in the extras, with the distance from the user's
 * fix (clat, clong) to the event (lat, long), and a Share action that sends the event as text.
 */
public class AddressActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read later by shareEvent.
     */
    private String title, date, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // String.valueOf keeps a null extra away from fromHtml, which strips markup and decodes
        // entities such as "&amp;" into "&".
        title = Html.fromHtml(String.valueOf(intent.getStringExtra("title"))).toString();
        date = displayDate(intent.getStringExtra("start_time_display"));
        address = intent.getStringExtra("address");
        // distanceBetween writes the distance in metres into index 0; 2500 m shows as "2.50 Km
        // away".
        float[] metres = new float[1];
        Location.distanceBetween(intent.getDoubleExtra("clat", 0), intent.getDoubleExtra("clong", 0),
                intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("long", 0), metres);

        ((TextView) findViewById(R.id.txt_title)).setText(title);
        ((TextView) findViewById(R.id.txt_date)).setText(date);
        ((TextView) findViewById(R.id.txt_address)).setText(address);
        ((TextView) findViewById(R.id.txt_distance)).setText(String.format("%.2f", metres[0] / 1000) + " Km away");
        ((TextView) findViewById(R.id.txt_description)).setText(intent.getStringExtra("description"));
        // The launcher icon stands in when the URL is empty or loading fails; images are cached in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(intent.getStringExtra("thumb_url"), (ImageView) findViewById(R.id.img_event), options);

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEvent();
            }
        });
        FlurryAgent.logEvent(FlurryConstants.VIEW_EVENT);
    }

    /**
     * Start times come in the two formats the lists parse; anything else is shown as sent.
     */
    private String displayDate(String start) {
        // Patterns are tried in order and the first successful parse wins; parsing uses English
        // day and month names.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss z", "EEE MMM d yyyy hh:mm aaa"};
        for (String pattern : patterns) {
            try {
                Date parsed = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(start.trim());
                // Output uses the device's default locale, for example a weekday, month, day, year
                // and 12-hour time.
                return new SimpleDateFormat("EEE, MMM dd yyyy hh:mm a").format(parsed);
            } catch (Exception e) {
                // try the next pattern
            }
        }
        // An unparseable or null value is returned unchanged, since a null makes trim() throw
        // inside the loop and the exception is caught.
        return start;
    }

    private void shareEvent() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The shared body is three lines: title, formatted date, address.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + date + "\n" + address);
        startActivity(Intent.createChooser(sharingIntent, "Share Event"));
        FlurryAgent.logEvent(FlurryConstants.VIEW_SHARE_EVENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves the same way as back, with the slide-right transition.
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
