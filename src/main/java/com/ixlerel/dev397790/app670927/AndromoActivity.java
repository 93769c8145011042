package com.ixlerel.dev397790.app670927;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * The base of the app's screens. It sets the screen's content and its action bar (the toolbar)
 * while the screen is created, hands the screen the toolbar's colours once the screen has built
 * its views, asks it to load its ads a moment later, and leads Up to the launcher, which lists
 * the screens of R.array.activity_000_classes. The analytics hooks are declared for the screens
 * to name themselves; nothing is reported.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * The screen is asked to load its ads one second after onPostCreate.
     */
    private static final long AD_DELAY_MILLIS = 1000;

    /**
     * Bound to the main looper, so onDelayedAdLoad runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /** Sets the screen's content view; called while the screen is created, before its own views are looked up. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    /** Whether Up leads back to the screen's parent, the launcher. */
    protected abstract boolean isParentReachable();

    /** The class names of the entries of the screen's parent. */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        // getActionBar can return null, for example under a theme without an action bar. Then
        // neither Up nor hiding applies.
        ActionBar toolbar = getActionBar();
        if (toolbar != null) {
            if (isToolbarEnabled()) {
                toolbar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                toolbar.hide();
            }
        }
    }

    /** The screen's views are built now: it gets the toolbar's colour (no text colour: -1). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Color.WHITE is 0xFFFFFFFF, which as an int is -1, the value onToolbarSwatchReady reads
        // as "none".
        onToolbarSwatchReady(DisplayUtils.resolveColor(this, android.R.attr.colorPrimary), Color.WHITE);
        handler.postDelayed(delayedAdLoad, AD_DELAY_MILLIS);
    }

    @Override
    public void onDestroy() {
        // The pending ad load is removed so it never runs on a destroyed screen.
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** The toolbar's background and text colours; -1 (white) stands for "none". */
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
    }

    /** Time for the screen to load its ads. */
    public void onDelayedAdLoad() {
    }

    /** The screen's options menu is filled: it shows when it has items, or always when asked to. */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showWhenEmpty) {
        return showWhenEmpty || menu.hasVisibleItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button, and only when the parent is reachable, goes to the launcher. Every
        // other item goes to the framework.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // CLEAR_TOP brings back a MainActivity already in the task and closes the screens
            // above it, instead of stacking a new one.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Finds whether a screen's parent can be reached. */
    public static class ActivityHelper {

        /**
         * True when the screen is one of its parent's entries, so that the parent leads back to
         * it, and the style (the app's look, "material") has a toolbar with an Up button.
         */
        public boolean isReachable(Activity activity, String style) {
            // The cast limits this to AndromoActivity screens; any other Activity throws
            // ClassCastException. The checks run in order, so the class array is read only for the
            // material style with an action bar.
            return "material".equals(style) && activity.getActionBar() != null
                    && Arrays.asList(((AndromoActivity) activity).getParentClassNamesArray())
                    .contains(activity.getClass().getName());
        }
    }
}
