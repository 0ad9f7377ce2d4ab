/*
 * Shows songs read from the local PlaylistManager database in a RecyclerView, lets the search box
 * filter them through the adapter, and starts PlayerService playback when one is clicked.
 * onCreateView builds the views and adapter and calls loadSongs, which posts a LoadRecentTask.
 * That task clears the list on the main thread, reads and copies rows in the background, then
 * appends them and updates the empty view; a swipe refresh repeats this. A click goes through
 * SongHelper into playSong, which copies the adapter's songs into the shared AppConfig playlist.
 * listName, sourceType and readSongs are protected hooks that choose the playlist key, the adapter
 * source and the rows read.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solsario.pro.PlayerService;
import com.solsario.pro.R;
import com.solsario.utils.AppConfig;
import com.solsario.utils.EventBusHolder;
import com.solsario.utils.PlaylistManager;
import com.solsario.utils.SongHelper;

import app.adapter.SongByAdapter;
import app.core.listener.ItemClickListener;
import app.core.model.EqualizerEvent;
import app.core.model.Song;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentSongsFragment extends Fragment {
    private String tabName = "recent";

    private RecyclerView songList;


    private FrameLayout emptyContainer;

    private ProgressBar progressBar;
    /**
     * Set in onCreateView; LoadRecentTask checks it before touching any view.
     */
    private Context context;
    private SongByAdapter songAdapter;
    private ArrayList<Song> songs;
    private SongHelper songPlayer;


    private SwipeRefreshLayout swipeRefresh;
    private PlaylistManager songDb;

    /**
     * Stored in onCreateOptionsMenu so queryListener can ask whether the search is open.
     */
    private SearchView searchView;


        /* The click listener for RecyclerView in the adapter */

    private final ItemClickListener songClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {


            // The position goes to SongHelper, which in onCreateView was given a lambda that calls
            // playSong.
            songPlayer.onSongClick(position,"online");


        }
    };

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering is skipped while the search view is iconified (closed); returning true
            // marks the query text change as handled.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getSongFilter().filter(s);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to SearchView's default handling; filtering already
            // follows each text change.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // clear menu
        menu.clear();


        // The menu is cleared first so items put there before this fragment do not stay beside the
        // search item.
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchViewItem = menu.findItem(R.id.menu_search_home);
        // The action view collapses back to an icon, which is the iconified state queryListener
        // checks before filtering.
        searchViewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView =
                (SearchView) menu.findItem(R.id.menu_search_home).getActionView();

        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recent_songs, container, false);

        // Without this the fragment's onCreateOptionsMenu is not called and no search item
        // appears.
        setHasOptionsMenu(true);

        context = getActivity();
        songDb = new PlaylistManager(getActivity());
        songPlayer = new SongHelper(context, (pos, type) ->
                playSong(pos, type));
        songs = new ArrayList<Song>();
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        songList = (RecyclerView) rootView.findViewById(R.id.rv_recent);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The swipe spinner stops at once; the progress bar shown by LoadRecentTask marks the
        // reload instead.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
            loadSongs();

        });


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(mLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        // The layout key is built from listName, for example layout_tab_recent for this list.
        songAdapter = new SongByAdapter(context, songClickListener, sourceType(),"layout_tab_" + listName());
        songList.setAdapter(songAdapter);

        // The first load starts only after the adapter exists, because LoadRecentTask clears and
        // then fills it.
        loadSongs();
        return rootView;
    }


    // handle click Song to play
    private void playSong(int songIndex, String type) {
        // The key names the local list, so every song list built here shares one playlist identity.
        tabName = "songByTab-" + listName();
        AppConfig.playFromList = true;
        // The shared playlist is rebuilt when another list owns it, or when it is not this list
        // as it stands, for example after the list reloads under the same key or loses a song
        // removed from a playlist. It holds the adapter's unfiltered songs, which the clicked
        // index refers to.
        if(!AppConfig.playlistKey.equals( tabName) || !AppConfig.playlist.equals(songAdapter.getAllSongs())) {
            AppConfig.playlist.clear();
            AppConfig.playlist.addAll(songAdapter.getAllSongs());
            AppConfig.playlistKey = tabName;
            AppConfig.isAutoPlay = true;
        }
        AppConfig.playPosition = songIndex;
        // play in background
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        context.startService(intent);

    }

    // The local list this screen shows; the favourite and playlist screens name theirs
    protected String listName() {
        return "recent";
    }

    /**
     * Source type handed to the adapter; it can be overridden like listName and readSongs.
     */
    protected String sourceType() {
        return "online";
    }

    /**
     * Runs on LoadRecentTask's background thread; this list reads the recent songs, capped at
     * AppConfig.recentLimit.
     */
    protected ArrayList<Song> readSongs(PlaylistManager db) {
        return db.getRecentSongs(true, AppConfig.recentLimit);
    }

    // Load songs from database
    private void loadSongs() {
        // A Handler made on the calling thread, the main thread here, starts the task after a 1 ms
        // delay, so it begins after the current callback has finished.
        Handler handler = new Handler();
        handler.postDelayed(() -> new LoadRecentTask().execute(new String[0]), 1L);
    }

    /*
      *  Check if current song is favourite
      */
    private Boolean isFavourite(String id) {
        if (songDb.isFavourite(id)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * return a copy of input list
     *
     */
    private List<Song> copySongs(List<Song> songList) {
        // Builds new Song objects whose favourite flag is looked up in songDb with one query per
        // song; null or empty input gives an empty list.
        List<Song> result = new ArrayList<>();
        // mapping array by copying data
        if (songList != null && songList.size() > 0)
        {
            for (Song song : songList) {
                // copy each field into a new item
                Song song_item = new Song();
                song_item.setId(song.getId());
                song_item.setTitle(song.getTitle());
                song_item.setUrl(song.getUrl());
                song_item.setArtist(song.getArtist());
                song_item.setImage(song.getImage());
                song_item.setCategory(song.getCategory());
                song_item.setDescription(song.getDescription());
                song_item.setDuration(song.getDuration());
                song_item.setViews(song.getViews());
                song_item.setDownloads(song.getDownloads());
                song_item.setRating(song.getRating());
                song_item.setSize(song.getSize());
                song_item.setArtistImage(song.getArtistImage());
                song_item.setAlbumId(song.getAlbumId());
                song_item.setAlbumName(song.getAlbumName());
                song_item.setAlbumImage(song.getAlbumImage());
                song_item.setFavourite(isFavourite(song.getId()));

                result.add(song_item);
            }
        }

        return result;
    }




    // update empty view
    private void updateEmptyView() {
        // Called after each load: with songs the list shows, otherwise the no-data layout replaces
        // the container's contents.
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old children are removed so repeated calls never stack several empty layouts.
            emptyContainer.removeAllViews();

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            View empty_view = inflater.inflate(R.layout.layout_err_nodata, null);
            // The retry button of the no-data layout is hidden here; reloading is done by swiping.
            empty_view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(empty_view);
        }
        // The progress bar shown in onPreExecute is hidden in both cases.
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onStop() {
        // Paired with the register in onStart, so equalizer events reach the fragment only between
        // onStart and onStop.
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerEvent equilizerEvent) {
        // A sticky event posted while the fragment was stopped is delivered when onStart registers
        // and redraws the rows; removing it keeps later registrations from receiving it again.
        songAdapter.notifyDataSetChanged();
        EventBusHolder.getBus().removeStickyEvent(equilizerEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHolder.getBus().register(this);
    }

    // async fetch songs in database
    private final class LoadRecentTask extends AsyncTask<String, String, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private List<Song> loadedSongs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the read, so the old rows are gone while the progress
            // bar shows.
            progressBar.setVisibility(View.VISIBLE);
            // clear all items
            if (songs != null)
                songs.clear();
            if (songAdapter != null)
                songAdapter.clear();

        }
        @Override
        protected String doInBackground(String... args) {
            // readSongs is the overridable query; it and the favourite lookups inside copySongs
            // both run off the main thread.
            ArrayList<Song> dbSongs = readSongs(songDb);
            // copy the items
            // kept for onPostExecute, which appends them to the shared list on the main thread
            loadedSongs = copySongs(dbSongs);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // context is set in onCreateView; when it is null the copied songs are dropped.
            if (context != null) {
                songs.addAll(loadedSongs);
                // The adapter gets the whole songs list, emptied in onPreExecute, so each load
                // shows only the rows just read.
                songAdapter.addSongs(songs);
                updateEmptyView();
            }
            super.onPostExecute(result);
        }
    }
}
