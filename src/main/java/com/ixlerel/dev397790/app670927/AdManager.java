package com.ixlerel.dev397790.app670927;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The app's door to an ad service. This is a stand-in that shows no ad: no ad service is part of
 * this build, so a screen's ad container is hidden and takes no room.
 */
public final class AdManager {

    private AdManager() {
    }

    /** Would load an ad into the container (which a screen may not have); hides it. */
    public static void loadBanner(Activity activity, LinearLayout container) {
        // A screen may have no ad container. GONE, unlike INVISIBLE, also frees the container's
        // room in the layout.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /** Would load the ads anew after the screen comes back; there are none to load. */
    public static void reload() {
    }
}
