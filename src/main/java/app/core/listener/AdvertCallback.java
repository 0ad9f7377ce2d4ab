/*
 * Receives the start, the failure or the loaded advert of a LoadAdvertTask on the UI thread.
 */
package app.core.listener;

import app.core.model.Advert;

public interface AdvertCallback {
    void onStart();

    void onFailure();

    void onResult(Advert advert);
}
