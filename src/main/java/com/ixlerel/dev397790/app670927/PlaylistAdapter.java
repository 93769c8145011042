package com.ixlerel.dev397790.app670927;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of a screen's playlist, in the screen's row layout: each shows its track's title and
 * description, a mark for the current track in the player's state, and one for a downloaded file.
 * A tap goes to the screen; a long press opens the row's menu, which the screen fills, followed
 * by the row's playback items and the offline-cache items for a downloadable track. Every item's
 * id is the row's position.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    /**
     * Receives the row's adapter position at tap time, which is RecyclerView.NO_POSITION (-1)
     * while the row is being removed.
     */
    public interface TrackClickListener {
        void onTrackClick(int position);
    }

    /**
     * Called before the adapter adds its own items, so the screen's items come first in the menu.
     */
    public interface TrackMenuListener {
        void onCreateTrackMenu(ContextMenu menu, int position);
    }

    /** The playback and cache items' groups, which the screens handle in onContextItemSelected. */
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY_NEXT = 14;
    private static final int GROUP_PLAY_PREV = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_PLAY_FROM_START = 18;
    private static final int GROUP_DELETE_DOWNLOAD = 19;

    private final Context context;
    private final TrackClickListener clickListener;
    private final TrackMenuListener menuListener;
    private final int rowLayout;
    private Playlist playlist;
    /** Whether a row's menu offers the playback and offline-cache items; off for the screens that handle neither. */
    boolean cacheItems = true;

    public PlaylistAdapter(Context context, TrackClickListener clickListener, TrackMenuListener menuListener,
                           Playlist playlist, int rowLayout) {
        this.context = context;
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * Rebinds every row; a null playlist shows an empty list.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    /** The track of the row, or null when there is none. */
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public int getItemCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        AudioItem item = getItem(position);
        // A track without a title shows its uri instead.
        holder.title.setText(TextUtils.isEmpty(item.title) ? item.uri : item.title);
        holder.description.setText(item.description);
        // GONE so that an empty description takes no room in the row.
        holder.description.setVisibility(TextUtils.isEmpty(item.description) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the mark's space in every row, so the rows line up
        // whether or not they hold the current track.
        holder.state.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        // Every row gets the state's colour, though only the current row's mark is shown.
        holder.state.setColorFilter(context.getResources().getColor(stateColor(playlist.playerState), null));
        holder.downloaded.setVisibility(isDownloaded(item) ? View.VISIBLE : View.GONE);
        // The listeners read the position when the event happens, not when the row was bound, so a
        // row that has moved since binding reports where it stands now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onTrackClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int row = holder.getAdapterPosition();
                menuListener.onCreateTrackMenu(menu, row);
                addPlaybackItems(menu, row);
                addCacheItems(menu, row);
            }
        });
    }

    /**
     * Stopped, and any state not listed, use the stopped colour.
     */
    private static int stateColor(AudioService.PlayerState state) {
        switch (state) {
            case Playing:
                return R.color.audio_state_playing;
            case Paused:
                return R.color.audio_state_paused;
            case Preparing:
                return R.color.audio_state_preparing;
            default:
                return R.color.audio_state_stopped;
        }
    }

    private static boolean isDownloaded(AudioItem item) {
        AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
        // When the cache is not available or the track has no uri, the track counts as not
        // downloaded.
        return cache != null && item.uri != null && cache.isCached(item.uri);
    }

    /** Pause and stop for the track the player holds, play for any other row. */
    private void addPlaybackItems(ContextMenu menu, int row) {
        if (!cacheItems || getItem(row) == null) {
            return;
        }
        AudioService.PlayerState state = playlist.playerState;
        // A track counts as held only while the player is not stopped and currentIndex is inside
        // the playlist; otherwise every row gets a plain play item.
        boolean current = state != AudioService.PlayerState.Stopped && playlist.isValidIndex(playlist.currentIndex);
        if (current && playlist.isCurrentIndex(row)) {
            // Only a playing track gets Pause; a paused or preparing one gets only Stop.
            if (state == AudioService.PlayerState.Playing) {
                menu.add(GROUP_PAUSE, row, Menu.NONE, R.string.audio_context_menu_pause);
            }
            menu.add(GROUP_STOP, row, Menu.NONE, R.string.audio_context_menu_stop);
        } else {
            // With currentIndex 3, row 1 gets PLAY_PREV and row 5 gets PLAY_NEXT; with no held
            // track, every row gets PLAY_NEXT.
            menu.add(current && row < playlist.currentIndex ? GROUP_PLAY_PREV : GROUP_PLAY_NEXT, row, Menu.NONE,
                    R.string.audio_context_menu_play);
        }
    }

    /** Download, cancel or delete, as the cache stands, and play from the start, for a file with an address. */
    private void addCacheItems(ContextMenu menu, int row) {
        AudioItem item = getItem(row);
        // Live streams get no cache items, not even play from the start.
        if (!cacheItems || item == null || !item.isDownloadable() || item.type.isLiveStream()) {
            return;
        }
        AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
        CacheItem.CacheStatus status = cache == null ? CacheItem.CacheStatus.NONE : cache.getStatus(item.uri);
        // A downloaded file offers delete whatever its queue status says.
        if (isDownloaded(item)) {
            menu.add(GROUP_DELETE_DOWNLOAD, row, Menu.NONE, R.string.audio_context_menu_delete_download);
        } else if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
            menu.add(GROUP_CANCEL_DOWNLOAD, row, Menu.NONE, R.string.audio_context_menu_cancel_download);
        } else {
            menu.add(GROUP_DOWNLOAD_AND_PLAY, row, Menu.NONE, R.string.audio_context_menu_download_and_play);
            menu.add(GROUP_DOWNLOAD, row, Menu.NONE, R.string.audio_context_menu_download);
        }
        menu.add(GROUP_PLAY_FROM_START, row, Menu.NONE, R.string.audio_context_menu_play_from_start);
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final ImageView state;
        final ImageView downloaded;

        RowHolder(View row) {
            super(row);
            title = row.findViewById(R.id.audio_row_title);
            description = row.findViewById(R.id.audio_row_description);
            state = row.findViewById(R.id.audio_row_state);
            downloaded = row.findViewById(R.id.audio_row_downloaded);
        }
    }
}
