/*
 * Shows the server's albums as a grid; each tap opens that album's songs as an ALBUM list.
 */
package app.ui.fragment;

import app.core.model.MediaType;

/**
 * The albums of the server.
 */
public class AlbumsFragment extends GridFragment {

    @Override
    protected String path() {
        return "albums";
    }

    @Override
    protected MediaType type() {
        return MediaType.ALBUM;
    }
}
