/*
 * Checks the locally stored lists (recent, favourites and my playlist) through the navigation
 * drawer of a booted MainActivity. Songs reach these lists by tapping rows of the home list or
 * adding them through a row's menu; the home list's first three rows are Golden Rain, Open Moon
 * and Quiet Moon. The tap helper compares each shown row with the song that actually plays.
 */
package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solsario.utils.AppConfig;
import com.solsario.utils.PlaylistManager;

import app.core.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalListsTest {
    private MainActivity main;
    private RecyclerView home;

    @Before
    public void start() {
        Host.boot();
        main = Host.main();
        home = main.findViewById(R.id.rv_latest);
    }

    private void select(int item) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(item));
        // Runs the fragment transaction now, so the chosen screen's view exists when the method
        // returns.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private View screen(int item) {
        select(item);
        // Each screen's fragment is tagged with its menu item's title.
        String tag = main.navigationView.getMenu().findItem(item).getTitle().toString();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private RecyclerView open(int item) {
        // Every local list screen here uses the rv_recent id for its list.
        return Host.rows(screen(item).findViewById(R.id.rv_recent));
    }

    private void search(String text) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_home);
        // Submit is false, so the list must filter as the text changes.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
    }

    private RecyclerView playlistOf(int songs) {
        // Adds home rows 0 to n-1 through each row's menu; the playlist then shows them newest
        // first, so three rows give Quiet Moon, Open Moon, Golden Rain.
        for (int row = 0; row < songs; row++) {
            Host.rowMenu(home, row);
            Host.choose(main.getString(R.string.add_to_playlist));
        }
        return open(R.id.nav_myplaylist);
    }

    private void remove(RecyclerView list, int row) {
        Host.rowMenu(list, row);
        Host.choose(main.getString(R.string.remove));
    }

    private String tap(RecyclerView list, int row) {
        Host.text(list, row, R.id.tv_songlist_name);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Passes the play intents started by the tap to PlayerService, so playPosition is set
        // before it is read.
        Host.services();
        return AppConfig.playlist.get(AppConfig.playPosition).getTitle();
    }

    @Test
    public void recentSongsShowNewestFirstLimitedFilteredAndRefreshed() throws ReflectiveOperationException {
        for (int row = 0; row < 3; row++) {
            tap(home, row);
        }
        RecyclerView recent = open(R.id.nav_recent);
        assertEquals("Quiet Moon", Host.text(recent, 0, R.id.tv_songlist_name));
        // Home rows 0, 1 and 2 were tapped in that order, so the last one, Quiet Moon, comes first
        // and Golden Rain third.
        assertEquals("Golden Rain", Host.text(recent, 2, R.id.tv_songlist_name));

        search("open");
        Host.runUntil(() -> recent.getAdapter().getItemCount() == 1);
        search("");
        Host.runUntil(() -> recent.getAdapter().getItemCount() == 3);

        AppConfig.recentLimit = 2;
        // The list's grandparent is its swipe-refresh layout; refreshing rereads the list with the
        // new limit of 2.
        Host.refresh((View) recent.getParent().getParent());
        Host.runUntil(() -> recent.getAdapter().getItemCount() == 2);
        AppConfig.recentLimit = 20;
    }

    @Test
    public void aTapAfterRecentReloadsPlaysTheTappedSong() {
        for (int row = 0; row < 3; row++) {
            tap(home, row);
        }
        RecyclerView recent = open(R.id.nav_recent);
        tap(recent, 2);
        select(R.id.nav_home);
        RecyclerView reloaded = open(R.id.nav_recent);
        // After a song is played from the recent list and the screen is rebuilt, tapping row 1
        // must play the title that row shows.
        assertEquals(Host.text(reloaded, 1, R.id.tv_songlist_name), tap(reloaded, 1));
    }

    @Test
    public void aTapAfterARemovalOrInASearchPlaysTheTappedSongAndTheRemovedOneStaysOut() {
        RecyclerView playlist = playlistOf(3);
        // The playlist rows are Quiet Moon, Open Moon and Golden Rain, so row 1 plays Open Moon.
        assertEquals("Open Moon", tap(playlist, 1));
        remove(playlist, 0);
        // With Quiet Moon removed, row 1 is Golden Rain, and a play queue of two songs shows the
        // removed one is not queued.
        assertEquals("Golden Rain", tap(playlist, 1));
        assertEquals("Open Moon", tap(playlist, 0));
        assertEquals(2, AppConfig.playlist.size());

        search("moon");
        // Only Open Moon matches "moon" now, since Quiet Moon was removed.
        Host.runUntil(() -> playlist.getAdapter().getItemCount() == 1);
        assertEquals("Open Moon", tap(playlist, 0));
        search("");
        Host.runUntil(() -> playlist.getAdapter().getItemCount() > 1);
        assertEquals(2, playlist.getAdapter().getItemCount());
    }

    @Test
    public void favouritesShowAndAreKeyedBySongId() {
        Song song = new Song();
        song.setId("7");
        song.setTitle("Warm Light");
        song.setViews("1");
        song.setDownloads("1");
        song.setSize("1");
        PlaylistManager playlists = new PlaylistManager(main);
        playlists.addFavourite(song);
        Song copy = new Song();
        copy.setId("7");
        copy.setTitle("Warm Light");
        copy.setViews("1");
        copy.setDownloads("1");
        copy.setSize("1");
        // A second Song with the same id must not create a second favourite.
        playlists.addFavourite(copy);
        assertEquals(1, playlists.getFavourites().size());
        assertTrue(playlists.isFavourite("7"));
        assertEquals("Warm Light", Host.text(open(R.id.nav_favourite), 0, R.id.tv_songlist_name));
    }

    @Test
    public void aSongRemovedFromMyPlaylistStaysRemoved() {
        RecyclerView playlist = playlistOf(2);
        assertEquals(2, playlist.getAdapter().getItemCount());
        assertEquals("Open Moon", Host.text(playlist, 0, R.id.tv_songlist_name));
        // A removal from this screen must reach storage, as the reloaded list below shows.
        remove(playlist, 0);
        assertEquals(1, playlist.getAdapter().getItemCount());

        select(R.id.nav_home);
        RecyclerView reloaded = open(R.id.nav_myplaylist);
        assertEquals(1, reloaded.getAdapter().getItemCount());
        assertEquals("Golden Rain", Host.text(reloaded, 0, R.id.tv_songlist_name));

        remove(reloaded, 0);
        select(R.id.nav_home);
        View empty = screen(R.id.nav_myplaylist).findViewById(R.id.fl_empty);
        // Removing the last song leaves the screen's empty layout showing the no-songs message.
        Host.runUntil(() -> empty.isShown() && empty.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(main.getString(R.string.err_no_songs_found),
                ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());
    }
}
