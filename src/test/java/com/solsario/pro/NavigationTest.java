/*
 * Drives MainActivity's drawer, grid screens, back handling and exit dialog under Robolectric,
 * then checks which fragment is visible and what the action bar title reads after each step. Each
 * test starts from Host.boot and the activity Host.main returns. It moves between screens through
 * open, which selects a drawer item and settles the fragment transaction, and reads the result
 * through shown, which returns the single visible fragment. Assertions on content rely on the data
 * Host serves, such as the first category row and the albums of the second production.
 */
package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.core.model.MediaType;
import app.core.model.SongDetailParams;
import app.ui.fragment.ProductionAlbumFragment;
import app.ui.fragment.ProductionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Replaced before every test, so no drawer, panel or back stack state carries from one test to
     * the next.
     */
    private MainActivity main;

    @Before
    public void start() {
        Host.boot();
        main = Host.main();
    }

    /**
     * The drawer is opened first so the selection path that closes it is exercised; pending
     * transactions then run so the new fragment is attached, and the condition given to
     * Host.runUntil requires the drawer to be closed again.
     */
    private void open(int item) {
        main.drawerLayout.openDrawer(Gravity.START);
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(item));
        main.getSupportFragmentManager().executePendingTransactions();
        Host.runUntil(() -> !main.drawerLayout.isDrawerOpen(Gravity.START));
    }

    /**
     * The condition requires exactly one visible fragment, so an outgoing screen and its
     * replacement are never counted together; findFirst().get() would throw if no fragment were
     * visible.
     */
    private Fragment shown() {
        Host.runUntil(() -> main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count() == 1);
        return main.getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).findFirst().get();
    }

    @Test
    public void eachDrawerItemShowsItsScreenAloneWithItsTitle() {
        // For each item, the visible fragment's tag and the action bar title must both equal the
        // menu item's title, so a menu title must stay in step with the tag its fragment is added
        // under.
        int[] items = {R.id.nav_allsongs, R.id.nav_downloads, R.id.nav_category, R.id.nav_artist, R.id.nav_albums,
                R.id.nav_production, R.id.nav_recent, R.id.nav_favourite, R.id.nav_myplaylist, R.id.nav_home};
        for (int item : items) {
            open(item);
            String title = main.navigationView.getMenu().findItem(item).getTitle().toString();
            assertEquals(title, shown().getTag());
            assertEquals(title, main.getSupportActionBar().getTitle());
        }
        // Downloads is reopened after the loop to check that its list holds data, with the
        // expected song name in row 0.
        open(R.id.nav_downloads);
        assertEquals("Little Field", Host.text(Host.rows(shown().getView().findViewById(R.id.rv_latest)), 0, R.id.tv_songlist_name));
        // Suggest and settings start activities instead of swapping fragments, so the started
        // intent is checked rather than the visible fragment.
        open(R.id.nav_suggest);
        assertEquals(SuggestionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        open(R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridItemsOpenTheirSongsAndAProductionItsAlbums() {
        open(R.id.nav_category);
        // Row 0 of the category grid is tapped, which starts a detail activity whose "item" extra
        // carries type, id, name and song count.
        RecyclerView grid = Host.rows(shown().getView().findViewById(R.id.rv_latest));
        assertEquals("Pop", Host.text(grid, 0, R.id.tv_name));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        SongDetailParams params = (SongDetailParams) shadowOf(main).getNextStartedActivity().getSerializableExtra("item");
        assertEquals(MediaType.CATEGORY, params.getType());
        // The three fields are joined with spaces so one assertion checks id 1, name Pop and count
        // 8 together.
        assertEquals("1 Pop 8", params.getId() + " " + params.getName() + " " + params.getSongCount());

        open(R.id.nav_production);
        grid = Host.rows(shown().getView().findViewById(R.id.rv_latest));
        // Position 1 of the production grid opens that production's albums inside this activity,
        // so pending transactions must run before the visible fragment is read.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment albums = shown();
        assertTrue(albums instanceof ProductionAlbumFragment);
        assertEquals("Lotus Studio", main.getSupportActionBar().getTitle());
        RecyclerView albumGrid = Host.rows(albums.getView().findViewById(R.id.rv_latest));
        // The chosen production has two albums, and tapping the first one starts the detail screen
        // with type ALBUM.
        assertEquals(2, albumGrid.getAdapter().getItemCount());
        albumGrid.findViewHolderForAdapterPosition(0).itemView.performClick();
        params = (SongDetailParams) shadowOf(main).getNextStartedActivity().getSerializableExtra("item");
        assertEquals(MediaType.ALBUM + " Old Roads", params.getType() + " " + params.getName());

        // Back from the album screen must return to the production grid and restore its title, so
        // the album fragment has to sit on the back stack.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof ProductionFragment);
        assertEquals("Production", main.getSupportActionBar().getTitle());
    }

    @Test
    public void backClosesTheDrawerThenThePanelThenGoesBackThenAsksToExit() {
        // Two screens are opened so there is something to go back from; the drawer and panel are
        // then both opened to check the order in which back undoes them.
        open(R.id.nav_category);
        open(R.id.nav_artist);
        main.drawerLayout.openDrawer(Gravity.START);
        main.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // The first back press only closes the drawer, the second collapses the expanded panel,
        // and the third lands on Home rather than on the category screen opened before artist.
        main.onBackPressed();
        assertFalse(main.drawerLayout.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, main.slidingPanel.getPanelState());
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Home", shown().getTag());
        assertEquals("Home", main.getSupportActionBar().getTitle());

        // On Home, back shows an exit dialog; its negative button leaves the activity running,
        // while its positive button finishes it.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(main::isFinishing);
    }
}
