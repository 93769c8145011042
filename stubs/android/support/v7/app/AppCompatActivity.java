/*
 * Stand-in for the support library's AppCompatActivity (android.support.v7.app), which no registry
 * reachable here serves: a thin layer over the framework's Activity, which already has the action
 * bar; it keeps FragmentActivity's hook for an object kept across a configuration change.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** What to keep across a configuration change; nothing unless overridden. */
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    @Override
    public final Object onRetainNonConfigurationInstance() {
        return onRetainCustomNonConfigurationInstance();
    }
}
