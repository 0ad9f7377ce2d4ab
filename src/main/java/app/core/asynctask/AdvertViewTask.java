/*
 * Sends a GET to the server's /advert/<event> endpoint for one advert id on a background thread.
 * The response string is returned, but this class does nothing with it.
 */
package app.core.asynctask;

import android.os.AsyncTask;

import com.solsario.utils.AppConfig;
import com.solsario.utils.HttpUtils;

/**
 * Tells the server that an advert was viewed.
 */
public class AdvertViewTask extends AsyncTask<String, Void, String> {
    private final int advertId;
    private final String event;

    public AdvertViewTask(int advertId) {
        this(advertId, "view");
    }

    /**
     * Package-private so that subclasses in this package can choose the event segment of the URL,
     * as AdvertClickTask does with "click".
     */
    AdvertViewTask(int advertId, String event) {
        this.advertId = advertId;
        this.event = event;
    }

    @Override
    protected String doInBackground(String... args) {
        // For advert 7 and event "view", the request is AppConfig.baseUrl + "/advert/view?id=7".
        // The execute arguments are ignored.
        return HttpUtils.get(AppConfig.baseUrl + "/advert/" + event + "?id=" + advertId);
    }
}
