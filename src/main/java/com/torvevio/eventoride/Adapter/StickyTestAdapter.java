/*
 * Extends the event list adapter with the three hooks StickyHeaderDecoration calls: a header id
 * per position, header view creation, and header binding. The header id and label both come from
 * the Point at that position in the same list the rows are built from.
 */
package com.torvevio.eventoride.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvevio.eventoride.Event.EventListAdapter;
import com.torvevio.eventoride.Point;
import com.torvevio.eventoride.R;

import java.util.ArrayList;

/**
 * The event rows as EventListAdapter binds them, plus the headers StickyHeaderDecoration draws:
 * rows are grouped by Point.getId() and each group is titled with its Point.getLabel().
 */
public class StickyTestAdapter extends EventListAdapter {

    private final ArrayList<Point> items;

    public StickyTestAdapter(Activity activity, ArrayList<Point> props) {
        super(activity, props);
        // The same list the superclass binds rows from, so header positions line up with row
        // positions.
        items = props;
    }

    public long getHeaderId(int position) {
        // Rows whose Points share an id form one group under one header.
        return items.get(position).getId();
    }

    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflating against the parent without attaching it still gives the view layout params,
        // which the decoration reads when it measures the header.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
        return new HeaderHolder(view);
    }

    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // The group's title comes from the Point at the given position; the decoration binds with
        // the group's first row.
        holder.header.setText(items.get(position).getLabel());
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public final TextView header;

        HeaderHolder(View itemView) {
            super(itemView);
            // The header_item layout has to contain a TextView with id header_text.
            header = (TextView) itemView.findViewById(R.id.header_text);
        }
    }
}
