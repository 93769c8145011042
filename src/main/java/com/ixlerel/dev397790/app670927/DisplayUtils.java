package com.ixlerel.dev397790.app670927;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Display measures and theme colours used to lay out and colour the app's screens.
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

    /** The resource a theme attribute points at (a theme, a colour...); 0 when the theme has none. */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, a reference to another resource is followed to the final one.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The context with the theme laid over its own. */
    public static Context resolveTheme(Context context, int themeId) {
        return new ContextThemeWrapper(context, themeId);
    }

    /** The theme's primary text colour: what stands out on the theme's background. */
    public static int getTextColor(Context themed) {
        return themeColor(themed, android.R.attr.textColorPrimary, 0);
    }

    /** The theme's secondary text colour, for what is switched off; the fallback when it has none. */
    public static int getInactiveColor(Context themed, int fallback) {
        return themeColor(themed, android.R.attr.textColorSecondary, fallback);
    }

    /** The colour a theme attribute names; 0 when the theme has none. */
    public static int resolveColor(Context context, int attr) {
        return themeColor(context, attr, 0);
    }

    private static int themeColor(Context context, int attr, int fallback) {
        // Reads from the context's theme, so pass the context returned by resolveTheme to get that
        // theme's colours.
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            // For a colour state list getColor gives its default colour; the fallback covers an
            // attribute the theme leaves undefined.
            return values.getColor(0, fallback);
        } finally {
            // Recycled in finally so the TypedArray is returned even when getColor throws for a
            // value that is not a colour.
            values.recycle();
        }
    }
}
