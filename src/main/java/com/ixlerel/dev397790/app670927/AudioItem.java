package com.ixlerel.dev397790.app670927;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. Screens pass it on in bundles and intents, so it is Parcelable.
 */
public class AudioItem implements Parcelable {

    /** Where a track comes from; the names are the values of the screens' track_types arrays. */
    public enum TrackType {
        /** A stream that is played as it comes: it has no end and cannot be downloaded. */
        LIVE_STREAM,
        /** A file on a server, which can be downloaded. */
        REMOTE_FILE,
        /** A file bundled with the app, under the playlist's folder in the assets. */
        ASSET,
        /** A file on the device. */
        LOCAL_FILE,
        /** A playlist (M3U) on a server; expanding fetches it and puts its entries in its place. */
        REMOTE_PLAYLIST;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }
    }

    /** The address of the track: a URL, an asset name or a file path; also its cache key. */
    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;
    public TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** An item that is the same as no track of any playlist. */
    public static AudioItem empty() {
        return new AudioItem(null, null, null, null);
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** The path of an asset track in the assets, under the playlist's folder when it has one. */
    public String getAssetPath(String folder) {
        // Example: folder "music" and uri "a.mp3" give "music/a.mp3"; a null or empty folder gives
        // "a.mp3".
        return TextUtils.isEmpty(folder) ? uri : folder + "/" + uri;
    }

    /** Whether the track has a network address (a stream or a remote file). */
    public boolean isDownloadable() {
        // Assets, local files, remote playlists and items with a null type all give false.
        return type == TrackType.LIVE_STREAM || type == TrackType.REMOTE_FILE;
    }

    /**
     * Every field counts, type included, so two items with the same uri but different titles
     * differ. other must not be null.
     */
    public boolean isSameAs(AudioItem other) {
        return TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title)
                && TextUtils.equals(description, other.description) && TextUtils.equals(artist, other.artist)
                && TextUtils.equals(album, other.album) && TextUtils.equals(year, other.year) && type == other.type;
    }

    /** Like isSameAs, for items that may be null (two nulls are the same). */
    public static boolean isSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && b != null && a.isSameAs(b));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in createFromParcel. Changing one side alone
        // shifts every later field.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        // The type is written as its name, and null stays null, so an item with no type comes back
        // with none.
        out.writeString(type == null ? null : type.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // The first three reads fill uri, title and description in that order. The type is set
            // below.
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            String type = in.readString();
            // valueOf throws on a name that is not a TrackType constant, so a renamed constant
            // cannot be read from a parcel that holds the old name.
            item.type = type == null ? null : TrackType.valueOf(type);
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
