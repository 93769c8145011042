package com.ixlerel.dev397790.app670927;

import android.content.Context;

/**
 * Display measures used to lay out the app's screens.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Columns can be fitted to the display once its width is known. */
    public static boolean canAdaptColumns(Context context) {
        return getDisplayWidth(context) > 0;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
