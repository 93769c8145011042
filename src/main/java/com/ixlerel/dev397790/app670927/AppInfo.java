package com.ixlerel.dev397790.app670927;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

/** What the app says of itself: its store category and a name for it. */
public final class AppInfo {

    private AppInfo() {
    }

    /** The app's category (ApplicationInfo.CATEGORY_*); -1 when it has none. */
    public static int getCategory(Context context) {
        // The category field exists from API 26 (O). Before that, every app reads as
        // CATEGORY_UNDEFINED, which is -1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.getApplicationInfo().category : ApplicationInfo.CATEGORY_UNDEFINED;
    }

    /** The category's title, or the app's name when the category has none. */
    public static String getCategoryName(Context context, int category) {
        // getCategoryTitle exists only from API 26. It gives null for an undefined category, and
        // the app's label is used instead.
        CharSequence title = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? ApplicationInfo.getCategoryTitle(context, category) : null;
        return (title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager())).toString();
    }
}
