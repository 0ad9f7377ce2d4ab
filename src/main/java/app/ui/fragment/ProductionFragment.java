package app.ui.fragment;

import com.solsario.pro.MainActivity;

import app.core.model.EqualizerEvent;
import app.core.model.MediaType;

/**
 * The productions of the server; a tap shows that production's albums.
 */
public class ProductionFragment extends GridFragment {

    @Override
    protected String path() {
        return "productions";
    }

    @Override
    protected MediaType type() {
        // Only the base onItemClick reads this, and this class replaces that method.
        return MediaType.ALBUM;
    }

    @Override
    protected void onItemClick(EqualizerEvent item) {
        // Assumes the host is MainActivity; any other host throws ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        activity.showFragment(ProductionAlbumFragment.newInstance(item.getId()), "production_album");
        activity.getSupportActionBar().setTitle(item.getName());
    }
}
