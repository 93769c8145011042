package com.ixlerel.dev397790.app670927;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.res.Resources;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleplayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Store choice and custom address are static, so they are reset to Google Play with no address
     * after each test.
     */
    @After
    public void resetStore() {
        AppStoreLauncher.store = AppStoreLauncher.GOOGLE_PLAY;
        AppStoreLauncher.customStoreUrl = "";
    }

    /** Opens the store link with the given sublink in place of the app's. */
    private String open(String sublink) {
        // Only the sublink string is replaced; every other resource comes from the app.
        Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Googleplay_1592831788_5f1094957d_sublink ? sublink : super.getString(id);
            }
        };
        Context withSublink = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper means code that goes through the application context still
                // sees the replaced sublink.
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
        new Googleplay_1592831788_5f1094957d().runIntent(withSublink);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Null when no activity was started.
        return opened == null ? null : opened.getDataString();
    }

    /** Only web links open: no store app is installed. */
    private void withoutStoreApp() throws Exception {
        // With activity checking on, starting an intent that no activity resolves fails. Only the
        // fake browser below resolves anything, and only for http and https links.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    @Test
    public void googlePlayOpensTheMarketLink() {
        assertEquals("market://details?id=a.b", open("details?id=a.b"));
    }

    @Test
    public void googlePlayFallsBackToTheWebByTheSublinkForm() throws Exception {
        withoutStoreApp();
        // The web fallback depends on the sublink form: details and developer map to the apps
        // path, dev maps to https, and search maps to the store search.
        assertEquals("http://play.google.com/store/apps/details?id=a.b", open("details?id=a.b"));
        assertEquals("http://play.google.com/store/apps/developer?id=Maker", open("developer?id=Maker"));
        assertEquals("https://play.google.com/store/apps/dev?id=123", open("dev?id=123"));
        assertEquals("http://play.google.com/store/search?q=audio", open("search?q=audio"));
    }

    @Test
    public void amazonOpensTheAppByIdOrSaysItCannot() throws Exception {
        AppStoreLauncher.store = AppStoreLauncher.AMAZON;
        assertEquals("amzn://apps/a.b", open("details?id=a.b"));
        withoutStoreApp();
        assertEquals("http://www.amazon.com/gp/mas/dl/a.b", open("details?id=a.b"));

        // A developer-name sublink gives Amazon no app id, so nothing opens and the toast says so.
        assertNull(open("developer?name=Maker"));
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customStoreOpensItsPageOnlyWhenItHasAnAddress() {
        AppStoreLauncher.store = AppStoreLauncher.CUSTOM;
        // A custom store with an empty address opens nothing.
        assertNull(open("details?id=a.b"));
        AppStoreLauncher.customStoreUrl = "http://127.0.0.1:8080/apps/";
        assertEquals("http://127.0.0.1:8080/apps/a.b", open("details?id=a.b"));
        // Any sublink other than details opens the app's own package page.
        assertEquals("http://127.0.0.1:8080/apps/" + app.getPackageName(), open("developer?name=Maker"));
    }
}
