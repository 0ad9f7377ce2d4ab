/*
 * Shows the server's artists as a grid; each tap opens that singer's songs as a SINGER list.
 */
package app.ui.fragment;

import app.core.model.MediaType;

/**
 * The singers of the server.
 */
public class ArtistFragment extends GridFragment {

    @Override
    protected String path() {
        return "artists";
    }

    @Override
    protected MediaType type() {
        return MediaType.SINGER;
    }
}
