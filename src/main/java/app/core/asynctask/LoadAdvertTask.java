/*
 * Loads the advert for one placement and reports it through AdvertCallback. onStart runs on the UI
 * thread before the request, then exactly one of onFailure or onResult runs after it.
 */
package app.core.asynctask;

import android.os.AsyncTask;

import com.solsario.utils.AppConfig;
import com.solsario.utils.HttpUtils;

import app.core.listener.AdvertCallback;
import app.core.model.Advert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the advert of a placement.
 */
public class LoadAdvertTask extends AsyncTask<String, Void, Advert> {
    private final AdvertCallback callback;
    private final String placement;

    public LoadAdvertTask(AdvertCallback callback, String placement) {
        this.callback = callback;
        this.placement = placement;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Advert doInBackground(String... args) {
        try {
            JSONObject result = new JSONObject(HttpUtils.get(AppConfig.baseUrl + "/advert?placement=" + placement));
            // Any status other than the string "1" counts as no advert and ends in onFailure.
            if (!"1".equals(result.getString("status"))) {
                return null;
            }
            JSONObject item = result.getJSONObject("advert");
            // id, provider and media_type are required: a missing one throws JSONException and
            // yields null. video_url and target_url default to null when absent.
            return new Advert(item.getString("id"), item.getString("provider"), item.getString("media_type"),
                    item.optString("video_url", null), item.optString("target_url", null));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Advert advert) {
        // Null covers both a non-"1" status and a parse failure, so the callback cannot tell them
        // apart.
        if (advert == null) {
            callback.onFailure();
        } else {
            callback.onResult(advert);
        }
    }
}
