/*
 * Lists the songs returned by PlaylistManager.getFavourites under the local list named
 * "favourite", reusing the screen of RecentSongsFragment.
 */
package app.ui.fragment;

import com.solsario.utils.PlaylistManager;

import app.core.model.Song;
import app.fragment.RecentSongsFragment;

import java.util.ArrayList;

/**
 * The songs marked favourite in the player panel.
 */
public class FavouriteFragment extends RecentSongsFragment {

    @Override
    protected String listName() {
        return "favourite";
    }

    @Override
    protected ArrayList<Song> readSongs(PlaylistManager db) {
        return db.getFavourites();
    }
}
