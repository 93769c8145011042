/*
 * Builds a device-like Robolectric setup in run, then hands over to show. show opens the launcher,
 * may click one of its rows, and reads whatever screen results. Mounted storage, a fixed media
 * length, the bound services and the sample server are all set before the first activity starts,
 * because the screens may use them on creation. printTexts walks the window's view tree for the
 * text dump.
 */
package com.ixlerel.dev397790.app670927;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as a user opens it: the launcher, or with -Dentry=ClassName that
 * entry opened from the launcher. Prints the texts on the screen and writes a screenshot.
 * As the device would, it runs the app's services (the player and the offline cache can be
 * bound), plays media for as long as each track lasts (a 2 s tone), has its storage mounted, and
 * serves the sample addresses on this machine (127.0.0.1:47806).
 * Started with the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Mounted storage makes StorageUtils report storage available and auto-download enabled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An asset played through a file descriptor gets a source key made of its offset. Every
        // source then reports 2000 ms of length and no preparation delay.
        DataSource.setFileDescriptorTransform((fd, offset) -> "file@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Services.bindable(app, AudioService.class);
        Services.bindable(app, AudioCacheService.class);
        HttpServer server = PlaylistManagers.serveSamples(app);
        try {
            show(app);
        } finally {
            // Stops the sample server with no delay, even when show throws.
            server.stop(0);
        }
    }

    private void show(Application app) throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty entry stops on the launcher.
        String entry = System.getProperty("entry", "");
        if (!entry.isEmpty()) {
            String[] entries = screen.getResources().getStringArray(R.array.activity_000_classes);
            // A name without a dot gets the app's package in front; for example "PlayerActivity"
            // becomes "<package>.PlayerActivity". The match's index is taken as the list row.
            int row = Arrays.asList(entries).indexOf(entry.contains(".") ? entry : screen.getPackageName() + "." + entry);
            if (row < 0) {
                throw new IllegalArgumentException("No launcher entry " + entry + " in " + Arrays.toString(entries));
            }
            RecyclerView list = screen.findViewById(R.id.list);
            list.getChildAt(row).performClick();
            // Runs the click's queued work so the started intent is recorded before it is read.
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(screen.getApplication()).getNextStartedActivity();
            // An intent naming a class is built into that activity. An intent without one, such as
            // a view of an address, is only printed.
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, started).setup().get();
            } else if (started != null) {
                System.out.println("Started: " + started.getAction() + " " + started.getDataString());
            }
            Services.settle(app);
        }
        System.out.println("Screen " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
        View root = screen.getWindow().getDecorView();
        printTexts(root, "  ");
        // Bitmap.createBitmap rejects a zero size, which a view that has not been laid out
        // reports, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named after the screen's class, so a later run of the same screen overwrites the image.
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so every printed text has the same two-space
                // indent whatever its depth.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
