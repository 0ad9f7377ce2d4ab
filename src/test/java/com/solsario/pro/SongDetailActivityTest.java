/*
 * Opens SongDetailActivity with a SongDetailParams "item" extra and checks paging, header text,
 * search filtering, tap to play, the server error layout with its retry button, and loading more
 * at the list end offline and then online. The tests change the static AppConfig.pageSize and
 * AppConfig.baseUrl, and the @After method resets the page size.
 */
package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.solsario.utils.AppConfig;

import app.core.model.MediaType;
import app.core.model.SongDetailParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongDetailActivityTest {

    /**
     * AppConfig fields are static, so a lowered page size would otherwise carry into later tests.
     */
    @After
    public void pageSize() {
        AppConfig.pageSize = 10;
    }

    @Test
    public void showsTheCategorysSongsPagedFiltersThemAndPlaysATap() {
        Host.boot();
        // With 3 songs a page, the 8 category songs span several pages; the condition below keeps
        // scrolling to the last row until the page read from params reaches 4 and all 8 rows are
        // loaded.
        AppConfig.pageSize = 3;
        SongDetailParams params = new SongDetailParams();
        params.setType(MediaType.CATEGORY);
        params.setId("1");
        params.setName("Pop");
        params.setSongCount("8");
        SongDetailActivity detail = Robolectric.buildActivity(SongDetailActivity.class,
                new Intent().putExtra("item", params)).setup().get();
        RecyclerView list = Host.rows(detail.findViewById(R.id.recycler_view));
        Host.runUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return params.getPage() == 4 && list.getAdapter().getItemCount() == 8;
        });
        assertEquals("Little Light", Host.text(list, 0, R.id.tv_songlist_name));
        // The header shows the category name as its title and the song count followed by "songs".
        assertEquals("Pop", ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsing_play)).getTitle());
        assertEquals("8 songs", ((TextView) detail.findViewById(R.id.tv_playlist_no_song)).getText().toString());

        ((Toolbar) detail.findViewById(R.id.toolbar_playlist)).getMenu().findItem(R.id.menu_search_home).expandActionView();
        SearchView search = (SearchView) ((Toolbar) detail.findViewById(R.id.toolbar_playlist)).getMenu()
                .findItem(R.id.menu_search_home).getActionView();
        // The lower-case query "open moon" must leave the single row titled Open Moon, so matching
        // ignores case.
        search.setQuery("open moon", true);
        Host.runUntil(() -> list.getAdapter().getItemCount() == 1);
        Host.text(list, 0, R.id.tv_songlist_name);
        // Tapping the filtered row queues all 8 category songs, not just the match, sets the
        // position to the tapped song, and records the source list in playlistKey.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent play = shadowOf(detail).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals(8, AppConfig.playlist.size());
        assertEquals("Open Moon", AppConfig.playlist.get(AppConfig.playPosition).getTitle());
        assertEquals("songByTab-detail-CATEGORY", AppConfig.playlistKey);
    }

    @Test
    public void aServerErrorShowsItsLayoutAndAListEndReachedOfflineLoadsOnceOnline() {
        Host.boot();
        // A base URL on a missing path makes the request fail, which must show the empty layout
        // with the server error message.
        AppConfig.baseUrl = Host.server.baseUrl + "/missing";
        SongDetailActivity detail = Robolectric.buildActivity(SongDetailActivity.class,
                new Intent().putExtra("item", new SongDetailParams())).setup().get();
        View empty = detail.findViewById(R.id.fl_empty);
        Host.runUntil(() -> empty.isShown() && empty.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(detail.getString(R.string.err_server),
                ((TextView) empty.findViewById(R.id.tv_empty_msg)).getText().toString());

        // The URL is restored before retry, so the first page of 20 loads.
        AppConfig.baseUrl = Host.server.baseUrl;
        empty.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView list = Host.rows(detail.findViewById(R.id.recycler_view));
        Host.runUntil(() -> list.getAdapter().getItemCount() == 20);
        // While offline, binding the last row and idling the main looper must leave the count at
        // 20; back online, scrolling to the end again loads 4 more.
        Host.online(false);
        Host.text(list, 19, R.id.tv_songlist_name);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getAdapter().getItemCount());
        Host.online(true);
        Host.text(list, 0, R.id.tv_songlist_name);
        list.scrollToPosition(19);
        Host.runUntil(() -> list.getAdapter().getItemCount() == 24);
    }
}
