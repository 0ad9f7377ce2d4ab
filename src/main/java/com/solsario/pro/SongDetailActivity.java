/*
 * Lists the songs of the category, artist or album passed under "item", a page at a time. onCreate
 * fills the collapsing header, sets up scroll paging and calls retryLoad, which posts loadSongs.
 * Each SongsLoadTask result appends copies of the songs and moves songSource to the next page. The
 * scroll listener adds a null loading row and sets loadingMore before asking again, and loading
 * and noMoreData stop overlapping or needless requests. A tapped song goes through SongHelper to
 * playSongAt, which fills the shared AppConfig playlist and starts PlayerService.
 */
package com.solsario.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.solsario.utils.AppConfig;
import com.solsario.utils.EndlessScrollListener;
import com.solsario.utils.EventBusHolder;
import com.solsario.utils.PlaylistManager;
import com.solsario.utils.SongHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import app.adapter.SongListAdapter;
import app.core.asynctask.SongsLoadTask;
import app.core.listener.ItemClickListener;
import app.core.listener.SongsLoadCallback;
import app.core.model.EqualizerEvent;
import app.core.model.Song;
import app.core.model.SongDetailParams;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongDetailActivity extends BaseActivity {
    private RecyclerView songRecyclerView;
    private TextView songCountText;
    private SongListAdapter songAdapter;
    private SongDetailParams songSource;
    private Context context;
    private FrameLayout emptyContainer;
    private ProgressBar progressBar;
    private List<Song> songs;
    /**
     * loading is true while a request is in flight; noMoreData is set once a page comes back
     * empty; loadingMore marks requests made by scrolling, which add a null row at the end of
     * songs.
     */
    private Boolean noMoreData = false, loading = false, loadingMore = false;
    /**
     * Picks the empty-view layout in updateEmptyState; it starts empty, which gives the default
     * no-data layout.
     */
    private String errorMessage = "";
    private SongHelper playbackHelper;
    private ImageView collapseImage;
    private ImageView collapseImage2;
    private EndlessScrollListener scrollPaging;

    /**
     * Requests the page held in songSource. Offline, it sets the no-connection message and shows
     * the empty view without starting a task; a later page's loading row is taken off, so the
     * next scroll asks again.
     */
    private void loadSongs() {
        if (playbackHelper.isNetworkAvailable()) {
            SongsLoadTask loadTask = new SongsLoadTask(new SongsLoadCallback() {
                @Override
                public void onStart() {
                    // Drop the loading placeholder row before the next page arrives
                    if (loadingMore) {
                        // After the removal, songs.size() is the index of the removed row: with 20
                        // songs plus the null row, index 20 goes and position 20 is notified.
                        songs.remove(songs.size() - 1);
                        songRecyclerView.post(() -> songAdapter.notifyItemRemoved(songs.size()));
                    }
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songRecyclerView.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String result, ArrayList<Song> loadedSongs) {
                    if (context != null) {
                        // "1" is the success code. Any other result shows the server error, in
                        // the empty view when no songs are listed.
                        if (result.equals("1")) {
                            // An empty page means the list is complete, so noMoreData stops
                            // onLoadMore from asking again.
                            if (loadedSongs.size() == 0) {
                                noMoreData = true;
                                updateEmptyState();
                            } else {
                                songs.addAll(copySongs(loadedSongs));
                                // The page advances only when songs arrive, so a retry after an
                                // error asks for the same page.
                                songSource.setPage(songSource.getPage() + 1);
                                showSongs();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Clearing loading lets the next scroll to the end start another request.
                        loading = false;
                    }
                }
            }, songSource);
            loadTask.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            if (loadingMore) {
                songs.remove(songs.size() - 1);
                songRecyclerView.post(() -> songAdapter.notifyItemRemoved(songs.size()));
                scrollPaging.resetState();
            }
            loading = false;
            updateEmptyState();
        }
    }

    /**
     * True when the song id is one of the favourites.
     */
    private Boolean isFavourite(String id) {
        // A new PlaylistManager is built for each call, so copySongs makes one per song.
        if (new PlaylistManager(this).isFavourite(id)) {
            return true;
        }
        return false;
    }

    /**
     * Gives a key such as "songByTab-detail-ALBUM", from the type's enum name; playSongAt compares
     * it with the key of the shared playlist.
     */
    private String getPlaylistKey() {
        String source = "";
        if (songSource != null) {
            source = songSource.getType().name();
        }
        return "songByTab-detail-" + source;
    }

    /**
     * Builds new Song objects from the loaded ones, recomputing the favourite flag for each. Null
     * or empty input gives an empty list.
     */
    private List<Song> copySongs(List<Song> songs) {
        List<Song> result = new ArrayList<>();
        if (songs != null && songs.size() > 0) {
            for (Song s: songs) {
                Song song = new Song();
                song.setId(s.getId());
                song.setTitle(s.getTitle());
                song.setUrl(s.getUrl());
                song.setArtist(s.getArtist());
                song.setArtistImage(s.getArtistImage());
                song.setCategory(s.getCategory());
                song.setDuration(s.getDuration());
                song.setViews(s.getViews());
                song.setDownloads(s.getDownloads());
                song.setSize(s.getSize());
                song.setAlbumId(s.getAlbumId());
                song.setAlbumName(s.getAlbumName());
                song.setAlbumImage(s.getAlbumImage());
                // The favourite flag is read again from the favourites, not taken from the loaded
                // song.
                song.setFavourite(isFavourite(s.getId()));
                result.add(song);
            }
        }
        return result;
    }

    private void filterSongs(String query) {
        // The list is filtered here on the titles, spaces and all.
        if (songAdapter != null) {
            songAdapter.getSongFilter().filter(query);
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            filterSongs(newText);
            return true;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            filterSongs(query);
            // Returning false leaves the submit to the SearchView's own handling after the filter
            // is applied.
            return false;
        }
    };

    private void showSongs() {
        // The first page sets up a new adapter over songs; scroll loads only redraw the adapter
        // that is already there.
        if (!loadingMore) {
            songAdapter = new SongListAdapter(context, playHandler, songs, "online", "layout_page_default");
            songRecyclerView.setAdapter(songAdapter);
            updateEmptyState();
        } else {
            songRecyclerView.post(() -> songAdapter.notifyDataSetChanged());
        }
    }

    private void retryLoad() {
        // The params are read from the "item" extra again before the request, both at start and
        // from the retry button.
        songSource = (SongDetailParams) getIntent().getSerializableExtra("item");
        Handler handler = new Handler();
        handler.post(() -> loadSongs());
    }

    private void setupScrollPaging() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        songRecyclerView.setLayoutManager(layoutManager);
        songRecyclerView.setItemAnimator(new DefaultItemAnimator());
        songRecyclerView.setHasFixedSize(true);
        songRecyclerView.addOnScrollListener(scrollPaging = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount){
                // Both checks stop a second request while one is in flight or after the last page.
                if (!noMoreData && !loading) {
                    loading = true;
                    Handler handler = new Handler();
                    handler.post(() -> {
                        loadingMore = true;
                        // The null entry is the loading row; loadSongs takes it off again in
                        // onStart, or at once when offline.
                        songs.add(null);
                        songRecyclerView.post(() -> songAdapter.notifyItemInserted(songs.size()));
                        loadSongs();
                    });
                }
            }
        });
    }

    /**
     * A tap hands the position to SongHelper, which calls back into playSongAt through the
     * listener given in onCreate.
     */
    private final ItemClickListener playHandler = (position) ->
            playbackHelper.onSongClick(position, "online");

    private void playSongAt(int targetPosition, String type) {
        String playlistKey = getPlaylistKey();
        AppConfig.playFromList = true;
        // The shared playlist is replaced only when it belongs to another list, or when it lacks
        // some of these songs, for example after more pages have loaded; otherwise only the
        // position changes.
        if (!AppConfig.playlistKey.equals(playlistKey) ||
                !AppConfig.playlist.containsAll(songs)) {
            AppConfig.playlist.clear();
            AppConfig.playlist.addAll(songs);
            AppConfig.playlistKey = playlistKey;
            AppConfig.isAutoPlay = true;
        }
        // PlayerService is started with ACTION_PLAY to play the song at playPosition of the shared
        // playlist.
        AppConfig.playPosition = targetPosition;
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        startService(intent);
    }

    public void updateEmptyState() {
        if (songs.size() > 0) {
            songRecyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songRecyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old views are removed so repeated calls don't stack error layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            int resource = R.layout.layout_err_nodata;
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);
            // The message picks the layout: no-connection and server errors get their own layouts,
            // and any other message uses the no-data layout.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                layout = inflater.inflate(resource, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                resource = R.layout.layout_err_internet;
                layout = inflater.inflate(resource, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                resource = R.layout.layout_err_server;
                layout = inflater.inflate(resource, null);
            }
            ((TextView) layout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Try again reloads the list from the first params through retryLoad.
            layout.findViewById(R.id.btn_empty_try).setOnClickListener((clickedView) -> retryLoad());
            emptyContainer.addView(layout);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the layers in order: first an expanded player panel, then an open dialog,
        // and only then the activity.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        songs = new ArrayList<>();
        FrameLayout contentView = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_detail, contentView);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        songSource = (SongDetailParams)
                getIntent().getSerializableExtra("item");
        playbackHelper = new SongHelper(context, (pos, type) ->
                playSongAt(pos, type));
        playbackHelper.setupWindow(getWindow());
        toolbar.setVisibility(View.GONE);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_playlist));
        // The up arrow in this toolbar reaches onOptionsItemSelected as android.R.id.home and acts
        // as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyContainer = (FrameLayout) findViewById(R.id.fl_empty);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        songRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        collapseImage = (ImageView) findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = (ImageView) findViewById(R.id.iv_collapse_playlist2);
        songCountText = (TextView) findViewById(R.id.tv_playlist_no_song);
        Picasso.get().load(songSource.getImageUrl())
                .error(R.drawable.placeholder_artist)
                .into(collapseImage);
        Picasso.get().load(songSource.getImageUrl())
                .error(R.drawable.placeholder_artist)
                .into(collapseImage2);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.mainappbar);
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) appBarLayout
                .findViewById(R.id.collapsing_play);
        collapsingToolbar.setTitle(songSource.getName());
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, i) -> {
            // The offset runs from 0 to minus the scroll range, so with a range of 300 an offset
            // of -150 gives alpha 0.5, and full collapse gives 0.
            songCountText.setAlpha(1.0f - Math.abs((float) i / appBarLayout1.getTotalScrollRange()));
            collapseImage.setAlpha(1.0f - Math.abs((float) i / appBarLayout1.getTotalScrollRange()));
            collapseImage2.setAlpha(1.0f - Math.abs((float) i / appBarLayout1.getTotalScrollRange()));
        });
        // The count is kept as a string; "0" hides the label, and any other value is shown with
        // the word for songs.
        if (songSource.getSongCount().equals("0")) {
            songCountText.setVisibility(View.GONE);
        } else {
            songCountText.setText(songSource.getSongCount() + " " + getString(R.string.songs));
        }
        setupScrollPaging();
        retryLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search_home)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The sticky event redraws the list, then is removed so it isn't delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerEvent event) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        EventBusHolder.getBus().removeStickyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
