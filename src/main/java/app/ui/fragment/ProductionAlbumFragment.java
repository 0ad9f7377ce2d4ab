package app.ui.fragment;

import android.os.Bundle;

import app.core.model.MediaType;

/**
 * The albums of one production; a tap opens the album's songs.
 */
public class ProductionAlbumFragment extends GridFragment {

    public static ProductionAlbumFragment newInstance(String productionId) {
        ProductionAlbumFragment fragment = new ProductionAlbumFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", productionId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String path() {
        // The production id goes into the query, e.g. /production_albums?id=12. getArguments() is
        // non-null only when the fragment was built through newInstance.
        return "production_albums?id=" + getArguments().getString("id");
    }

    @Override
    protected MediaType type() {
        // Items here are albums, so a tap opens an ALBUM song list.
        return MediaType.ALBUM;
    }
}
