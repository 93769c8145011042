package com.ixlerel.dev397790.app670927;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * The base of the audio player screens that are only a playlist: it shows the screen's playlist,
 * which the screen's playlist manager loads from the screen's file or, when there is none,
 * expands from the screen's four track arrays (and saves); a tapped row plays through
 * AudioService; a row's menu offers its track info. Track info shows the progress dialog (3) while
 * the track is looked up, then the info dialog (2), through the screen's four helpers: a live
 * stream's status page goes to its download listener, which hands it to showTrackInfo; a file's
 * tags go to its track-info callback; the fallback shows the track with what it has itself (the
 * stream's page failed, or the asset cannot be opened); the error toast tells that the file could
 * not be read, or that no track was asked for.
 * A screen gives its resources, calls its manager by the manager's names and creates its helpers.
 */
public abstract class AudioActivity extends AndromoActivity
        implements PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    private static final String EXTRA_PREFIX = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.";
    /**
     * This group id marks the track-info item, so onContextItemSelected can tell it from other
     * context items.
     */
    private static final int MENU_GROUP_TRACK_INFO = 6;
    /**
     * Ids of the managed dialogs opened with showDialog; they only need to differ.
     */
    static final int DIALOG_TRACK_INFO_ID = 2;
    static final int DIALOG_PROGRESS_ID = 3;

    // What the info dialog shows, as showTrackInfo and the screen's helpers fill it.
    boolean showingTrackInfo;
    /**
     * The info dialog's view is scrolled here each time it is prepared. showTrackInfo resets it to
     * 0.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem pendingTrackInfoItem;
    /**
     * The running lookup, kept so that the progress dialog's cancel and onDestroy can cancel it.
     */
    AsyncTask<?, ?, ?> trackInfoTask;
    /** A stream whose status page could not be read; it is not asked for again. */
    String lastBadHtml;

    private final int titleId;
    private final int filesId;
    private final int titlesId;
    private final int descriptionsId;
    private final int typesId;
    /**
     * Runnables posted here run on the UI thread after onPrepareDialog has returned and the
     * progress dialog is up.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Playlist playlist;
    private PlaylistAdapter adapter;
    private AudioService audioService;
    private View trackInfoView;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // NOT_LOADED means there is no playlist file, so the playlist is built from the
            // screen's arrays instead.
            if ((getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                expandPlaylist();
            } else if (AudioService.BROADCAST_STATE_CHANGED.equals(action)) {
                // the player sets the state on the playlist the rows show
                adapter.notifyDataSetChanged();
            } else {
                // LOADED and EXPANDED both refresh the rows from the manager's playlist.
                playlist = getManagerPlaylist();
                adapter.setPlaylist(playlist);
            }
        }
    };

    private final ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioService = (AudioService) ((CacheBinder<?>) service).serviceRef.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that taps are ignored while the service is gone.
            audioService = null;
        }
    };

    /**
     * The title's resource id and the four track arrays, in the order the expand request passes
     * them on.
     */
    protected AudioActivity(int titleId, int filesId, int titlesId, int descriptionsId, int typesId) {
        this.titleId = titleId;
        this.filesId = filesId;
        this.titlesId = titlesId;
        this.descriptionsId = descriptionsId;
        this.typesId = typesId;
    }

    /** The screen's playlist manager's intent that loads the playlist from the file. */
    abstract Intent createLoadIntent(String filename);

    /** The start of the names of the manager's actions and broadcasts. */
    abstract String getActionPrefix();

    /** The playlist the manager loaded or expanded last. */
    abstract Playlist getManagerPlaylist();

    /** Hands the manager the playlist to expand into. */
    abstract void setManagerPlaylist(Playlist playlist);

    abstract DownloadManager.DownloadListener createDownloadListener(AudioItem item);

    abstract TrackInfoCallback createTrackInfoCallback(AudioItem item);

    abstract Runnable createFallback(AudioItem item);

    abstract Runnable createErrorToast();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleId);
        adapter = new PlaylistAdapter(this, this, this, null, R.layout.audio_list_row_audioplayer_1588929526_7cd10ae26e);
        adapter.cacheItems = false;
        RecyclerView list = findViewById(R.id.recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        // The receiver is registered before the load is started, so the load's broadcast cannot
        // arrive first.
        IntentFilter filter = new IntentFilter(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addAction(AudioService.BROADCAST_STATE_CHANGED);
        // An intent's categories must all be in the filter, so broadcasts sent with the default
        // category still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // BIND_AUTO_CREATE creates the service if needed. audioService stays null until
        // onServiceConnected.
        bindService(new Intent(this, AudioService.class), audioServiceConnection, Context.BIND_AUTO_CREATE);
        // The load runs in the manager; its result comes back as a broadcast.
        startService(createLoadIntent(getPlaylistFile()));
    }

    @Override
    public void onDestroy() {
        // A lookup still running is cancelled so it never reports to a destroyed screen.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(audioServiceConnection);
        super.onDestroy();
    }

    private String getPlaylistFile() {
        // For example, a screen class named AudioPlayerActivity reads
        // AudioPlayerActivity_playlist.json.
        return getClass().getSimpleName() + "_playlist.json";
    }

    /** Has the manager build the playlist from the screen's tracks, then save it to the screen's file. */
    private void expandPlaylist() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // The name and id tie the expanded playlist to this screen class.
        expander.name = getClass().getSimpleName() + "/playlist_0";
        expander.type = Playlist.PlaylistType.AUTOMATIC;
        expander.id = getClass().getName();
        // The manager gets the new playlist before the expand request, which fills it and then
        // saves it to the screen's file.
        setManagerPlaylist(expander.build());
        startService(createLoadIntent(getPlaylistFile())
                .setAction(getActionPrefix() + "action.EXPAND")
                .putExtra(EXTRA_PREFIX + "FILES_RES_ID", filesId)
                .putExtra(EXTRA_PREFIX + "TITLES_RES_ID", titlesId)
                .putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", descriptionsId)
                .putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", typesId)
                .putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true));
    }

    /** Plays the row's track: the player is handed this playlist and starts at the row. */
    @Override
    public void onTrackClick(int position) {
        // Taps are ignored before the service is bound, before a playlist has arrived, or outside
        // the playlist.
        if (audioService == null || playlist == null || !playlist.isValidIndex(position)) {
            return;
        }
        audioService.setPlaylist(playlist);
        audioService.startIndex = 0;
        audioService.setRestoreState(false);
        startService(new Intent(audioService.getPlayAction(), null, this, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, position));
    }

    @Override
    public void onCreateTrackMenu(ContextMenu menu, int position) {
        // getItem may give null for a row that is gone; then no menu item is added.
        AudioItem item = adapter.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // The row's position is used as the item id, and onContextItemSelected reads it back.
            menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() != MENU_GROUP_TRACK_INFO) {
            return super.onContextItemSelected(item);
        }
        // the progress dialog's preparation looks the track up
        pendingTrackInfoItem = adapter.getItem(item.getItemId());
        showDialog(DIALOG_PROGRESS_ID);
        return true;
    }

    /** The status page of a live stream, from the screen's download listener; empty(): none. */
    void showTrackInfo(AudioItem item, DownloadResult result) {
        // The result is compared by identity, so only the empty() object leads to the fallback.
        if (result == DownloadResult.empty()) {
            createFallback(item).run();
            return;
        }
        // The progress dialog is removed rather than dismissed, so the next show builds it anew.
        removeDialog(DIALOG_PROGRESS_ID);
        // The lookup has ended; clearing the task keeps a later cancel from reaching it.
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        String song = result.getSongTitle();
        // For example, title "Radio" and song "Tune" give "Radio\n\nTune". An empty song leaves
        // the title as it is.
        trackInfoTitle = song.isEmpty() ? item.title : item.title + "\n\n" + song;
        // A stream has no tags, so these fields are emptied and their rows are hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // An online value of 0 reads as offline; any other value reads as online.
        trackInfoShoutcast = TextUtils.join("\n", new String[]{
                getString(result.online == 0 ? R.string.metadata_status_offline : R.string.metadata_status_online),
                getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners),
                getString(R.string.metadata_peak_listeners, result.peakListeners),
                getString(R.string.metadata_max_listeners, result.maxListeners),
                getString(R.string.metadata_bitrate, result.bitrate)});
        trackInfoDescription = item.description;
        trackInfoScrollY = 0;
        showingTrackInfo = true;
        showDialog(DIALOG_TRACK_INFO_ID);
    }

    /**
     * Looks the pending track up. What ends the progress dialog while it is being shown is posted,
     * so that it runs after the dialog is up.
     */
    private void lookUpTrackInfo(AudioItem item) {
        // There is no pending item (for example, the row was gone), so the error toast is posted.
        if (item == null) {
            handler.post(createErrorToast());
        } else if (item.type.isLiveStream()) {
            // A stream whose status page failed before goes straight to the fallback, without
            // another download.
            if (item.uri.equals(lastBadHtml)) {
                handler.post(createFallback(item));
                return;
            }
            DownloadManager task = new DownloadManager(createDownloadListener(item));
            // The task is stored before execute so that a cancel can reach it at once.
            trackInfoTask = task;
            task.execute(item.uri);
        } else {
            TrackTagsTask task = new TrackTagsTask(createTrackInfoCallback(item), createErrorToast());
            try {
                // openFd throws IOException for a missing asset, or for one stored compressed.
                // Other tracks are passed by uri.
                task.execute(item.isAsset() ? getAssets().openFd(item.getAssetPath(playlist.folder)) : item.uri);
                // The task is stored only after execute, so a failed openFd leaves no task to
                // cancel.
                trackInfoTask = task;
            } catch (IOException e) {
                handler.post(createFallback(item));
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_PROGRESS_ID) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Back cancels the lookup and forgets the item. removeDialog drops the dialog, so the
            // next show builds a fresh one.
            progress.setOnCancelListener(dialog -> {
                if (trackInfoTask != null) {
                    trackInfoTask.cancel(true);
                    trackInfoTask = null;
                }
                pendingTrackInfoItem = null;
                removeDialog(DIALOG_PROGRESS_ID);
            });
            return progress;
        }
        if (id == DIALOG_TRACK_INFO_ID) {
            // The view is kept so that onPrepareDialog can fill it on every show.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> showingTrackInfo = false)
                    .setOnCancelListener(dialog -> showingTrackInfo = false)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_PROGRESS_ID) {
            // Every show of the progress dialog starts a lookup of the pending item.
            lookUpTrackInfo(pendingTrackInfoItem);
        } else if (id == DIALOG_TRACK_INFO_ID) {
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                    TextUtils.isEmpty(trackInfoTitle) ? getString(R.string.track_has_no_title) : trackInfoTitle);
            // Each row holds a heading, a line and a text view; index 2 is the text.
            int[][] rows = {
                    {R.id.artist_heading, R.id.artist_line, R.id.artist_text},
                    {R.id.album_heading, R.id.album_line, R.id.album_text},
                    {R.id.year_heading, R.id.year_line, R.id.year_text},
                    {R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text},
                    {R.id.description_heading, R.id.description_line, R.id.description_text}};
            // The values are in the same order as rows.
            String[] values = {trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription};
            for (int i = 0; i < rows.length; i++) {
                // a field with nothing in it is left out, with its heading and line
                for (int viewId : rows[i]) {
                    trackInfoView.findViewById(viewId).setVisibility(TextUtils.isEmpty(values[i]) ? View.GONE : View.VISIBLE);
                }
                ((TextView) trackInfoView.findViewById(rows[i][2])).setText(values[i]);
            }
            trackInfoView.scrollTo(0, trackInfoScrollY);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up is offered only under the material style, with an action bar, and when the launcher
        // lists this screen.
        return new ActivityHelper().isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // This is the same array the launcher lists its screens from.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
}
