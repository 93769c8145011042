package com.ixlerel.dev397790.app670927;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store links in the store this app is built for.
 */
public final class AppStoreLauncher {
    static final String GOOGLE_PLAY = "google";
    static final String AMAZON = "amazon";
    static final String CUSTOM = "custom";

    /** The store the app is built for. */
    static String store = GOOGLE_PLAY;
    /** For a custom store, the address that an app id is appended to; empty opens nothing. */
    static String customStoreUrl = "";

    private AppStoreLauncher() {
    }

    public static boolean isAmazonStore() {
        return AMAZON.equals(store);
    }

    public static boolean isCustomStore() {
        return CUSTOM.equals(store);
    }

    /** The id of a sublink such as "details?id=com.example.app", or "" when it names none. */
    public static String getAppId(String sublink) {
        // The fixed scheme and empty host let a bare sublink parse as a hierarchical URI, so its
        // query can be read. For example, "details?id=com.example.app" gives "com.example.app".
        String id = Uri.parse("store:///" + sublink).getQueryParameter("id");
        return id == null ? "" : id;
    }

    /** The custom store's page for the sublink's app, or for this app when the sublink names none. */
    public static String getStoreUrl(Context context, String sublink) {
        // With no custom address there is no page, and the caller gets "".
        if (customStoreUrl.isEmpty()) {
            return "";
        }
        String appId = getAppId(sublink);
        // For example, a base ending in "?id=" with sublink "details?id=x" gives that base plus
        // "x". With no id in the sublink, the package name is appended.
        return customStoreUrl + (appId.isEmpty() ? context.getPackageName() : appId);
    }

    /** Opens uri, or fallbackUri when nothing handles uri. */
    public static void openUri(Context context, String uri, String fallbackUri) {
        try {
            view(context, uri);
        } catch (ActivityNotFoundException e) {
            try {
                view(context, fallbackUri);
            } catch (ActivityNotFoundException e2) {
                // Only when both uri and fallbackUri find no handler is a toast shown; nothing is
                // thrown.
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void view(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK is needed because context need not be an Activity. Starting an activity from
        // another context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
