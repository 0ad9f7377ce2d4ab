/*
 * Fetches one page of songs for the criteria in a SongDetailParams and hands them to
 * SongsLoadCallback. doInBackground builds the query from type, id, keyword, page and
 * AppConfig.pageSize, and turns each entry of the "songs" array into a Song with toSong. It
 * returns the server's status string, and onPostExecute passes that status together with the
 * collected list. The list field is filled on the background thread and read on the UI thread
 * afterwards, so one task instance serves one request.
 */
package app.core.asynctask;

import android.os.AsyncTask;

import com.solsario.utils.AppConfig;
import com.solsario.utils.HttpUtils;

import app.core.listener.SongsLoadCallback;
import app.core.model.Song;
import app.core.model.SongDetailParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches one page of songs from the server: by sort order, search keyword (already URL-encoded by the
 * screens), or the id of a category, singer or album. Status "1" is success.
 */
public class SongsLoadTask extends AsyncTask<String, Void, String> {
    private final SongsLoadCallback callback;
    private final SongDetailParams params;
    /**
     * Filled by doInBackground and passed to onResult. It is cleared on failure, so the callback
     * then gets an empty list with status "0".
     */
    private final ArrayList<Song> songs = new ArrayList<>();

    public SongsLoadTask(SongsLoadCallback callback, SongDetailParams params) {
        this.callback = callback;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            // Only the id is URL-encoded here, and the type is sent as the enum constant's name.
            // For example, a category list with id 12 on its first page gives
            // type=CATEGORY&id=12&keyword=&page=1.
            String url = AppConfig.baseUrl + "/songs?type=" + params.getType().name()
                    + "&id=" + URLEncoder.encode(params.getId(), "UTF-8")
                    + "&keyword=" + params.getKeyword()
                    + "&page=" + params.getPage() + "&limit=" + AppConfig.pageSize;
            JSONObject result = new JSONObject(HttpUtils.get(url));
            // The songs array is read before the status, so a reply without "songs" fails as a
            // whole even when it carries a status.
            JSONArray items = result.getJSONArray("songs");
            for (int i = 0; i < items.length(); i++) {
                songs.add(toSong(items.getJSONObject(i)));
            }
            // The status is returned as the server sent it; only a parse or encoding failure
            // forces "0".
            return result.getString("status");
        } catch (JSONException | UnsupportedEncodingException e) {
            // Drops songs added before a malformed entry threw, so a failure never delivers a
            // partial page.
            songs.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        callback.onResult(status, songs);
    }

    /**
     * optString never throws here. Missing text fields become empty strings, the image and album
     * fields become null, and views, downloads and size default to "0".
     */
    private static Song toSong(JSONObject item) {
        Song song = new Song();
        song.setId(item.optString("id"));
        song.setTitle(item.optString("title"));
        song.setUrl(item.optString("url"));
        song.setArtist(item.optString("artist"));
        song.setArtistImage(item.optString("artist_image", null));
        song.setImage(item.optString("image", null));
        song.setCategory(item.optString("category"));
        song.setDescription(item.optString("description"));
        song.setDuration(item.optString("duration"));
        song.setViews(item.optString("views", "0"));
        song.setDownloads(item.optString("downloads", "0"));
        song.setSize(item.optString("size", "0"));
        song.setRating(item.optString("rating"));
        song.setAlbumId(item.optString("album_id", null));
        song.setAlbumName(item.optString("album", null));
        song.setAlbumImage(item.optString("album_image", null));
        return song;
    }
}
