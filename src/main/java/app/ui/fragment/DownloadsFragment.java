package app.ui.fragment;

import app.fragment.SongByTabFragment;

/**
 * The server's songs, most downloaded first.
 */
public class DownloadsFragment extends SongByTabFragment {

    public DownloadsFragment() {
        // Set in the no-argument constructor, which the system also calls when it recreates the
        // fragment.
        setArguments(newInstance("downloads", "layout_tab_downloads").getArguments());
    }
}
