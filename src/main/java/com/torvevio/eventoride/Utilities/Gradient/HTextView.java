package com.torvevio.eventoride.Utilities.Gradient;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The host view an IHText animation draws into.
 */
public class HTextView extends TextView {

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
