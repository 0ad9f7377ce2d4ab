/*
 * Drives the home song list through paging, search, offline use and server errors, against the
 * song server set up by Host.boot. Each test waits on the fragment's loading, noMoreSongs and
 * emptyContainer fields with Host.runUntil, since loads finish on later turns of the main looper.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solsario.pro.Host;
import com.solsario.pro.MainActivity;
import com.solsario.pro.R;
import com.solsario.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongListsTest {
    private MainActivity main;
    private SongByTabFragment home;
    private RecyclerView list;

    @Before
    public void start() {
        Host.boot();
        main = Host.main();
        home = (SongByTabFragment) main.getSupportFragmentManager().findFragmentByTag("Home");
        list = home.getView().findViewById(R.id.rv_latest);
    }

    private void waitIdle() {
        // Advances the looper until no load is in flight, so a step starts from a settled list.
        Host.runUntil(() -> !home.loading);
    }

    private void refresh() throws ReflectiveOperationException {
        Host.refresh(home.getView().findViewById(R.id.swipe_container));
    }

    private void assertMessage(int message) {
        // Passes only once the empty layout is visible and shows the given string, so a message
        // left from an earlier state does not count.
        Host.runUntil(() -> home.emptyContainer.getVisibility() == View.VISIBLE && ((TextView) home.emptyContainer
                .findViewById(R.id.tv_empty_msg)).getText().toString().equals(main.getString(message)));
    }

    private MenuItem searchItem() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search_home);
    }

    private SearchView search() {
        searchItem().expandActionView();
        return (SearchView) searchItem().getActionView();
    }

    @Test
    public void pagesLoadOnScrollUntilAnEmptyPage() {
        waitIdle();
        while (!home.noMoreSongs) {
            int before = home.songs.size();
            list.scrollToPosition(before - 1);
            // Waits for either more songs or the end flag, so the last, empty page ends the loop
            // instead of timing out.
            Host.runUntil(() -> !home.loading && (home.songs.size() > before || home.noMoreSongs));
        }
        // The list ends after 24 songs and page 4; scrolling to the end again must not ask for
        // another page.
        assertEquals(24, home.songs.size());
        assertEquals(4, home.songQuery.getPage());
        list.scrollToPosition(0);
        list.scrollToPosition(23);
        Host.runUntil(() -> !home.loading);
        assertEquals(4, home.songQuery.getPage());
    }

    @Test
    public void aListEndReachedOfflineLoadsItsNextPageAndSearchesOnceOnline() {
        waitIdle();
        Host.online(false);
        list.scrollToPosition(home.songs.size() - 1);
        // Offline, reaching the end records the no-connection message instead of loading.
        Host.runUntil(() -> home.errorMessage.equals(main.getString(R.string.err_internet_not_conn)));
        Host.online(true);
        Host.text(list, 0, R.id.tv_songlist_name);
        list.scrollToPosition(home.songs.size() - 1);
        // Back online, reaching the end loads the rest, 24 songs in all.
        Host.runUntil(() -> home.songs.size() == 24);
        Host.text(list, 23, R.id.tv_songlist_name);
        waitIdle();
        search().setQuery("quiet moon", true);
        Host.runUntil(() -> home.songs.size() == 1);
    }

    @Test
    public void searchSendsTheKeywordWithItsSpacesAndClosingItReloadsTheSortOrder() {
        waitIdle();
        // The keyword keeps its space, and the single match is Quiet Moon.
        search().setQuery("quiet moon", true);
        Host.runUntil(() -> home.songs.size() == 1);
        waitIdle();
        assertEquals("Quiet Moon", home.songs.get(0).getTitle());
        searchItem().collapseActionView();
        // Collapsing the search reloads the normal order, whose first song is Golden Rain.
        Host.runUntil(() -> home.songs.size() >= 10);
        assertEquals("Golden Rain", home.songs.get(0).getTitle());
    }

    @Test
    public void errorsShowTheirLayoutAndRetryLoadsTheSamePageAgain() throws ReflectiveOperationException {
        waitIdle();
        // A path the server does not serve makes the load fail with the server error, while the
        // page stays at 1.
        AppConfig.baseUrl = Host.server.baseUrl + "/missing";
        refresh();
        assertMessage(R.string.err_server);
        assertEquals(1, home.songQuery.getPage());
        AppConfig.baseUrl = Host.server.baseUrl;
        home.emptyContainer.findViewById(R.id.btn_empty_try).performClick();
        // Retrying with the real address shows rows again, starting from the first song.
        Host.rows(list);
        assertEquals("Golden Rain", Host.text(list, 0, R.id.tv_songlist_name));

        Host.online(false);
        refresh();
        assertMessage(R.string.err_internet_not_conn);
        Host.online(true);
        home.emptyContainer.findViewById(R.id.btn_empty_try).performClick();
        Host.rows(list);
        waitIdle();

        search().setQuery("no such song", true);
        // A search with no match shows the no-songs message and marks the list as ended.
        assertMessage(R.string.err_no_songs_found);
        assertTrue(home.noMoreSongs);
    }
}
