/*
 * Tests AudioCacheService, FileDownloader and AudioCacheUpdater against a local HttpServer on a
 * free port. Each test sends start intents the way the screens do, calls Services.settle, then
 * checks the cache item, the file on disk and the local broadcasts that receivers registered in
 * setup collect into a list. The server's handler picks its answer by path, which yields a normal
 * track, a 404, an HTML page, a track held until a latch opens, and a stream with no end. The
 * handler runs on pool threads and shares the Accept-header list, the latch and the serving flag
 * with the test thread.
 */
package com.ixlerel.dev397790.app670927;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * A 64 KiB body sent for every successful answer; tests compare downloaded files against it
     * byte for byte.
     */
    private static final byte[] TRACK = new byte[64 * 1024];
    /**
     * Action prefix of FileDownloader's broadcasts; tests append PROGRESS, CANCELLED or ERROR to
     * it.
     */
    private static final String FILE_DOWNLOADER = "com.ixlerel.dev397790.app670927.FileDownloader.broadcast.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receivers in arrival order, which lastBroadcast depends on.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Synchronized because handler threads add to it; each request adds one entry, so its size
     * counts the requests made.
     */
    private final List<String> acceptHeaders = Collections.synchronizedList(new ArrayList<>());
    /**
     * Opened by a test once the cache file is saved; until then /held.mp3 waits, for at most 10
     * seconds.
     */
    private final CountDownLatch heldTrack = new CountDownLatch(1);
    private HttpServer server;
    /**
     * Volatile because stopServer writes it on the test thread while a handler thread loops on it
     * for /endless.mp3.
     */
    private volatile boolean serving = true;
    private AudioCacheService service;

    @Before
    public void startServerAndService() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system choose a free port, and url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        // A cached pool lets a held or endless answer run without blocking any other request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        // The running service instance, so tests can call its methods directly and read its cache
        // items.
        service = (AudioCacheService) Services.get(app, new Intent(app, AudioCacheService.class));
        for (String action : new String[]{"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR"}) {
            on("com.ixlerel.dev397790.app670927.AudioCache.broadcast." + action, broadcasts::add);
        }
    }

    @After
    public void stopServer() {
        serving = false;
        server.stop(0);
    }

    /** Serves TRACK as audio, /page.mp3 as HTML, /missing.mp3 as 404, /endless.mp3 without end. */
    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Recorded before any branch, so requests for the 404 path are counted too.
        acceptHeaders.add(exchange.getRequestHeaders().getFirst("Accept"));
        if (path.equals("/missing.mp3")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            if (path.equals("/held.mp3")) {
                // If the latch never opens, await returns after 10 seconds and the track is served
                // anyway.
                heldTrack.await(10, TimeUnit.SECONDS);
            }
            boolean endless = path.equals("/endless.mp3");
            exchange.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
            // A length of 0 makes HttpServer use chunked encoding with no fixed size, which the
            // endless answer needs; every other answer declares TRACK.length.
            exchange.sendResponseHeaders(200, endless ? 0 : TRACK.length);
            try (OutputStream body = exchange.getResponseBody()) {
                // The body is written at least once; the endless answer repeats it every 2 ms
                // until serving turns false or the client goes away and the write fails.
                do {
                    body.write(TRACK);
                    Thread.sleep(endless ? 2 : 0);
                } while (endless && serving);
            }
        } catch (InterruptedException e) {
            // An interrupted wait or sleep is rethrown as IOException, the only checked exception
            // the handler may throw.
            throw new IOException(e);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void on(String action, Consumer<Intent> handler) {
        IntentFilter filter = new IntentFilter(action);
        // With the default category in the filter, broadcasts that carry that category still
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // LocalBroadcastManager delivers on the main looper; the receiver stays registered for the
        // rest of the test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handler.accept(intent);
            }
        }, filter);
    }

    /** Sends the service an action with the track's address, as the screens do, and waits. */
    private void send(String action, String key) {
        // The key is both the cache item's key and the address the track is downloaded from.
        app.startService(new Intent(action, null, app, AudioCacheService.class).putExtra(AudioCacheService.EXTRA_FROM_URI, key));
        Services.settle(app);
    }

    private Intent lastBroadcast() {
        // Throws IndexOutOfBoundsException when no broadcast has arrived.
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void downloadKeepsTheTrackAndASecondOneIsAnsweredFromTheCache() throws IOException {
        String key = url("/track.mp3");
        send(AudioCacheService.ACTION_DOWNLOAD, key);

        CacheItem item = service.getCacheItem(key);
        assertTrue(item.pinned);
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, item.status);
        File file = new File(service.getFilePath(item.fileName));
        assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
        assertEquals(AudioCacheService.BROADCAST_DOWNLOADING, broadcasts.get(0).getAction());
        assertEquals(AudioCacheService.BROADCAST_DOWNLOADED, lastBroadcast().getAction());
        assertEquals(file.getPath(), lastBroadcast().getStringExtra(AudioCacheService.EXTRA_TO_PATH));
        // The download made exactly one request, and that request asked for audio.
        assertEquals(Arrays.asList("audio/*"), acceptHeaders);

        send(AudioCacheService.ACTION_DOWNLOAD, key);
        assertEquals(AudioCacheService.BROADCAST_ALREADY_IN_CACHE, lastBroadcast().getAction());
        // The second request is answered from the cache: the status becomes READY and no new
        // request reaches the server.
        assertEquals(CacheItem.CacheStatus.READY, service.getCacheItem(key).status);
        assertEquals(1, acceptHeaders.size());
        // nothing was downloaded, so the download notification is not raised again
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void deleteRemovesTheFile() {
        String key = url("/track.mp3");
        send(AudioCacheService.ACTION_DOWNLOAD, key);
        File file = new File(service.getFilePath(key));
        assertTrue(file.exists());

        send(AudioCacheService.ACTION_DELETE, key);
        assertFalse(file.exists());
        assertFalse(service.isCached(key));
        assertEquals(AudioCacheService.BROADCAST_DELETED, lastBroadcast().getAction());
    }

    @Test
    public void downloadCancelledWhileRunningEndsCancelled() {
        String key = url("/endless.mp3");
        // The cancel is sent on a PROGRESS broadcast, so the endless stream is still being written
        // when it arrives.
        on(FILE_DOWNLOADER + "PROGRESS", intent -> service.cancelDownload(key));
        List<Intent> cancelled = new ArrayList<>();
        on(FILE_DOWNLOADER + "CANCELLED", cancelled::add);
        send(AudioCacheService.ACTION_DOWNLOAD, key);

        assertEquals(CacheItem.CacheStatus.CANCELLED, service.getCacheItem(key).status);
        // The partly written file must be gone once the download is cancelled.
        assertFalse(new File(service.getFilePath(key)).exists());
        assertEquals(1, cancelled.size());
    }

    @Test
    public void downloadIntoADirectoryIsNamedAfterTheAddress() throws IOException {
        File dir = app.getDir("tracks", Context.MODE_PRIVATE);
        // FileDownloader is started directly with a directory as its target, so the file takes its
        // name from the last path segment of the address.
        app.startService(new Intent(app, FileDownloader.class)
                .putExtra(AudioCacheService.EXTRA_FROM_URI, url("/track.mp3"))
                .putExtra(AudioCacheService.EXTRA_TO_PATH, dir.getPath()));
        Services.settle(app);
        assertArrayEquals(TRACK, Files.readAllBytes(new File(dir, "track.mp3").toPath()));
    }

    @Test
    public void requestsWithNoExtrasAreAnsweredWithAnError() {
        List<Intent> errors = new ArrayList<>();
        on(AudioCacheService.BROADCAST_AUDIO_CACHE_UPDATE_ERROR, errors::add);
        on(FILE_DOWNLOADER + "ERROR", errors::add);
        // Neither intent carries extras; each service reports one error, so two arrive in total.
        app.startService(new Intent(AudioCacheService.ACTION_SET_DOWNLOADED, null, app, AudioCacheUpdater.class));
        app.startService(new Intent(app, FileDownloader.class));
        Services.settle(app);
        assertEquals(2, errors.size());
    }

    @Test
    public void missingTrackAndHtmlPageEndInError() {
        // One address answers 404 and the other answers with an HTML type; both must end as ERROR
        // and leave no file behind.
        for (String key : new String[]{url("/missing.mp3"), url("/page.mp3")}) {
            send(AudioCacheService.ACTION_DOWNLOAD, key);
            assertEquals(CacheItem.CacheStatus.ERROR, service.getCacheItem(key).status);
            assertFalse(new File(service.getFilePath(key)).exists());
            assertEquals(AudioCacheService.BROADCAST_ERROR, lastBroadcast().getAction());
            assertEquals(key, lastBroadcast().getStringExtra(AudioCacheService.EXTRA_FILE));
            assertTrue(lastBroadcast().getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).length() > 0);
        }
    }

    @Test
    public void downloadForAnotherScreensCacheFileIsRecordedInThatFile() throws IOException {
        String key = url("/held.mp3");
        // The download starts while screen_cache.dat is current, so its record belongs in that
        // file.
        service.setCurrentFile("screen_cache.dat");
        // The screen changes while the track downloads; the track comes once the screen's file is saved.
        on(AudioCacheService.BROADCAST_DOWNLOADING, intent -> service.setCurrentFile("shared_cache.dat"));
        // The held track is sent only after the cache file has been saved, so the download ends
        // after the switch to shared_cache.dat.
        on(AudioCacheService.BROADCAST_SAVED, intent -> heldTrack.countDown());
        send(AudioCacheService.ACTION_DOWNLOAD, key);

        // The current file is now shared_cache.dat, and it must hold no record of the track.
        assertFalse(service.hasItem(key));
        AudioCacheMap screenCache = new AudioCacheMap();
        // Loaded again from disk, which proves the record reached the file and not only a map in
        // memory.
        screenCache.load(app, "screen_cache.dat", new CancelFlagImpl());
        CacheItem item = screenCache.getItem(key);
        assertTrue(item.pinned);
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, item.status);
        assertTrue(new File(screenCache.getFilePath(key)).exists());
        assertEquals(AudioCacheService.BROADCAST_DOWNLOADED, lastBroadcast().getAction());
    }

    @Test
    public void updaterCancelledWhileSavingReportsCancelled() {
        List<Intent> cancelled = new ArrayList<>();
        on(AudioCacheService.BROADCAST_AUDIO_CACHE_UPDATE_CANCELLED, cancelled::add);
        // Overrides openFileOutput so that a cancel and onDestroy happen while the cache file is
        // being written.
        AudioCacheUpdater updater = new AudioCacheUpdater() {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                // The cancel comes while the file is written, and the service is torn down at once.
                onStartCommand(new Intent("com.ixlerel.dev397790.app670927.AudioCacheUpdater.action.CANCEL"), 0, 2);
                onDestroy();
                return super.openFileOutput(name, mode);
            }
        };
        // create() runs onCreate; onHandleIntent is then called on the test thread, so the
        // overridden openFileOutput runs inside that call.
        ServiceController.of(updater, null).create();
        updater.onHandleIntent(new Intent(AudioCacheService.ACTION_SET_DOWNLOADED)
                .putExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME, "updated_cache.dat")
                .putExtra(AudioCacheService.EXTRA_KEY, url("/track.mp3"))
                .putExtra(AudioCacheService.EXTRA_PATH, "/sdcard/track.mp3"));
        Services.settle(app);
        assertEquals(1, cancelled.size());
    }

    @Test
    public void itemsGatheredBeforeTheFirstCacheFileAreKept() {
        // Pinned before any cache file is chosen; the assert below checks that the item survives
        // choosing the first file.
        service.setPinned(url("/early.mp3"), true);
        service.setCurrentFile("first_time_cache.dat");
        Services.settle(app);
        assertTrue(service.getCacheItem(url("/early.mp3")).pinned);
    }

    @Test
    public void cacheFileSavedAndLoadedAgainHoldsTheSameItems() {
        service.setCurrentFile("first_cache.dat");
        // One item carries progress and status only, another carries only the pin, so the reload
        // checks each field on its own.
        service.setProgressAndStatus("http://127.0.0.1/a.mp3", 1234, CacheItem.CacheStatus.PAUSED);
        service.setPinned("http://127.0.0.1/b.mp3", true);
        // Switching to another file and settling comes before the map is dropped, so the first
        // file is on disk when it is loaded again.
        service.setCurrentFile("second_cache.dat");
        Services.settle(app);

        // As after a restart: the first file's map is no longer in memory, only its file.
        AudioCacheService.registerCache("first_cache.dat", null);
        service.setCurrentFile("first_cache.dat");
        Services.settle(app);
        CacheItem paused = service.getCacheItem("http://127.0.0.1/a.mp3");
        assertEquals(CacheItem.CacheStatus.PAUSED, paused.status);
        assertEquals(1234, paused.progress);
        // setProgressAndStatus leaves the item unpinned, and the reload must keep it that way.
        assertFalse(paused.pinned);
        assertTrue(service.getCacheItem("http://127.0.0.1/b.mp3").pinned);
    }
}
