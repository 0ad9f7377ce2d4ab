/*
 * Base grid screen for server collections; each subclass gives the endpoint path and the MediaType
 * that an item opens. onCreateView builds a two-column grid, then load checks connectivity and
 * runs LoadTask. LoadTask fetches /<path> and turns each entry of "items" into an EqualizerEvent.
 * It then either refills both the items list and the adapter, or shows an error layout in the
 * empty container. Pull-to-refresh and the error view's retry button both call load again.
 */
package app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solsario.pro.R;
import com.solsario.pro.SongDetailActivity;
import com.solsario.utils.AppConfig;
import com.solsario.utils.HttpUtils;
import com.solsario.utils.NetworkUtils;

import app.adapter.AlbumAdapter;
import app.core.model.EqualizerEvent;
import app.core.model.MediaType;
import app.core.model.SongDetailParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A grid of server items (categories, artists, albums, productions) through AlbumAdapter. A tap opens
 * the item's songs in SongDetailActivity.
 */
public abstract class GridFragment extends Fragment {
    /**
     * Kept in the same order as the adapter's data, so items.get(position) in the click listener
     * returns the tapped entry. It is replaced only on a successful, non-empty load.
     */
    private final ArrayList<EqualizerEvent> items = new ArrayList<>();
    private AlbumAdapter adapter;
    private RecyclerView grid;
    private FrameLayout emptyContainer;
    private ProgressBar progressBar;

    /** The server path of the items, e.g. "categories". */
    protected abstract String path();

    /** The kind of song list an item opens. */
    protected abstract MediaType type();

    /**
     * Opens SongDetailActivity with a SongDetailParams built from the item. Page stays 1 and
     * keyword stays empty, so the list starts at its first page. Subclasses override this to
     * navigate elsewhere.
     */
    protected void onItemClick(EqualizerEvent item) {
        SongDetailParams params = new SongDetailParams();
        params.setType(type());
        params.setId(item.getId());
        params.setName(item.getName());
        params.setImage(item.getImage());
        params.setSongCount(item.getSongCount());
        startActivity(new Intent(getActivity(), SongDetailActivity.class).putExtra("item", params));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_song_by, container, false);
        grid = rootView.findViewById(R.id.rv_latest);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        progressBar = rootView.findViewById(R.id.progressBar);
        SwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.swipe_container);
        // The pull-to-refresh spinner is stopped at once because LoadTask shows its own progress
        // bar.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
            load();
        });
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        adapter = new AlbumAdapter(getActivity());
        // The position indexes items, which matches the adapter only because onPostExecute refills
        // both together.
        adapter.setClickListener(position -> onItemClick(items.get(position)));
        grid.setAdapter(adapter);
        load();
        return rootView;
    }

    /**
     * Without a connection no request is made. The no-internet layout is shown instead, and its
     * retry button calls load again.
     */
    private void load() {
        if (NetworkUtils.isConnected(getActivity())) {
            new LoadTask().execute();
        } else {
            showError(getString(R.string.err_internet_not_conn), R.layout.layout_err_internet);
        }
    }

    private void showError(String message, int layout) {
        // Clears any earlier error view so that repeated failures do not stack layouts.
        emptyContainer.removeAllViews();
        View view = LayoutInflater.from(getActivity()).inflate(layout, emptyContainer, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(message);
        // Every error layout passed in must contain tv_empty_msg and btn_empty_try for these
        // lookups to find views.
        view.findViewById(R.id.btn_empty_try).setOnClickListener(v -> load());
        emptyContainer.addView(view);
        emptyContainer.setVisibility(View.VISIBLE);
    }

    private final class LoadTask extends AsyncTask<Void, Void, ArrayList<EqualizerEvent>> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Hides a previous error while reloading; it reappears only if this load fails or
            // comes back empty.
            emptyContainer.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<EqualizerEvent> doInBackground(Void... voids) {
            try {
                // For CategoriesFragment the request is baseUrl + "/categories".
                // ProductionAlbumFragment's path carries its own query string.
                JSONObject result = new JSONObject(HttpUtils.get(AppConfig.baseUrl + "/" + path()));
                if (!"1".equals(result.getString("status"))) {
                    return null;
                }
                JSONArray list = result.getJSONArray("items");
                ArrayList<EqualizerEvent> loaded = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    // id and name are required, so one malformed entry fails the whole load. A
                    // missing "songs" becomes "0" and a missing image becomes null.
                    loaded.add(new EqualizerEvent(item.getString("id"), item.getString("name"),
                            item.optString("image", null), item.optString("songs", "0")));
                }
                return loaded;
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<EqualizerEvent> loaded) {
            // The fragment may have been detached while the request ran. Without an activity,
            // getString and the views cannot be used, so the result is dropped.
            Context context = getActivity();
            if (context == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            // Null means a non-"1" status or a parse failure, while an empty list is a success
            // with no items. In both error cases the previous grid content stays in the adapter.
            if (loaded == null) {
                showError(getString(R.string.err_server), R.layout.layout_err_server);
            } else if (loaded.isEmpty()) {
                showError(getString(R.string.err_no_songs_found), R.layout.layout_err_nodata);
            } else {
                items.clear();
                items.addAll(loaded);
                adapter.clear();
                adapter.addAlbums(loaded);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
