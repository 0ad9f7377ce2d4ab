package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private View screen(int item) {
        select(item);
        String tag = main.navigationView.getMenu().findItem(item).getTitle().toString();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private RecyclerView open(int item) {
        return Host.rows(screen(item).findViewById(R.id.rv_recent));
    }

    @Test
    public void recentSongsShowNewestFirstLimitedFilteredAndRefreshed() throws ReflectiveOperationException {
        for (int row = 0; row < 3; row++) {
            Host.text(home, row, R.id.tv_songlist_name);
            home.findViewHolderForAdapterPosition(row).itemView.performClick();
            Host.services();
        }
        RecyclerView recent = open(R.id.nav_recent);
        assertEquals("Quiet Moon", Host.text(recent, 0, R.id.tv_songlist_name));
        assertEquals("Golden Rain", Host.text(recent, 2, R.id.tv_songlist_name));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_home).expandActionView();
        ((SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_home)
                .getActionView()).setQuery("open", false);
        Host.runUntil(() -> recent.getAdapter().getItemCount() == 1);

        AppConfig.recentLimit = 2;
        Host.refresh((View) recent.getParent().getParent());
        Host.runUntil(() -> recent.getAdapter().getItemCount() == 2);
        AppConfig.recentLimit = 20;
    }

    @Test
    public void aTapAfterRecentReloadsPlaysTheTappedSong() {
        for (int row = 0; row < 3; row++) {
            Host.text(home, row, R.id.tv_songlist_name);
            home.findViewHolderForAdapterPosition(row).itemView.performClick();
            Host.services();
        }
        RecyclerView recent = open(R.id.nav_recent);
        Host.text(recent, 2, R.id.tv_songlist_name);
        recent.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.services();
        select(R.id.nav_home);
        RecyclerView reloaded = open(R.id.nav_recent);
        String title = Host.text(reloaded, 1, R.id.tv_songlist_name);
        reloaded.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(title, AppConfig.songList.get(AppConfig.sessionCount).getTitle());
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
        playlists.addFavourite(copy);
        assertEquals(1, playlists.getFavourites().size());
        assertTrue(playlists.isFavourite("7"));
        assertEquals("Warm Light", Host.text(open(R.id.nav_favourite), 0, R.id.tv_songlist_name));
    }

    @Test
    public void aSongRemovedFromMyPlaylistStaysRemoved() {
        for (int row = 0; row < 2; row++) {
            Host.rowMenu(home, row);
            Host.choose(main.getString(R.string.add_to_playlist));
        }
        RecyclerView playlist = open(R.id.nav_myplaylist);
        assertEquals(2, playlist.getAdapter().getItemCount());
        assertEquals("Open Moon", Host.text(playlist, 0, R.id.tv_songlist_name));
        Host.rowMenu(playlist, 0);
        Host.choose(main.getString(R.string.remove));
        assertEquals(1, playlist.getAdapter().getItemCount());

        select(R.id.nav_home);
        RecyclerView reloaded = open(R.id.nav_myplaylist);
        assertEquals(1, reloaded.getAdapter().getItemCount());
        assertEquals("Golden Rain", Host.text(reloaded, 0, R.id.tv_songlist_name));

        Host.rowMenu(reloaded, 0);
        Host.choose(main.getString(R.string.remove));
        select(R.id.nav_home);
        View empty = screen(R.id.nav_myplaylist).findViewById(R.id.fl_empty);
        Host.runUntil(() -> empty.isShown() && empty.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(main.getString(R.string.err_no_songs_found),
                ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());
    }
}
