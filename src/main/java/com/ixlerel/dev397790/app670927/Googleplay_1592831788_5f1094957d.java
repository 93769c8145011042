/*
 * Opens the store page named by a string resource, picking the store through AppStoreLauncher. The
 * Amazon store is used when an app id can be taken from the sublink, and a toast is shown
 * otherwise. A custom store is used when it yields a non-empty URL, and nothing happens otherwise.
 * Google Play is the default.
 */
package com.ixlerel.dev397790.app670927;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1592831788_5f1094957d {
	public void runIntent(Context context)
	{
        Context applicationContext = context.getApplicationContext();
        String sublink = applicationContext.getResources().getString(R.string.Googleplay_1592831788_5f1094957d_sublink);
        if (AppStoreLauncher.isAmazonStore()) {
            String appId = AppStoreLauncher.getAppId(sublink);
            if (appId.length() > 0) {
                final String amazonAppMarketUri = "amzn://apps/" + appId;
                final String amazonAppBrowserUri = "http://www.amazon.com/gp/mas/dl/" + appId;
                AppStoreLauncher.openUri(context, amazonAppMarketUri, amazonAppBrowserUri);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (AppStoreLauncher.isCustomStore()) {
            String storeUrl = AppStoreLauncher.getStoreUrl(context, sublink);
            // A null or empty URL from the custom store ends the call silently, with no toast.
            if (storeUrl != null && !storeUrl.equals("")) {
                AppStoreLauncher.openUri(context, storeUrl, storeUrl);
            }
        } else {
            // The market URI goes to openUri with a web URL alongside it: details? and developer?
            // links go under store/apps over http, dev? links under store/apps over https, and
            // anything else under store over http.
            final String googlePlayAppUri = "market://" + sublink;
            String googlePlayUrl = sublink.startsWith("details?") || sublink.startsWith("developer?") ? "http://play.google.com/store/apps/" + sublink :
                    sublink.startsWith("dev?") ? "https://play.google.com/store/apps/" + sublink :
                            "http://play.google.com/store/" + sublink;
            AppStoreLauncher.openUri(context, googlePlayAppUri, googlePlayUrl);
        }
	}
}
