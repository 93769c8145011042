package com.ixlerel.dev397790.app670927;

import java.util.Locale;

/** Playing times as the player shows them. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** "m:ss", or "h:mm:ss" from an hour on; a negative time counts as 0. */
    public static String format(int millis) {
        // Whole seconds, truncated, so 1999 ms shows as 0:01.
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // Minutes wrap at 60 only here. For example, 3725000 ms shows as 1:02:05, while
            // 3599000 ms shows as 59:59.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
