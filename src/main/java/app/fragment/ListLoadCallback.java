/*
 * Carries a SongsLoadTask result back into a SongByTabFragment by writing its shared fields. An
 * empty success ends paging, a non-empty one appends copies and advances the page, and any other
 * status shows the server error. The loading flag is cleared once the fragment has a context.
 */
package app.fragment;

import android.view.View;

import com.solsario.pro.R;

import app.core.listener.SongsLoadCallback;
import app.core.model.Song;

import java.util.ArrayList;

class ListLoadCallback implements SongsLoadCallback {
    final SongByTabFragment fragment;

    ListLoadCallback(SongByTabFragment _fragment) {
        fragment = _fragment;
    }

    @Override
    public void onResult(String status, ArrayList<Song> result) {


        // context stays null until onCreateView sets it; with none, nothing changes and loading
        // stays true.
        if (fragment.context != null) {
            if (status.equals("1")) {
                if (result.size() == 0) {
                    fragment.noMoreSongs = true;
                    fragment.errorMessage = fragment.getString(R.string.err_no_songs_found);
                    fragment.updateEmptyView();
                }
                else {
                    fragment.songs.addAll(fragment.copySongs(result));
                    // After page 1 arrives the query moves to page 2, so the next fetchSongs asks
                    // for the following page.
                    fragment.songQuery.setPage(fragment.songQuery.getPage() + 1);
                    fragment.showSongs();
                }

            } else {
                fragment.errorMessage = fragment.getString(R.string.err_server);
                fragment.updateEmptyView();
            }

            fragment.progressBar.setVisibility(View.GONE);
            fragment.loading = false;

        }
    }

    @Override
    public void onStart() {
        // Both views are hidden only on the first load, leaving just the progress bar; when
        // appending, the list stays visible.
        if (fragment.songs.size() == 0)
        {
            fragment.emptyContainer.setVisibility(View.GONE);
            fragment.songList.setVisibility(View.GONE);
        }
        fragment.progressBar.setVisibility(View.VISIBLE);
    }
}
