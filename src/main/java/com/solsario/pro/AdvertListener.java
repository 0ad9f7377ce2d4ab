/*
 * Receives the open-placement advert result for AdvertActivity. A custom video advert is reported
 * as viewed and then played; any other advert is reported and skipped by marking videoFinished and
 * opening the main screen. Start and failure do nothing, so a failed request leaves the activity
 * waiting on its close image.
 */
package com.solsario.pro;

import app.core.asynctask.AdvertViewTask;
import app.core.listener.AdvertCallback;
import app.core.model.Advert;

class AdvertListener implements AdvertCallback {
    final AdvertActivity advertActivity;

    AdvertListener(AdvertActivity activity) {
        this.advertActivity = activity;
    }

    @Override
    public void onStart() {}

    @Override
    public void onFailure() {}

    @Override
    public void onResult(Advert advert) {
        // After the close image, the main screen is already on its way.
        if (advertActivity.leaving) return;
        AdvertViewTask loadTask = new AdvertViewTask(Integer.parseInt(advert.getId()));
        loadTask.execute();
        if (advert.getProvider().equals(Advert.Provider.custom.toString()) && advert.getMediaType().equals(Advert.MediaType.video.toString())) {
            advertActivity.displayVideo(advert);
        } else {
            advertActivity.videoFinished = true;
            advertActivity.openMainActivity();
        }
    }
}
