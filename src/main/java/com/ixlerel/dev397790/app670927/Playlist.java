package com.ixlerel.dev397790.app670927;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen's track list with its current track and play modes. The screen, its playlist manager
 * and the AudioService share one playlist by reference.
 */
public class Playlist {

    /**
     * ONE_TRACK repeats only on END_OF_TRACK; a MANUAL advance treats it like OFF.
     */
    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum PlaylistType { AUTOMATIC }

    public enum AdvanceReason {
        /** The listener asked for the next track, so it moves on even when one track repeats. */
        MANUAL,
        /** The current track played to its end, so it plays again when one track repeats. */
        END_OF_TRACK
    }

    /** The class name of the screen the playlist belongs to. */
    public String id;
    /** The playlist's name within its screen, "<screen>/playlist_<n>". */
    public String name;
    public PlaylistType type;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /** The folder of the asset tracks inside the assets; null or empty for the top. */
    public String folder;
    /** The index of the current track, -1 for none. */
    public int currentIndex = -1;
    /** Where playback of the current track stands, in milliseconds. */
    public int currentPosition;
    public List<AudioItem> tracks = new ArrayList<>();
    /** What the AudioService does with the playlist; the screens keep it with their list. */
    public AudioService.PlayerState playerState = AudioService.PlayerState.Stopped;
    public String title;
    public String description;
    public String author;
    public String image;
    public String category;
    public String album;
    public String source;
    public String origin;
    public String link;
    public String location;
    public String language;
    public String format;
    public String options;
    public String indexTrackType;
    public String commentTrackType;

    /**
     * Package-private: instances come from fromJson, the copy constructor and PlaylistExpander.
     */
    Playlist() {
    }

    /** A copy with its own track list. */
    Playlist(Playlist from) {
        id = from.id;
        name = from.name;
        type = from.type;
        repeatMode = from.repeatMode;
        shuffleMode = from.shuffleMode;
        folder = from.folder;
        currentIndex = from.currentIndex;
        currentPosition = from.currentPosition;
        // Only the list is new. Both playlists hold the same AudioItem objects, so shuffling one
        // does not reorder the other, but editing an item shows in both.
        tracks = new ArrayList<>(from.tracks);
        playerState = from.playerState;
        title = from.title;
        description = from.description;
        author = from.author;
        image = from.image;
        category = from.category;
        album = from.album;
        source = from.source;
        origin = from.origin;
        link = from.link;
        location = from.location;
        language = from.language;
        format = from.format;
        options = from.options;
        indexTrackType = from.indexTrackType;
        commentTrackType = from.commentTrackType;
    }

    /**
     * Whether a screen's tracks include a remote playlist, which has to be fetched: such a screen
     * has its playlist expanded by its playlist manager.
     */
    public static boolean isExpandable(Context context, int trackTypesRes, int filesRes) {
        // valueOf throws IllegalArgumentException for a type that is not a TrackType name.
        String[] types = context.getResources().getStringArray(trackTypesRes);
        String[] files = context.getResources().getStringArray(filesRes);
        for (int i = 0; i < files.length; i++) {
            if (AudioItem.TrackType.valueOf(types[i]) == AudioItem.TrackType.REMOTE_PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screens call this before they compare their playlist with the service's. Playlists share
     * no static state, so there is nothing to settle.
     */
    public static void verify() {
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        // false for -1 and for every index of an empty list.
        return index >= 0 && index < tracks.size();
    }

    /** The track at the index, or null when there is none. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /** The address of the track at the index, or null when there is none. */
    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.uri;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        // false while there is no current track, even when index is -1.
        return isValidIndex(index) && index == currentIndex;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            // isSameAs decides, not the address alone; the first match wins when a track appears
            // twice.
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null uri finds the first track
            // without one.
            if (TextUtils.equals(tracks.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track; after the last one only when all tracks repeat, and then in a new
     * order when they are shuffled. A track that ended stays current when one track repeats.
     * Returns whether there is a track to play next.
     */
    public boolean advance(AdvanceReason reason) {
        // The index stays as it is; false only when there is no valid current track.
        if (reason == AdvanceReason.END_OF_TRACK && repeatMode == RepeatMode.ONE_TRACK) {
            return isValidIndex(currentIndex);
        }
        // From -1 this moves to 0. With 3 tracks, index 2 moves on only under ALL_TRACKS, to 0;
        // otherwise it stays 2 and false is returned.
        if (currentIndex + 1 < tracks.size()) {
            currentIndex++;
        } else if (repeatMode == RepeatMode.ALL_TRACKS && !tracks.isEmpty()) {
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                // Reorders the shared list itself, so the screen and the service see the new
                // order.
                Collections.shuffle(tracks);
            }
            currentIndex = 0;
        } else {
            return false;
        }
        return true;
    }

    /** Moves to the previous track; before the first one only when all tracks repeat. */
    public void previous() {
        // At index 0 with no repeat the index stays 0; from -1 or 0 under ALL_TRACKS it goes to
        // the last track.
        if (currentIndex > 0) {
            currentIndex--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS && !tracks.isEmpty()) {
            currentIndex = tracks.size() - 1;
        }
    }

    /** Puts the tracks in a random order; the current track stays current. */
    public void shuffle() {
        AudioItem current = getCurrentItem();
        Collections.shuffle(tracks);
        if (current != null) {
            // List.indexOf finds the same object again, since shuffling only reorders; with no
            // current track the index is left as it was.
            currentIndex = tracks.indexOf(current);
        }
    }

    /** Whether the other playlist is this screen's playlist (in any version); it may be null. */
    public boolean isSamePlaylist(Playlist other) {
        // Compares id and name only, so two versions with different tracks still count as the same
        // playlist.
        return other != null && TextUtils.equals(id, other.id) && TextUtils.equals(name, other.name);
    }

    /** Whether the other playlist holds the same tracks in the same order. */
    public boolean hasSameTracks(Playlist other) {
        if (other == null || other.tracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            // Order matters: the same tracks in another order do not match.
            if (!tracks.get(i).isSameAs(other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Whether the other object is a playlist equal to this one in every field and track. */
    public boolean matches(Object other) {
        if (!(other instanceof Playlist)) {
            return false;
        }
        Playlist p = (Playlist) other;
        // playerState is not compared.
        return isSamePlaylist(p) && hasSameTracks(p) && type == p.type && repeatMode == p.repeatMode
                && shuffleMode == p.shuffleMode && currentIndex == p.currentIndex && currentPosition == p.currentPosition
                && TextUtils.equals(folder, p.folder) && TextUtils.equals(title, p.title)
                && TextUtils.equals(description, p.description) && TextUtils.equals(author, p.author)
                && TextUtils.equals(image, p.image) && TextUtils.equals(category, p.category)
                && TextUtils.equals(album, p.album) && TextUtils.equals(source, p.source)
                && TextUtils.equals(origin, p.origin) && TextUtils.equals(link, p.link)
                && TextUtils.equals(location, p.location) && TextUtils.equals(language, p.language)
                && TextUtils.equals(format, p.format) && TextUtils.equals(options, p.options)
                && TextUtils.equals(indexTrackType, p.indexTrackType)
                && TextUtils.equals(commentTrackType, p.commentTrackType);
    }

    /**
     * Writes a playlist to a private app file and reads it back. The file is text: a header line
     * with the time it was saved (milliseconds since the epoch), then the playlist as one JSON
     * object. Reading is cancelled by setting {@link #state} to CANCELLED.
     */
    public static class PlaylistLoader {

        public enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Volatile so a CANCELLED set on another thread is seen by load and read.
         */
        public volatile LoadState state = LoadState.PENDING;
        /** When the file was saved; set by load and write. */
        public long timestamp;

        private Playlist playlist;
        private String filename;

        public PlaylistLoader() {
        }

        /** A loader that writes the playlist. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        /**
         * Reads the file's header into {@link #timestamp}; {@link #read} reads the rest.
         *
         * @throws java.io.FileNotFoundException when there is no such file
         * @throws IOException when the file cannot be read or its header is damaged
         */
        public void load(Context context, String filename) throws IOException {
            // A loader cancelled beforehand reads nothing, and timestamp stays 0.
            if (isCancelled()) {
                return;
            }
            state = LoadState.RUNNING;
            this.filename = filename;
            try (BufferedReader in = open(context)) {
                // An empty file makes readLine return null, which parseLong rejects, so it counts
                // as a damaged header.
                timestamp = Long.parseLong(in.readLine());
            } catch (NumberFormatException e) {
                // Wrapped so callers see only IOException.
                throw failed(new IOException("Damaged header in " + filename, e));
            } catch (IOException e) {
                // A missing file, a FileNotFoundException, also marks the loader FAILED.
                throw failed(e);
            }
        }

        /** Reads the playlist from the file whose header {@link #load} read. */
        public Playlist read(Context context) throws IOException {
            // Must follow load, which sets the file name; the file is opened anew and its header
            // line skipped.
            StringBuilder body = new StringBuilder();
            try (BufferedReader in = open(context)) {
                in.readLine();
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    body.append(line).append('\n');
                }
                Playlist read = fromJson(new JSONObject(body.toString()));
                // A cancel during the read keeps CANCELLED, yet the playlist is still returned, so
                // callers check isCancelled.
                if (!isCancelled()) {
                    state = LoadState.DONE;
                }
                return read;
            } catch (JSONException e) {
                throw failed(new IOException("Damaged playlist in " + filename, e));
            } catch (IOException e) {
                throw failed(e);
            }
        }

        /** Writes the playlist given to the constructor to the file, replacing it. */
        public void write(Context context, String filename) throws IOException {
            state = LoadState.RUNNING;
            try {
                long now = System.currentTimeMillis();
                // Built before the file is opened, because openFileOutput truncates it: a
                // JSONException leaves the old file whole. The text is "<millis>\n{json}\n".
                String text = now + "\n" + toJson(playlist) + "\n";
                try (Writer out = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE),
                        StandardCharsets.UTF_8)) {
                    out.write(text);
                }
                // timestamp changes only after the text is written.
                timestamp = now;
                state = LoadState.DONE;
            } catch (JSONException e) {
                throw failed(new IOException(e));
            } catch (IOException e) {
                throw failed(e);
            }
        }

        private BufferedReader open(Context context) throws IOException {
            return new BufferedReader(new InputStreamReader(context.openFileInput(filename), StandardCharsets.UTF_8));
        }

        /**
         * Returns its argument so callers can write throw failed(e).
         */
        private IOException failed(IOException e) {
            state = LoadState.FAILED;
            return e;
        }

        private static JSONObject toJson(Playlist p) throws JSONException {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : p.tracks) {
                // JSONObject.put with a null value leaves the key out, and optString(key, null)
                // reads it back as null, so null fields round-trip.
                tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                        .put("description", item.description).put("artist", item.artist).put("album", item.album)
                        .put("year", item.year).put("type", name(item.type)));
            }
            // name() gives null for a null enum, so the key is left out and fromJson's has() check
            // restores null.
            return new JSONObject().put("id", p.id).put("name", p.name).put("type", name(p.type))
                    .put("repeatMode", name(p.repeatMode)).put("shuffleMode", name(p.shuffleMode))
                    .put("folder", p.folder).put("currentIndex", p.currentIndex)
                    .put("currentPosition", p.currentPosition).put("title", p.title)
                    .put("description", p.description).put("author", p.author).put("image", p.image)
                    .put("category", p.category).put("album", p.album).put("source", p.source)
                    .put("origin", p.origin).put("link", p.link).put("location", p.location)
                    .put("language", p.language).put("format", p.format).put("options", p.options)
                    .put("indexTrackType", p.indexTrackType).put("commentTrackType", p.commentTrackType)
                    .put("tracks", tracks);
        }

        private static Playlist fromJson(JSONObject json) throws JSONException {
            Playlist p = new Playlist();
            p.id = json.optString("id", null);
            p.name = json.optString("name", null);
            p.type = json.has("type") ? PlaylistType.valueOf(json.getString("type")) : null;
            p.repeatMode = json.has("repeatMode") ? RepeatMode.valueOf(json.getString("repeatMode")) : null;
            p.shuffleMode = json.has("shuffleMode") ? ShuffleMode.valueOf(json.getString("shuffleMode")) : null;
            p.folder = json.optString("folder", null);
            // currentIndex and currentPosition are always written, so getInt requires them; a file
            // without them fails as damaged.
            p.currentIndex = json.getInt("currentIndex");
            p.currentPosition = json.getInt("currentPosition");
            p.title = json.optString("title", null);
            p.description = json.optString("description", null);
            p.author = json.optString("author", null);
            p.image = json.optString("image", null);
            p.category = json.optString("category", null);
            p.album = json.optString("album", null);
            p.source = json.optString("source", null);
            p.origin = json.optString("origin", null);
            p.link = json.optString("link", null);
            p.location = json.optString("location", null);
            p.language = json.optString("language", null);
            p.format = json.optString("format", null);
            p.options = json.optString("options", null);
            p.indexTrackType = json.optString("indexTrackType", null);
            p.commentTrackType = json.optString("commentTrackType", null);
            // tracks is required too; a missing array fails as damaged.
            JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                AudioItem item = new AudioItem(track.optString("uri", null), track.optString("title", null),
                        track.optString("description", null),
                        track.has("type") ? AudioItem.TrackType.valueOf(track.getString("type")) : null);
                item.artist = track.optString("artist", null);
                item.album = track.optString("album", null);
                item.year = track.optString("year", null);
                p.tracks.add(item);
            }
            return p;
        }

        private static String name(Enum<?> value) {
            return value == null ? null : value.name();
        }
    }

    /**
     * Builds a playlist from a screen's track arrays: the playlist's fields are set on the
     * expander, the tracks added, and {@link #build} makes the playlist, fetching each remote
     * playlist among the tracks and putting its entries in its place. Cancelled with {@link #cancel}.
     */
    public static class PlaylistExpander extends Playlist {

        /**
         * build resolves these; tracks set directly on the expander come before them.
         */
        private final List<AudioItem> entries = new ArrayList<>();
        /**
         * Volatile, as build runs on a worker thread while other threads may read the state.
         */
        private volatile PlaylistLoader.LoadState state = PlaylistLoader.LoadState.PENDING;
        private volatile boolean cancelled;

        /** An expander for a screen; the screen sets the playlist's fields. */
        public PlaylistExpander(Context context) {
        }

        /**
         * With the other constructor, id and name stay null until the screen sets them.
         */
        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        /** Adds the tracks of the four parallel string-arrays; the track types are TrackType names. */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // The four arrays are parallel and files sets the count; an unknown type name throws
            // IllegalArgumentException.
            for (int i = 0; i < files.length; i++) {
                entries.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.valueOf(trackTypes[i])));
            }
            return this;
        }

        /** Adds the tracks of a screen's four string-array resources. */
        public PlaylistExpander fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes,
                                              int trackTypesRes) {
            Resources res = context.getResources();
            return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                    res.getStringArray(descriptionsRes), res.getStringArray(trackTypesRes));
        }

        /**
         * The playlist: this one's fields and tracks, then the added tracks, each remote playlist
         * replaced by its entries. Null when cancelled or when a remote playlist cannot be fetched.
         */
        public Playlist build() {
            if (isCancelled()) {
                return null;
            }
            state = PlaylistLoader.LoadState.RUNNING;
            // The copy takes the expander's fields and any tracks set on it directly; the added
            // entries follow.
            Playlist playlist = new Playlist(this);
            try {
                for (AudioItem entry : entries) {
                    if (entry.type == AudioItem.TrackType.REMOTE_PLAYLIST) {
                        // One remote playlist that cannot be fetched discards the whole build, not
                        // just its entries.
                        fetch(entry, playlist.tracks);
                    } else {
                        playlist.tracks.add(entry);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                state = PlaylistLoader.LoadState.FAILED;
                return null;
            }
            // DONE even after a cancel; the cancel shows only as the null return.
            state = PlaylistLoader.LoadState.DONE;
            return isCancelled() ? null : playlist;
        }

        /**
         * Adds the entries of an M3U playlist as live streams, titled by their #EXTINF line or else
         * by the playlist's entry. Stops early when cancelled.
         */
        private void fetch(AudioItem remote, List<AudioItem> tracks) throws IOException {
            URL url = new URL(remote.uri);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                String title = remote.title;
                // A cancel stops between lines; build then returns null.
                for (String line = in.readLine(); line != null && !isCancelled(); line = in.readLine()) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        // "#EXTINF:-1,My Station" sets the title "My Station" for the next entry
                        // only.
                        title = line.substring(line.indexOf(',') + 1);
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        tracks.add(new AudioItem(new URL(url, line).toString(), title, remote.description,
                                AudioItem.TrackType.LIVE_STREAM));
                        // Reset so an entry without its own #EXTINF falls back to the remote
                        // entry's title.
                        title = remote.title;
                    }
                }
            }
        }
    }
}
