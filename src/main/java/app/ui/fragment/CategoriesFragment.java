package app.ui.fragment;

import app.core.model.MediaType;

/**
 * The song categories of the server.
 */
public class CategoriesFragment extends GridFragment {

    @Override
    protected String path() {
        // Requested as baseUrl + "/categories". A tap opens a CATEGORY song list.
        return "categories";
    }

    @Override
    protected MediaType type() {
        return MediaType.CATEGORY;
    }
}
