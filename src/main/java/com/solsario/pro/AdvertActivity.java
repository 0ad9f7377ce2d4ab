/*
 * Shows an opening video advert before the main screen. onCreate wires the close image and, when
 * online, reportOpenEvent posts a LoadAdvertTask whose AdvertListener either calls displayVideo or
 * goes straight to openMainActivity. The listener shares the videoFinished and leaving flags:
 * leaving makes it drop a late result, and videoFinished makes onResume move on after the user
 * comes back from the advert's link. Offline, no advert is requested, so only the close image
 * leads on.
 */
package com.solsario.pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.VideoView;

import com.solsario.utils.SongHelper;

import app.core.asynctask.AdvertClickTask;
import app.core.asynctask.LoadAdvertTask;
import app.core.model.Advert;

public class AdvertActivity extends BaseActivity {
    private SongHelper connectionChecker;
    private ImageView closeImage;

    /**
     * Set when the video ends, is tapped or is skipped; onResume reads it so that returning from
     * the target link opens the main screen.
     */
    boolean videoFinished = false;

    /** Set once the main screen is on its way, so a late advert result shows nothing. */
    boolean leaving = false;

    final void displayVideo(final Advert advert) {
        String uri = advert.getVideoUrl();
        Log.i("AdvertingOpenApp", "displayVideo(): " + uri);
        // With no video URL nothing plays, and the close image stays the only way on.
        if (uri != null) {
            VideoView videoView = (VideoView) findViewById(R.id.video_view);
            videoView.setVideoPath(uri.trim());
            videoView.requestFocus();
            videoView.start();
            // Tapping the video opens the advert's target link.
            if (advert.getTargetUrl() != null) {
                videoView.setOnClickListener(view -> {
                    videoFinished = true;
                    // The advert id must be a numeric string for parseInt. The click is reported
                    // before the link opens.
                    AdvertClickTask clickTask = new AdvertClickTask(Integer.parseInt(advert.getId()));
                    clickTask.execute();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getTargetUrl()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                });
            }
            videoView.setOnCompletionListener(mediaPlayer -> {
                videoFinished = true;
                openMainActivity();
            });
        }
    }

    private void reportOpenEvent() {
        Handler handler = new Handler();
        handler.post(() -> {
            LoadAdvertTask videoOpen = new LoadAdvertTask(new AdvertListener(AdvertActivity.this), Advert.Placement.open.name());
            videoOpen.execute();
        });
    }

    final void openMainActivity() {
        leaving = true;
        Handler handler = new Handler();
        // The start is delayed by 100 ms; leaving is already true by then, so an advert result
        // that arrives meanwhile is ignored.
        handler.postDelayed(() -> {
            Intent intent = new Intent(AdvertActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_custom_advertisting);
        connectionChecker = new SongHelper(this);
        closeImage = (ImageView) findViewById(R.id.close_image);
        closeImage.setOnClickListener(buttonView ->
                openMainActivity());
        if (connectionChecker.isNetworkAvailable()) {
            reportOpenEvent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoFinished) {
            openMainActivity();
        }
    }
}
