/*
 * Shows featured events as RecyclerView rows with a banner image, the name as plain text and a
 * short "MMM dd" date, reading the list the activity refills. Image height is set once from the
 * screen width. A tap on a row opens AddressActivity with the event's details and the user's
 * current location from EventCompass. Only a ParseException from the first date format leads on to
 * the second format and then to the raw text.
 */
package com.torvevio.eventoride.Event;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvevio.eventoride.EventCompass;
import com.torvevio.eventoride.Point;
import com.torvevio.eventoride.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ViewHolder")
public class FeaturedEventsAdapter extends RecyclerView.Adapter<FeaturedEventsAdapter.MyViewHolder> {
    Activity activity;
    /**
     * Held by reference, so the activity's clear-and-refill of the same list shows up here after
     * it notifies.
     */
    ArrayList<Point> data;
    /**
     * Set at the start of onBindViewHolder and read through the rest of that same call.
     */
    Point resultp;
    /**
     * Pixel height for every row image. A 720-pixel-wide screen gives (720 / 5) * 3 = 432.
     */
    int height;


    /**
     * Non-static, so onClick can reach the adapter's data and activity.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        TextView txt_event_name, txt_event_time;
        ImageView img_event;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.txt_event_name = (TextView) itemView.findViewById(R.id.txt_event_name);
            this.txt_event_time = (TextView) itemView.findViewById(R.id.txt_event_time);
            this.img_event = (ImageView) itemView.findViewById(R.id.img_event);
            // The holder is its own listener, so a tap anywhere on the row reaches onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Resolves the row's position at tap time, so the Point matches the row currently
            // shown.
            int position = getPosition();
            Point pos = data.get(position);

            Intent intent = new Intent();
            intent.setClass(activity, AddressActivity.class);
            // clat and clong carry the user's location as it is at the tap. lat and long carry the
            // event's coordinates.
            intent.putExtra("clat", EventCompass.latitude);
            intent.putExtra("clong", EventCompass.longitude);
            intent.putExtra("lat", pos.latitude);
            intent.putExtra("long", pos.longitude);
            intent.putExtra("title", pos.event_name);
            intent.putExtra("thumb_url", pos.thumb_url);
            intent.putExtra("address", pos.address);
            intent.putExtra("start_time_display", pos.start_time_display);
            intent.putExtra("description", pos.description);
            intent.putExtra("event_id", pos.event_id);
            activity.startActivity(intent);
            // Must follow startActivity for the slide-left animation to replace the default one.
            activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }

    public FeaturedEventsAdapter(Activity _activity, ArrayList<Point> props) {
        activity = _activity;
        data = props;

        Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point displaysize = new android.graphics.Point();
        display.getSize(displaysize);
        // Integer division truncates first. A width of 1079 gives 215 * 3 = 645.
        height = (displaysize.x / 5) * 3;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item_new, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        resultp = data.get(position);

        // The height changes on the existing layout params, so every row image gets the same
        // height.
        holder.img_event.getLayoutParams().height = height;

        // The launcher icon shows for an empty URL or a failed load. Memory and disk caching avoid
        // fetching again on recycled rows.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(resultp.thumb_url, holder.img_event, options);

        // Set as plain text, so any markup in the name appears as it is.
        holder.txt_event_name.setText(resultp.event_name);


        String dtStart = resultp.start_time_display.trim();
        SimpleDateFormat format;
        String datetime;

        try {
            // Matches text such as "2017-09-02 10:00:00 IST", which gives "Sep 02".
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            Date date = format.parse(dtStart);
            SimpleDateFormat dateformat = new SimpleDateFormat("MMM dd");
            datetime = dateformat.format(date);
        } catch (ParseException e2) {


            // Fall back to the alternate date format, then to the raw text
            format = new SimpleDateFormat("EEE MMM d yyyy hh:mm aaa", Locale.ENGLISH);

            try {
                // Matches text such as "Sat Sep 2 2017 10:00 AM", which gives "Sep 02".
                Date date = format.parse(dtStart);
                SimpleDateFormat dateformat = new SimpleDateFormat("MMM dd");
                datetime = dateformat.format(date);
            } catch (Exception e3) {

                // Last resort is the first ten characters (or all of shorter text) with every
                // "at" removed.
                datetime = resultp.start_time_display.substring(0, Math.min(10, resultp.start_time_display.length())).replace("at", "").trim();
            }

        }
        holder.txt_event_time.setText(datetime);
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list directly, so it changes as soon as the activity refills
        // it.
        return data.size();
    }
}
