/*
 * Follows a cold start from the splash screen through the advert video to the main screen's home
 * list, checked against the song server set up by Host.boot.
 */
package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromSplashThroughTheAdvertToTheNewestSongs() {
        Host.boot();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // launchNext fails unless the splash screen started the advert screen next.
        AdvertActivity advert = Host.launchNext(AdvertActivity.class);
        VideoView video = advert.findViewById(R.id.video_view);
        Host.runUntil(() -> shadowOf(video).getOnCompletionListener() != null);
        // Robolectric never plays the video, so the test waits for the app to set its completion
        // listener and then calls it as if playback had ended.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        MainActivity main = Host.launchNext(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_latest);
        Host.runUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertTrue(list.getAdapter().getItemCount() >= 10);
        assertEquals("Golden Rain", ((TextView) list.getChildAt(0).findViewById(R.id.tv_songlist_name)).getText().toString());
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }
}
