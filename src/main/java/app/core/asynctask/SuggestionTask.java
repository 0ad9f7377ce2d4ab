/*
 * Sends a prepared suggestion query to the server's /suggestion endpoint and reports the reply's
 * status to SuggestionListener: onStart before the request, onResult with the status after it.
 */
package app.core.asynctask;

import android.os.AsyncTask;

import com.solsario.utils.AppConfig;
import com.solsario.utils.HttpUtils;

import app.core.listener.SuggestionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a song suggestion (a query string from SongHelper.buildSuggestionParams) to the server.
 */
public class SuggestionTask extends AsyncTask<String, Void, String> {
    private final SuggestionListener listener;
    private final String params;

    public SuggestionTask(SuggestionListener listener, String params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            // params is appended after "?" exactly as given, so it must already be a query string
            // with encoded values.
            return new JSONObject(HttpUtils.get(AppConfig.baseUrl + "/suggestion?" + params)).getString("status");
        } catch (JSONException e) {
            // An unparsable reply or a missing status reports "0", the same value as a rejected
            // suggestion.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String status) {
        listener.onResult(status);
    }
}
