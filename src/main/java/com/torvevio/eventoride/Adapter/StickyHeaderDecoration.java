/*
 * Pins group headers over a RecyclerView whose rows StickyTestAdapter groups by header id.
 * getItemOffsets opens a gap of one header's height above the first row of each group, and
 * onDrawOver paints each group's header into that gap. The header shown first is held at the top
 * edge until the next group's header pushes it up. Both callbacks share one cache of measured
 * header views keyed by header id, so each id is inflated and bound once and reused on every
 * frame.
 */
package com.torvevio.eventoride.Adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Leaves room above the first row of each header group and draws the group's header there; the
 * header of the group at the top stays pinned while its rows scroll, until the next group's header
 * pushes it up.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Source of the header ids that define the groups, and of the header views themselves.
     */
    private final StickyTestAdapter adapter;
    /**
     * Keyed by header id and filled lazily by header(); entries stay for the decoration's
     * lifetime, so each id keeps the label bound when it was first seen.
     */
    private final Map<Long, StickyTestAdapter.HeaderHolder> headers = new HashMap<>();

    public StickyHeaderDecoration(StickyTestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view that is being removed or animated can report NO_POSITION; it gets no gap.
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            // The gap equals the header's measured height, so a 48 px header moves its group's
            // first row 48 px down.
            outRect.set(0, header(parent, position).getHeight(), 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    private boolean startsGroup(int position) {
        // Groups are runs of equal ids between neighbours, so ids 5,5,7,5 start groups at
        // positions 0, 2 and 3.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    /**
     * Returns the cached header for the id at this position, or builds one bound with that row's
     * data.
     */
    private View header(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        StickyTestAdapter.HeaderHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View view = holder.itemView;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            // The width is the parent's width less its horizontal padding; the height is left
            // free, so the header takes its wrap or fixed height.
            view.measure(ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width),
                    ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height));
            // Laying out at the origin lets draw() paint the view even though it is never attached
            // to a parent.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            headers.put(id, holder);
        }
        return holder.itemView;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only the first visible child of each run of ids among the visible rows gets a header, so
        // previousId starts at NO_ID to let the first child always qualify.
        long previousId = RecyclerView.NO_ID;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == previousId) {
                continue;
            }
            previousId = adapter.getHeaderId(position);
            View header = header(parent, position);
            // For a group's first row this is the gap opened by getItemOffsets; the topmost child
            // may be a middle row, in which case the value is negative.
            int top = child.getTop() - header.getHeight();
            if (i == 0) {
                // Clamping to 0 pins the topmost group's header to the top edge.
                top = Math.max(0, top);
                // The next group's header pushes the pinned one up as it arrives.
                for (int j = 1; j < parent.getChildCount(); j++) {
                    int next = parent.getChildAdapterPosition(parent.getChildAt(j));
                    if (next != RecyclerView.NO_POSITION && adapter.getHeaderId(next) != previousId) {
                        // The next group's header is drawn at its row top T minus h, so capping
                        // this one at T minus 2h keeps it just above. With h = 50, T = 120 gives
                        // min(0, 20) = 0; T = 80 gives -20, sliding it up.
                        top = Math.min(top, parent.getChildAt(j).getTop() - 2 * header.getHeight());
                        break;
                    }
                }
            }
            // Save and restore confine the translation to this header, so later headers start from
            // the canvas origin.
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
