/*
 * Starts SplashActivity and AdvertActivity and follows which activity each starts next. Launched
 * with the "ispushnoti" extra, the splash screen opens SongDetailActivity for the first of the
 * AppConfig push category, artist and album fields that is not "0". Without that extra, the advert
 * is shown, Host's server counts its views and clicks, and finishing or closing the advert leads
 * to MainActivity. Host.boot runs before each test.
 */
package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.solsario.utils.AppConfig;

import app.core.model.Advert;
import app.core.model.MediaType;
import app.core.model.SongDetailParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashAdvertTest {

    @Before
    public void start() {
        Host.boot();
    }

    /**
     * Returns the params of the detail screen a notification launch opens; the class assertion
     * fails the test if splash goes anywhere else.
     */
    private SongDetailParams openedFromNotification() {
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("ispushnoti", true)).setup();
        Host.runUntil(() -> Host.nextStarted() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SongDetailActivity.class.getName(), next.getComponent().getClassName());
        return (SongDetailParams) next.getSerializableExtra("item");
    }

    @Test
    public void aNotificationOpensItsCategoryThenArtistThenAlbum() {
        // With all three set, the category wins; once category is "0" the artist is opened, then
        // the album once artist is "0". Every field is set back to "0" at the end.
        AppConfig.pushCategoryId = "2";
        AppConfig.pushCategoryName = "Ballad";
        AppConfig.pushArtistId = "Dara Sok";
        AppConfig.pushAlbumId = "3";
        SongDetailParams params = openedFromNotification();
        assertEquals(MediaType.CATEGORY + " 2 Ballad", params.getType() + " " + params.getId() + " " + params.getName());
        AppConfig.pushCategoryId = "0";
        // openedFromNotification runs twice here, once for the type and once for the id.
        assertEquals(MediaType.SINGER + " Dara Sok", openedFromNotification().getType() + " " + openedFromNotification().getId());
        AppConfig.pushArtistId = "0";
        assertEquals(MediaType.ALBUM, openedFromNotification().getType());
        AppConfig.pushAlbumId = "0";
    }

    @Test
    public void withoutANotificationTheAdvertOpensOnceAndItsVideoIsCountedAndLeadsOn() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AdvertActivity advert = Host.launchNext(AdvertActivity.class);
        // Requires that no further activity is pending and that the server has recorded exactly
        // one view of advert 1.
        Host.runUntil(() -> Host.nextStarted() == null && Integer.valueOf(1).equals(Host.server.views.get("1")));
        VideoView video = advert.findViewById(R.id.video_view);
        Host.runUntil(() -> shadowOf(video).getOnCompletionListener() != null);
        // The video path is the base URL with "api" replaced by the media file path.
        assertEquals(Host.server.baseUrl.replace("api", "media/open-advert.mp4"), shadowOf(video).getVideoPath());

        // A click on the video is counted and opens the advert's link; completing the video starts
        // MainActivity, and nothing is started after it.
        video.performClick();
        Host.runUntil(() -> Integer.valueOf(1).equals(Host.server.clicks.get("1")));
        assertEquals("https://example.com/advert", shadowOf(advert).getNextStartedActivity().getDataString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Host.launchNext(MainActivity.class);
        assertNull(Host.nextStarted());

        // On a fresh advert screen, the close image also leads to MainActivity.
        Robolectric.buildActivity(AdvertActivity.class).setup().get().findViewById(R.id.close_image).performClick();
        Host.launchNext(MainActivity.class);
    }

    @Test
    public void anotherAdvertGoesStraightOnAndOfflineNoneIsAsked() {
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        // An advert of another kind goes straight to MainActivity while its view is still counted
        // under its own id.
        new AdvertListener(advert).onResult(new Advert("2", "custom", "image", null, null));
        Host.launchNext(MainActivity.class);
        Host.runUntil(() -> Integer.valueOf(1).equals(Host.server.views.get("2")));

        // Offline, a new advert screen must leave advert 1's view count unchanged after two
        // seconds of looper time and start nothing; going online again keeps later tests
        // unaffected.
        Host.online(false);
        int views = Host.server.views.getOrDefault("1", 0);
        Robolectric.buildActivity(AdvertActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(views, (int) Host.server.views.getOrDefault("1", 0));
        assertNull(Host.nextStarted());
        Host.online(true);
    }
}
