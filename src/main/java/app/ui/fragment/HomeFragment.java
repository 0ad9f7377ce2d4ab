package app.ui.fragment;

import app.fragment.SongByTabFragment;

/**
 * The dashboard: the newest songs of the server.
 */
public class HomeFragment extends SongByTabFragment {

    public HomeFragment() {
        // Set in the no-argument constructor, which the system also calls when it recreates the
        // fragment.
        setArguments(newInstance("new", "layout_tab_home").getArguments());
    }
}
