/*
 * Stand-in for the support library's ActivityCompat (android.support.v4.app), which no registry
 * reachable here serves: runtime permissions through the framework's Activity (API 23 and up;
 * before that a permission of the manifest is granted at install).
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public final class ActivityCompat {

    private ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 nothing is reported back, unlike the library, which sends results to the
        // activity's callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
