/*
 * Drives one audio player screen the way a user reaches it. The constructor sets up Robolectric's
 * media player, makes AudioService bindable through Services and starts the sample server. open
 * then clicks the launcher row for a class, checks and builds the activity that click started, and
 * settles services. rows, tap and trackInfo read and act on the screen's recycler, so open must
 * run first, and player fetches the running AudioService, creating it if needed.
 */
package com.ixlerel.dev397790.app670927;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An audio player screen opened from the launcher as a user opens it, with the player running and
 * the sample addresses served, and the user's steps on its rows.
 */
final class ScreenDriver {
    /**
     * Titles expected in the sample screens' rows, in order.
     */
    static final List<String> SAMPLE_ROWS = List.of("Tone", "Live stream", "Remote tone", "Station one", "Station two");
    /**
     * Group id that trackInfo expects on the row's menu item.
     */
    private static final int TRACK_INFO = 6;

    final Application app = RuntimeEnvironment.getApplication();
    final HttpServer server;
    ActivityController<? extends Activity> controller;
    Activity screen;

    ScreenDriver() throws IOException {
        // Names each file-descriptor data source by its offset, e.g. offset 0 becomes file@0, so
        // the shadow player can tell sources apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> "file@" + offset);
        // Every source reports a duration of 2000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Services.bindable(app, AudioService.class);
        // Started at construction on the fixed port, so no second server can start while this one
        // runs.
        server = PlaylistManagers.serveSamples(app);
    }

    void open(String name) {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] classes = launcher.getResources().getStringArray(R.array.activity_000_classes);
        RecyclerView entries = launcher.findViewById(R.id.list);
        // The row's position is taken as the class's index in activity_000_classes; an unknown
        // name gives index -1, getChildAt returns null and the click throws.
        entries.getChildAt(Arrays.asList(classes).indexOf(PlaylistManagers.PACKAGE + name)).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaylistManagers.PACKAGE + name, started.getComponent().getClassName());
        try {
            // Building with the started intent hands the screen its extras; setup takes it through
            // create, start and resume.
            controller = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        screen = controller.get();
        // Lets the services and AsyncTasks the screen started while opening finish before the test
        // reads it.
        Services.settle(app);
    }

    List<String> rows() {
        RecyclerView list = screen.findViewById(R.id.recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.audio_row_title)).getText().toString());
        }
        return titles;
    }

    void tap(int row) {
        ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(row).performClick();
        Services.settle(app);
    }

    /**
     * Asks for the row's track info from its menu; the view of the info dialog that follows the
     * progress dialog, or null when none follows it. Robolectric prepares a managed dialog only
     * when it creates it: an info dialog shown again keeps the texts it was first shown with.
     */
    View trackInfo(int row) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(row).createContextMenu(menu);
        // The item id is expected to equal the row position.
        MenuItem item = menu.findItem(row);
        assertEquals(TRACK_INFO, item.getGroupId());
        assertEquals("track info is the only item: the screen keeps no offline cache", 1, menu.size());
        assertTrue(screen.onContextItemSelected(item));
        Services.settle(app);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If a ProgressDialog is still the latest dialog, no info dialog followed it.
        return dialog instanceof ProgressDialog ? null : dialog.getWindow().getDecorView();
    }

    static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Returns null for a hidden view, so a test can tell a hidden field from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    AudioService player() {
        return (AudioService) Services.get(app, new Intent(app, AudioService.class));
    }
}
