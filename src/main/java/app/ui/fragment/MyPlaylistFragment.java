package app.ui.fragment;

import com.solsario.utils.PlaylistManager;

import app.core.model.Song;
import app.fragment.RecentSongsFragment;

import java.util.ArrayList;

/**
 * The user's playlist; the row menu removes a song from it.
 */
public class MyPlaylistFragment extends RecentSongsFragment {

    @Override
    protected String listName() {
        return "playlist";
    }

    @Override
    protected String sourceType() {
        return "playlist";
    }

    @Override
    protected ArrayList<Song> readSongs(PlaylistManager db) {
        return db.getPlaylist();
    }
}
