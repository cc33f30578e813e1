package com.torvevio.eventoride;

import android.content.Context;

public class DpiUtils {

    /**
     * Converts density-independent pixels to screen pixels for the context's display.
     */
    public static float getPxFromDpi(Context context, int dpi) {
        return dpi * context.getResources().getDisplayMetrics().density;
    }
}
