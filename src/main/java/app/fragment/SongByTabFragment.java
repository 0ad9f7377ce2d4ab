/*
 * Pages songs from the server into a RecyclerView for one tab, chosen by the sort and layout_tab
 * arguments from newInstance or by the search box. applySearchFilter resets songQuery to page 1
 * with either the search keyword or the sort argument, clears songs and calls fetchSongs.
 * fetchSongs posts a SongsLoadTask whose ListLoadCallback appends copies, advances the page and
 * calls showSongs or updateEmptyView. EndlessScrollListener requests later pages, while the
 * loading and noMoreSongs flags, shared with that callback, block duplicate and pointless
 * requests. Clicks go through SongHelper to playSong, which fills the AppConfig playlist and
 * starts PlayerService, and adapter download callbacks count toward a rewarded video ad.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.solsario.pro.PlayerService;
import com.solsario.pro.R;
import com.solsario.utils.AppConfig;
import com.solsario.utils.EndlessScrollListener;
import com.solsario.utils.EventBusHolder;
import com.solsario.utils.PlaylistManager;
import com.solsario.utils.RewardManager;
import com.solsario.utils.SongHelper;

import app.adapter.SongListAdapter;
import app.core.asynctask.SongsLoadTask;
import app.core.listener.DownloadCallback;
import app.core.listener.ItemClickListener;
import app.core.model.EqualizerEvent;
import app.core.model.MediaType;
import app.core.model.SongDetailParams;
import app.core.model.Song;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByTabFragment extends Fragment {

    private final String tag = SongByTabFragment.class.getSimpleName();

    /**
     * Package-private, like context, progressBar, songs and emptyContainer, because
     * ListLoadCallback reads and writes them.
     */
    RecyclerView songList;
    private String currentTabKey;

    private SongListAdapter songAdapter;


    Context context;

    ProgressBar progressBar;

    private SwipeRefreshLayout swipeRefresh;
    ArrayList<Song> songs;
    FrameLayout emptyContainer;
    private SongHelper songPlayer;
    private RewardManager rewardManager;
    /**
     * Fetched from MobileAds and reloaded by its listener after a close, a failed load or leaving
     * the app.
     */
    private RewardedVideoAd rewardedAd;
    /**
     * Kept so fetchSongs can reset its paging state when no network is available.
     */
    private EndlessScrollListener scrollPaging;

    // hold the song paging criteria
    // to fetch on server
    final SongDetailParams songQuery = new SongDetailParams();

    private PlaylistManager songDb;

    // error message
    String errorMessage = "";

    // no more pages to load
    Boolean noMoreSongs = false;

    // prevent flag for loading the same song multiple time
    Boolean loading = false;

    // set when the next page is appended to the existing list
    private Boolean loadingMore = false;



    // Searched Text
    private String searchText = "";
    // Layout Tab
    private String layoutTab = "";

    // Instantiate the RecyclerView.LayoutManager class in the fragment class
    private void setupRecyclerView() {
        // SafeLayoutManager keeps index errors raised during layout from crashing the list.
        RecyclerView.LayoutManager mLayoutManager = new SafeLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        songList.setLayoutManager(mLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());

        songList.setHasFixedSize(true);
        songList.addOnScrollListener(scrollPaging = new EndlessScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                //  do not load more when all songs is loaded already
                if (!noMoreSongs) {
                    // prevent load if a request is already running
                    if (!loading) {
                        // Set before fetching so further scroll events cannot start a second
                        // request; ListLoadCallback or the no-network branch clears it. The page
                        // and count passed in are ignored, because songQuery tracks its own page.
                        loading = true;
                        // Makes showSongs refresh the existing adapter instead of replacing it.
                        loadingMore = true;
                        fetchSongs();
                    }
                }

            }
        });

        // layoutTab is read here, so setupRecyclerView must run before the first showSongs builds
        // the adapter.
        if (getArguments() != null)
            layoutTab = getArguments().getString("layout_tab");
    }


    public SongByTabFragment() {
        // Required empty public constructor
    }

    // Load Rewarded Ad
    private void loadRewardedAd() {
        // An ad that has already loaded is kept; otherwise the instance for this context is
        // fetched and a load begins.
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedAd.loadAd(AppConfig.videoAdUnitId,
                    new AdRequest.Builder().build());

            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Reloaded after each close so another ad can be shown later.
                    rewardedAd.loadAd(AppConfig.videoAdUnitId,
                            new AdRequest.Builder().build());
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    rewardedAd.loadAd(AppConfig.videoAdUnitId,
                            new AdRequest.Builder().build());
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // The reward is granted through RewardManager only when a video completes.
                    rewardManager.grantReward();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    rewardedAd.loadAd(AppConfig.videoAdUnitId,
                            new AdRequest.Builder().build());
                }
            });
        }
    }

    private void fetchSongs() {
        // Without a network connection no task starts, the empty view shows the connection
        // error, and the next scroll or search may fetch again.
        if (songPlayer.isNetworkAvailable())
        {
            // The task starts on a later pass of the main loop, not inside the current callback.
            Handler handler = new Handler();
            handler.post(() ->
                    new SongsLoadTask(new ListLoadCallback(this), songQuery).execute(new String[0])
            );
        }
        else
        {
            // show empty description
            errorMessage = getString(R.string.err_internet_not_conn);
            // Cleared here because no ListLoadCallback will run to clear it; resetState lets the
            // scroll listener ask again.
            loading = false;
            scrollPaging.resetState();
            updateEmptyView();
        }

    }


    /**
     * Both arguments are read later: sort by applySearchFilter, layout_tab by setupRecyclerView
     * and getLayoutTab.
     */
    public static SongByTabFragment newInstance(String sort_type, String layout_tab) {
        SongByTabFragment fragment = new SongByTabFragment();
        Bundle a_Bundle = new Bundle();
        a_Bundle.putString("sort", sort_type);
        a_Bundle.putString("layout_tab", layout_tab);
        fragment.setArguments(a_Bundle);
        return fragment;
    }


    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Spaces become %20 before the text is used as the keyword, for example love song
            // becomes love%20song. Empty text, or text typed while a load runs, starts no fetch;
            // closing the search item restores the sort list.
            searchText = s.replace(" ", "%20");
            if (!searchText.equals("") && !loading) {
                applySearchFilter();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Submit repeats the change handling; returning true marks it handled, so SearchView
            // does nothing more.
            searchText = s.replace(" ", "%20");
            if (!searchText.equals("") && !loading) {
                applySearchFilter();
            }
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // clear menu
        menu.clear();


        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchViewItem = menu.findItem(R.id.menu_search_home);
        searchViewItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchViewItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Log.d(tag, "close search");
                // Collapsing clears the keyword and reloads the sort list even while a load runs,
                // because applySearchFilter does not check loading.
                searchText = "";
                applySearchFilter();
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.d(tag, "open search");
                return true; // Return true to expand action view
            }
        });


        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search_home).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /*
     * Apply Search filter
     * Join search or sort menu with paging
     */
    private void applySearchFilter() {
        // A single space, stored as %20, counts as no search. Example: typing lo gives
        // SEARCH_MUSIC with keyword lo on page 1; clearing the search with a sort argument set
        // gives SORT with that argument as keyword. Without a sort argument, the type and keyword
        // stay as they were.
        if (!searchText.equals("") && !searchText.equals("%20"))
        {
            songQuery.setType(MediaType.SEARCH_MUSIC);
            songQuery.setPage(1);
            songQuery.setKeyword(searchText);
        }
        else
        {
            // Sort case
            if (getArguments().getString("sort")!= null) {
                String sort_type = getArguments().getString("sort");
                songQuery.setType(MediaType.SORT);
                songQuery.setKeyword(sort_type);
            }
        }
        // reset and reload all pages
        // reset page
        songQuery.setPage(1);
        // clear items
        if (songs.size() > 0)
            songs.clear();
        // reset state; the first page is loading now, so input waits for it
        noMoreSongs = false;
        loading = true;
        // With loadingMore false, showSongs builds a fresh adapter for the first page instead of
        // notifying the old one.
        loadingMore = false;

        fetchSongs();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_song_by, container, false);

        setHasOptionsMenu(true);

        context = getActivity();
        // Created before downloadCallback can run, since that callback reads the reward status.
        rewardManager = new RewardManager(context);

        songDb = new PlaylistManager(context);

        // init ads
        MobileAds.initialize(context, initializationStatus -> {
        });
        // Requested right after initialization so an ad may already be loaded when
        // downloadCallback asks for one.
        loadRewardedAd();

        // SongHelper receives a lambda that calls playSong; fetchSongs also asks it whether a
        // network is available.
        songPlayer = new SongHelper(context, (pos, type) ->
                playSong(pos, type));
        songs = new ArrayList<Song>();


        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        songList = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
            // A pull refresh reloads from page 1 with the current search or sort.
            applySearchFilter();
        });

        // Must come before applySearchFilter: fetchSongs may call scrollPaging.resetState, and
        // layoutTab must be set before the adapter is built.
        setupRecyclerView();
        // Start load data
        applySearchFilter();

        return rootView;
    }

    //#region Action
     /* The click listener for RecyclerView in the adapter */
    private final ItemClickListener songClickListener = (position) -> {
        // The type passed is online for every tab.
        songPlayer.onSongClick(position,"online");
    };

    /*
     * Reward AD
     * counts adapter callbacks and shows a rewarded ad at the configured interval
     *
     */
    private DownloadCallback downloadCallback = () -> {
        if (AppConfig.showVideoAd) {
            // The counter lives in AppConfig, so counts carry across screens. Example: with an
            // interval of 3, the third, sixth and ninth callbacks try to show an ad, and only
            // while the reward status equals the no-reward status.
            AppConfig.rewardAdCounter++;
            if (AppConfig.rewardAdCounter % AppConfig.rewardAdInterval ==0 || AppConfig.rewardAdCounter == 0) {
                if (rewardManager.getRewardStatus().equals(AppConfig.getNoRewardStatus())) {
                    showRewardedAd();
                }
            }
        }

    };
    // handle click Song to play
    private void playSong(int songIndex, String type) {
        // The key is built from the layout_tab argument; RecentSongsFragment uses the same
        // songByTab- prefix with its list name.
        currentTabKey = getTabKey();
        AppConfig.playFromList = true;
        // The playlist is rebuilt when another list owns it or when any loaded song is missing
        // from it, as judged by Song's equals. For example, after page 2 is appended the new songs
        // are absent, so the playlist is refilled. A playlist holding all these songs plus others
        // is kept.
        if(!AppConfig.playlistKey.equals( currentTabKey ) || !AppConfig.playlist.containsAll(songs)) {
            AppConfig.playlist.clear();
            AppConfig.playlist.addAll(songs);
            AppConfig.playlistKey = currentTabKey;
            AppConfig.isAutoPlay = true;
        }
        AppConfig.playPosition = songIndex;
        // play in background
        Intent intent = new Intent(context, PlayerService.class);
        // Position and list reach the service only through AppConfig, as the intent carries just
        // the action.
        intent.setAction("action.ACTION_PLAY");
        context.startService(intent);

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
    * Key identifying this tab's song list as the current playlist
    *
    */
    private String getTabKey()
    {
        return "songByTab-" + getLayoutTab();
    }

    /*
     * return a copy of input list
     *
     */
    final List<Song> copySongs(List<Song> songList) {
        // Called by ListLoadCallback for each non-empty page; each copy gets its favourite flag
        // from songDb with one query per song.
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


    /*
    * return Layout Tab
     */

    private String getLayoutTab() {
        // Empty when no arguments were set; a Bundle without the layout_tab key returns null here.
        return  (getArguments()!= null) ? getArguments().getString("layout_tab"): "";
    }
    // Show songs in the recycler view
    // create the adapter on first load, otherwise refresh it
    final void showSongs() {
        // loadingMore is false for the first page after applySearchFilter and true for pages added
        // by scrolling; it stays true until the next applySearchFilter.
        if (!loadingMore) {
            // The adapter is built over the songs list and layoutTab, and the download callback is
            // attached for reward ads.
            songAdapter = new SongListAdapter(context, songClickListener, songs,"online", layoutTab);
            songList.setAdapter(songAdapter);
            songAdapter.setCallback(downloadCallback);
            updateEmptyView();
        }
        else {
            try {
                // Later pages were already appended to songs by ListLoadCallback; a failure to
                // notify is only logged.
                songAdapter.notifyDataSetChanged();
            }
            catch (Exception ex) {
                Log.d(tag, "try to notifyItemRemoved" + ex.getMessage());
            }
        }

    }


    // update empty view
    final void updateEmptyView() {
        // With songs the list shows; otherwise the container is refilled with a layout chosen by
        // errorMessage.
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

            // inflate empty layout
            View empty_view = null;
            // Each error has its own layout (no songs, no connection or server error), and the
            // message text is written into it.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                empty_view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                empty_view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                empty_view = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView error_message = (TextView) empty_view.findViewById(R.id.tv_empty_msg);
            error_message.setText(errorMessage);

            View btn_try = empty_view.findViewById(R.id.btn_empty_try);
            // Retry fetches the same page, because a page only advances after a non-empty success.
            btn_try.setOnClickListener((v) -> {
                fetchSongs();
            });

            emptyContainer.addView(empty_view);
        }
    }

    private void showRewardedAd() {
        // If no ad has loaded yet, nothing is shown, though the counter has already advanced.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();

        }
    }
    //#endregion


    //#region Event Bus
    @Override
    public void onStop() {
        // Paired with the register in onStart, so equalizer events arrive only while the fragment
        // is started.
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerEvent equilizerEvent) {
        try {
            // songAdapter stays null until the first page is shown, so a sticky event delivered at
            // onStart may find no adapter; the exception is caught and the event is still removed.
            songAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        EventBusHolder.getBus().removeStickyEvent(equilizerEvent);

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHolder.getBus().register(this);


    }
    //#endregion

    /**
     * LayoutManager that swallows the IndexOutOfBoundsException RecyclerView may throw
     * when the data source changes during layout.
     */
    private final class SafeLayoutManager extends LinearLayoutManager{

        public SafeLayoutManager(Context context, int orientation, boolean userExistingLayout) {
            super(context, orientation, userExistingLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // Only IndexOutOfBoundsException is caught and logged; any other exception from
                // layout still propagates.
                super.onLayoutChildren(recycler, state);
            }
            catch (IndexOutOfBoundsException ex) {
                Log.e("TAG", "meet a IndexOutOfBoundsException in RecyclerView");
            }
        }
    }
}
