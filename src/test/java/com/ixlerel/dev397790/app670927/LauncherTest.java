package com.ixlerel.dev397790.app670927;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void listsEntriesAndOpensTheStoreLink() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = launcher.findViewById(R.id.list);
        String[] entries = launcher.getResources().getStringArray(R.array.activity_000_classes);
        assertEquals(entries.length, list.getChildCount());
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("Google Play", row.getText().toString());

        row.performClick();
        Intent opened = shadowOf(launcher.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://" + launcher.getString(R.string.Googleplay_1592831788_5f1094957d_sublink), opened.getDataString());
    }

    @Test
    public void columnCountFollowsTheMeasuredWidth() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        int displayWidth = DisplayUtils.getDisplayWidth(launcher);
        RecyclerView view = new DetachingRecyclerView(launcher);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(launcher, 2);
        view.setLayoutManager(manager);

        // Not measured yet: the given count stands until the first layout.
        manager.onAttachedToWindow(view);
        assertEquals(2, manager.spanCount);

        // Items closest to half the display width: a view 1.5 displays wide takes three columns.
        view.layout(0, 0, displayWidth * 3 / 2, 100);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(3, manager.spanCount);

        // Attached again, it works from the given count, not the adapted one.
        manager.onDetachedFromWindow(view, null);
        manager.onAttachedToWindow(view);
        assertEquals(3, manager.spanCount);
    }

    @Test
    public void dropsItsAdapterWhenDetached() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = launcher.findViewById(R.id.list);
        assertNotNull(list.getAdapter());
        ((ViewGroup) list.getParent()).removeView(list);
        ShadowLooper.idleMainLooper();
        assertNull(list.getAdapter());
    }

    @Test
    public void glideModuleFromTheManifestDecodesInArgb8888() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        String module = null;
        for (String key : metaData.keySet()) {
            if ("GlideModule".equals(metaData.getString(key))) {
                module = key;
            }
        }
        com.bumptech.glide.GlideBuilder builder = new com.bumptech.glide.GlideBuilder(context);
        ((com.bumptech.glide.module.GlideModule) Class.forName(module).getDeclaredConstructor().newInstance()).applyOptions(context, builder);
        java.lang.reflect.Field decodeFormat = com.bumptech.glide.GlideBuilder.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(builder));
    }
}
