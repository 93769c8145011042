package com.ixlerel.dev397790.app670927;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A screen's playlist manager, started by intent as its screen starts it, with the broadcasts it
 * sends; and the server on this machine that the screens' remote tracks point at.
 */
final class PlaylistManagers {
    /**
     * Ends with a dot so screen and class names can be appended directly.
     */
    static final String PACKAGE = "com.ixlerel.dev397790.app670927.";
    static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    /**
     * Two #EXTINF entries, each with length -1 and a title; Station one's address is absolute,
     * Station two's is the relative two.
     */
    static final String STATIONS = "#EXTM3U\n#EXTINF:-1,Station one\nhttp://127.0.0.1:47806/one\n#EXTINF:-1,Station two\ntwo\n";

    /**
     * One entry per manager class, with the accessors the test uses to replace and read the
     * playlist that class holds; the array order is the order of the parameterized runs.
     */
    static final PlaylistManagers[] ALL = {
            of(Audioplayer_1586705660_fb0d336d16_PlaylistManager.class, Audioplayer_1586705660_fb0d336d16_PlaylistManager::setCurrentPlaylist, Audioplayer_1586705660_fb0d336d16_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1586705886_aec1e43bfe_PlaylistManager.class, Audioplayer_1586705886_aec1e43bfe_PlaylistManager::setLoadedPlaylist, Audioplayer_1586705886_aec1e43bfe_PlaylistManager::getLoadedPlaylist),
            of(Audioplayer_1586706063_e4cdae8da1_PlaylistManager.class, Audioplayer_1586706063_e4cdae8da1_PlaylistManager::setCurrentPlaylist, Audioplayer_1586706063_e4cdae8da1_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1586706132_f19d186dcd_PlaylistManager.class, Audioplayer_1586706132_f19d186dcd_PlaylistManager::setCurrentPlaylist, Audioplayer_1586706132_f19d186dcd_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1586706366_9069ac9d97_PlaylistManager.class, Audioplayer_1586706366_9069ac9d97_PlaylistManager::setLoadedPlaylist, Audioplayer_1586706366_9069ac9d97_PlaylistManager::getLoadedPlaylist),
            of(Audioplayer_1586708564_6519b96096_PlaylistManager.class, Audioplayer_1586708564_6519b96096_PlaylistManager::setCurrentPlaylist, Audioplayer_1586708564_6519b96096_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1586708914_8216200932_PlaylistManager.class, Audioplayer_1586708914_8216200932_PlaylistManager::setSharedPlaylist, Audioplayer_1586708914_8216200932_PlaylistManager::getSharedPlaylist),
            of(Audioplayer_1586709149_a10064e3ef_PlaylistManager.class, Audioplayer_1586709149_a10064e3ef_PlaylistManager::setCurrentPlaylist, Audioplayer_1586709149_a10064e3ef_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1586714538_b1f995c595_PlaylistManager.class, Audioplayer_1586714538_b1f995c595_PlaylistManager::setPlaylist, Audioplayer_1586714538_b1f995c595_PlaylistManager::getSharedPlaylist),
            of(Audioplayer_1586714888_f2dca96313_PlaylistManager.class, Audioplayer_1586714888_f2dca96313_PlaylistManager::setCurrentPlaylist, Audioplayer_1586714888_f2dca96313_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1588928659_6fafff9822_PlaylistManager.class, Audioplayer_1588928659_6fafff9822_PlaylistManager::setCurrentPlaylist, Audioplayer_1588928659_6fafff9822_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1588928804_a33bff905f_PlaylistManager.class, Audioplayer_1588928804_a33bff905f_PlaylistManager::setLoadedPlaylist, Audioplayer_1588928804_a33bff905f_PlaylistManager::getLoadedPlaylist),
            of(Audioplayer_1588928998_5768f518e6_PlaylistManager.class, Audioplayer_1588928998_5768f518e6_PlaylistManager::setCurrentPlaylist, Audioplayer_1588928998_5768f518e6_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1588929092_fbfdcb352e_PlaylistManager.class, Audioplayer_1588929092_fbfdcb352e_PlaylistManager::setCurrentPlaylist, Audioplayer_1588929092_fbfdcb352e_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1588929325_868b8c8467_PlaylistManager.class, Audioplayer_1588929325_868b8c8467_PlaylistManager::setCurrentPlaylist, Audioplayer_1588929325_868b8c8467_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1588929526_7cd10ae26e_PlaylistManager.class, Audioplayer_1588929526_7cd10ae26e_PlaylistManager::setCurrentPlaylist, Audioplayer_1588929526_7cd10ae26e_PlaylistManager::getCurrentPlaylist),
            of(Audioplayer_1596359850_f64d81b176_PlaylistManager.class, Audioplayer_1596359850_f64d81b176_PlaylistManager::setSharedPlaylist, Audioplayer_1596359850_f64d81b176_PlaylistManager::getSharedPlaylist)
    };

    final Class<? extends Service> type;
    final Consumer<Playlist> set;
    final Supplier<Playlist> get;
    final String screen;
    final String filename;
    /**
     * Filled by the receiver that listen registers and emptied by received().
     */
    private final List<Intent> received = new ArrayList<>();

    private PlaylistManagers(Class<? extends Service> type, Consumer<Playlist> set, Supplier<Playlist> get) {
        this.type = type;
        this.set = set;
        this.get = get;
        // For Audioplayer_1586705660_fb0d336d16_PlaylistManager the screen is
        // Audioplayer_1586705660_fb0d336d16 and the file is
        // Audioplayer_1586705660_fb0d336d16_playlist.json.
        screen = type.getSimpleName().replace("_PlaylistManager", "");
        filename = screen + "_playlist.json";
    }

    private static PlaylistManagers of(Class<? extends Service> type, Consumer<Playlist> set, Supplier<Playlist> get) {
        return new PlaylistManagers(type, set, get);
    }

    @Override
    public String toString() {
        return screen;
    }

    /** Records the manager's broadcasts from now on. */
    PlaylistManagers listen(Application app) {
        // Drops intents recorded before this call so received() reports only later broadcasts.
        received.clear();
        IntentFilter filter = new IntentFilter();
        for (String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            // Matches actions such as
            // com.ixlerel.dev397790.app670927.<screen>.PlaylistManager.broadcast.PLAYLIST_SAVED.
            filter.addAction(prefix() + "broadcast." + name);
        }
        // An IntentFilter matches only when every category of the intent is in the filter, so
        // broadcasts that carry the default category need it here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return this;
    }

    /** The names of the broadcasts received since the last call, each with its STATUS if it has one. */
    List<String> received() {
        List<String> names = new ArrayList<>();
        for (Intent intent : received) {
            String status = intent.getStringExtra(EXTRA + "STATUS");
            // Cuts the prefix and broadcast. off the action and appends the STATUS extra: a
            // PLAYLIST_NOT_LOADED with STATUS NOT_FOUND becomes PLAYLIST_NOT_LOADED NOT_FOUND.
            names.add(intent.getAction().substring(prefix().length() + "broadcast.".length()) + (status == null ? "" : " " + status));
        }
        // Clearing makes each call return only what arrived since the previous call or since
        // listen.
        received.clear();
        return names;
    }

    String prefix() {
        return PACKAGE + screen + ".PlaylistManager.";
    }

    /** The empty playlist a screen hands its manager before it asks for an expand. */
    Playlist template(Application app) {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app);
        // Only name, type, repeat mode and id are set before build; no tracks are added here.
        expander.name = screen + "/playlist_0";
        expander.type = Playlist.PlaylistType.AUTOMATIC;
        expander.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        expander.id = PACKAGE + screen;
        return expander.build();
    }

    Intent intent(Application app, String action) {
        // An explicit intent for the manager's class; every action carries the same FILENAME, so
        // an expand that saves and a later load use one file.
        return new Intent(prefix() + "action." + action, null, app, type).putExtra(EXTRA + "FILENAME", filename);
    }

    Intent expandIntent(Application app, boolean save) {
        // Each resource id is looked up by name among the screen's arrays; SAVE_AFTER_EXPANDING
        // chooses whether the expand also writes the file.
        return intent(app, "EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", resource(app, "files"))
                .putExtra(EXTRA + "TITLES_RES_ID", resource(app, "titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", resource(app, "descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", resource(app, "types"))
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
    }

    int resource(Application app, String array) {
        // Looks up the array <screen>_track_<array>; getIdentifier returns 0 when no such array
        // exists.
        return app.getResources().getIdentifier(screen + "_track_" + array, "array", app.getPackageName());
    }

    /** Starts the manager with the intent and waits for its work and broadcasts. */
    void start(Application app, Intent intent) {
        app.startService(intent);
        // Robolectric only records startService; settle delivers the intent to the service and
        // waits for its worker threads and broadcasts.
        Services.settle(app);
    }

    void load(Application app, long maxAge) {
        // MAX_AGE_MILLISECS goes with the LOAD action; the test passes one day.
        start(app, intent(app, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
    }

    /** Serves the stations playlist of the screens' remote playlist entry with the handler. */
    static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47806), 0);
        // Requests for paths with no context get a 404 from HttpServer.
        server.createContext("/stations.m3u", handler);
        server.start();
        return server;
    }

    static final HttpHandler STATIONS_HANDLER = answer(STATIONS.getBytes(StandardCharsets.UTF_8));

    /** The live stream's status page: 3 listeners, on the air, peak 7, limit 100, 2 unique, 128 kbit/s. */
    static final String STATUS_PAGE = "<html><body>3,1,7,100,2,128,Station song</body></html>";

    /**
     * Serves every sample address the screens reach: the stations playlist, the status page of the
     * live stream's server and the remote tone (the bundled one).
     */
    static HttpServer serveSamples(Context context) throws IOException {
        // Adds the status page and the tone to the same server, so one stop(0) frees the port.
        HttpServer server = serve(STATIONS_HANDLER);
        server.createContext("/7.html", answer(STATUS_PAGE.getBytes(StandardCharsets.UTF_8)));
        // The asset is read whole, then its stream is closed by try-with-resources.
        try (InputStream tone = context.getAssets().open("tone.wav")) {
            server.createContext("/tone.wav", answer(tone.readAllBytes()));
        }
        return server;
    }

    static HttpHandler answer(byte[] body) {
        return exchange -> {
            // The body length becomes Content-Length; an empty body would pass length 0, which
            // HttpServer treats as chunked, still ending when the stream closes.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }
}
