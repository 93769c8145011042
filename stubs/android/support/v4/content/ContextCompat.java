/*
 * Stand-in for the support library's ContextCompat (android.support.v4.content), which no
 * registry reachable here serves: the calls go to the framework's Context.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

public final class ContextCompat {

    private ContextCompat() {
    }

    /** Starts a service that must enter the foreground; before API 26 a plain start. */
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** PackageManager.PERMISSION_GRANTED when this process holds the permission. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
