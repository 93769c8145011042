/*
 * Stand-in for the support library's MenuItemCompat (android.support.v4.view), which no registry
 * reachable here serves. Only the two calls the app makes: they expand and collapse a menu item's
 * action view with the framework's MenuItem.
 */
package android.support.v4.view;

import android.view.MenuItem;

public final class MenuItemCompat {

    private MenuItemCompat() {
    }

    /** Collapses the item's action view. */
    public static boolean collapseActionView(MenuItem item) {
        return item.collapseActionView();
    }

    /** Expands the item's action view. */
    public static boolean expandActionView(MenuItem item) {
        return item.expandActionView();
    }
}
