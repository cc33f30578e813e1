/*
 * Binds the activity's list of Points to rows showing an event image, name and short start date.
 * The adapter holds the activity's own list object, so it sees new items once the activity calls
 * notifyDataSetChanged. Tapping a row opens AddressActivity with that event's details. It also
 * passes the static latitude and longitude held by EventCompass.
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
public class MyEventsAdapter extends RecyclerView.Adapter<MyEventsAdapter.MyViewHolder> {
    /**
     * Image height in pixels, three fifths of the display width, worked out once. The division
     * comes first: a width of 1080 gives 216 × 3 = 648, and 1084 also gives 648.
     */
    int height;

    /**
     * Overwritten on every bind and read only inside onBindViewHolder.
     */
    Point resultp;
    ArrayList<Point> data;
    Activity activity;

    public MyEventsAdapter(Activity _activity, ArrayList<Point> props) {
        activity = _activity;
        this.data = props;
        Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point displaysize = new android.graphics.Point();
        display.getSize(displaysize);
        height = ((displaysize.x / 5) * 3);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.event_list_item_new, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        resultp = data.get(position);
        // Setting the height on every bind keeps recycled rows the same size whatever image they
        // held before.
        holder.img_event.getLayoutParams().height = height;
        // An empty or failing URL shows the launcher icon, and loaded images are cached both in
        // memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(resultp.thumb_url, holder.img_event, options);

        holder.txt_event_name.setText(resultp.event_name);

        // Tries the same two start-time formats the activity uses for tagging and shows the day as
        // "MMM dd" in the default locale.
        String dtStart = resultp.start_time_display.trim();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

        String datetime;
        try {
            Date date = format.parse(dtStart);
            SimpleDateFormat dateformat = new SimpleDateFormat("MMM dd");
            datetime = dateformat.format(date);
        } catch (ParseException e) {
            format = new SimpleDateFormat("EEE MMM d yyyy hh:mm aaa", Locale.ENGLISH);
            try {
                Date date = format.parse(dtStart);
                SimpleDateFormat dateformat = new SimpleDateFormat("MMM dd");
                datetime = dateformat.format(date);
            } catch (Exception e1) {
                // Last fallback: the first ten characters (or all of shorter text) with every
                // "at" removed, e.g. a leading "Sat" becomes "S".
                datetime = resultp.start_time_display.substring(0, Math.min(10, resultp.start_time_display.length())).replace("at", "").trim();
            }
        }

        holder.txt_event_time.setText(datetime);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_event_name;
        TextView txt_event_time;
        ImageView img_event;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_event_name = (TextView) itemView.findViewById(R.id.txt_event_name);
            txt_event_time = (TextView) itemView.findViewById(R.id.txt_event_time);
            img_event = (ImageView) itemView.findViewById(R.id.img_event);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the click opens the item now bound to this
            // row rather than the one it held when created.
            int position = getPosition();
            Point pos = data.get(position);
            Intent intent = new Intent();
            intent.setClass(activity, AddressActivity.class);
            // clat and clong come from EventCompass's static fields, so AddressActivity gets
            // whatever values they hold at the moment of the tap.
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
            activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }
}
