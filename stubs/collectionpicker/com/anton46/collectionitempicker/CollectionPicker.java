/*
 * Lays the given items out as equal-width coloured chips, three to a row. Each tap toggles an
 * item's checked state, recolours its chip and then tells the listener. Checked items are kept in
 * a map keyed by id, which redraws do not clear.
 */
package com.anton46.collectionitempicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Replacement for the collection item picker library, which no registry serves: only the members
 * EventCompass calls, written from its callers.
 */
public class CollectionPicker extends LinearLayout {
    private static final int PER_ROW = 3;
    private static final int CHIP = Color.parseColor("#546E7A");
    private static final int CHIP_CHECKED = Color.parseColor("#FF8F00");

    private List<Item> items = new ArrayList<>();
    private final HashMap<String, Object> checkedItems = new HashMap<>();
    private OnItemClickListener listener;

    public CollectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setItems(List<Item> items) {
        this.items = items;
        drawItemView();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The checked items by id. */
    public HashMap<String, Object> getCheckedItems() {
        return checkedItems;
    }

    /** Lays the items out as chips, PER_ROW to a row; an item checked earlier shows checked. */
    public void drawItemView() {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            final Item item = items.get(i);
            final int position = i;
            item.isSelected = checkedItems.containsKey(item.id);
            final TextView chip = new TextView(getContext());
            chip.setText(item.text);
            chip.setTextColor(Color.WHITE);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(12, 12, 12, 12);
            chip.setBackgroundColor(item.isSelected ? CHIP_CHECKED : CHIP);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(6, 6, 6, 6);
            row.addView(chip, params);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.isSelected = !item.isSelected;
                    if (item.isSelected) {
                        checkedItems.put(item.id, item);
                    } else {
                        checkedItems.remove(item.id);
                    }
                    chip.setBackgroundColor(item.isSelected ? CHIP_CHECKED : CHIP);
                    if (listener != null) {
                        listener.onClick(item, position);
                    }
                }
            });
        }
    }
}
