package app.core.listener;

import app.core.model.Song;

import java.util.ArrayList;

/**
 * SongsLoadTask calls onStart, then onResult once, on the UI thread.
 */
public interface SongsLoadCallback {
    void onStart();

    /** status "1" is success; songs is empty otherwise. */
    void onResult(String status, ArrayList<Song> songs);
}
