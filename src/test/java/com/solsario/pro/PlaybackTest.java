/*
 * Plays songs from the home list of a MainActivity built with Robolectric.buildActivity and checks
 * the shared playback state in AppConfig and PlayerService. It also covers the panel controls,
 * media button broadcasts, and the recent and favourite records that PlaylistManager reads. Setup
 * waits for 20 home rows. play taps a row, runs the started service and waits until playback
 * begins, press broadcasts a media key and runs the service it starts, and playing reads the title
 * at AppConfig.playPosition in AppConfig.playlist.
 */
package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsario.utils.AppConfig;
import com.solsario.utils.PlaylistManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Kept so a test can destroy the activity and inspect what it sends to the service on the way
     * out.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView home;

    @Before
    public void start() {
        Host.boot();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        home = Host.rows(main.findViewById(R.id.rv_latest));
        // The first page is expected to hold 20 songs;
        // theQueueIsRebuiltOnlyForAnotherListOrMissingSongs scrolls past it to reach 24.
        Host.runUntil(() -> home.getAdapter().getItemCount() == 20);
    }

    private void play(int row) {
        Host.text(home, row, R.id.tv_songlist_name);
        home.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Runs the service start that the click requested, so that the isPlaying condition can
        // become true.
        Host.services();
        Host.runUntil(PlayerService::isPlaying);
    }

    private void press(int key) {
        main.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)), null);
        // Waits until the broadcast has caused a service start, then runs that service, so
        // assertions after press see its effect.
        Host.runUntil(() -> shadowOf(main.getApplication()).peekNextStartedService() != null);
        Host.services();
    }

    private String playing() {
        return AppConfig.playlist.get(AppConfig.playPosition).getTitle();
    }

    @Test
    public void aTappedSongPlaysIsRecordedAndItsRowShowsTheEqualizer() {
        // Row 2 must become the current song, appear first among recent songs, and have its row
        // show the equalizer in place of its image.
        play(2);
        assertEquals("Quiet Moon", playing());
        assertEquals("Quiet Moon", new PlaylistManager(main).getRecentSongs(true, 5).get(0).getTitle());
        Host.runUntil(() -> home.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.equalizer_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_songlist).getVisibility());
    }

    @Test
    public void thePanelShowsTheSongTogglesItAndMarksItFavourite() {
        play(0);
        Button toggle = main.findViewById(R.id.btn_play_pause);
        // The panel text is the title, a dash, then the artist of the first queued song.
        assertEquals("Golden Rain - " + AppConfig.playlist.get(0).getArtist(),
                ((TextView) main.findViewById(R.id.tv_now_playing)).getText().toString());
        assertEquals("Pause", toggle.getText().toString());
        // The panel toggle pauses playback and flips its label from Pause to Play; the play/pause
        // media key then resumes playback.
        toggle.performClick();
        Host.services();
        assertFalse(PlayerService.isPlaying());
        assertEquals("Play", toggle.getText().toString());

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(PlayerService.isPlaying());

        CheckBox favourite = main.findViewById(R.id.cb_favourite);
        // Two clicks on the favourite box first add the current song to favourites and then remove
        // it.
        favourite.performClick();
        assertTrue(new PlaylistManager(main).isFavourite(AppConfig.playlist.get(0).getId()));
        favourite.performClick();
        assertFalse(new PlaylistManager(main).isFavourite(AppConfig.playlist.get(0).getId()));

        // After a pause, destroying the activity is expected to start the player service with
        // action.ACTION_STOP.
        toggle.performClick();
        Host.services();
        controller.destroy();
        assertEquals("action.ACTION_STOP", shadowOf(main).getNextStartedService().getAction());
    }

    @Test
    public void theQueueIsRebuiltOnlyForAnotherListOrMissingSongs() {
        play(0);
        // isAutoPlay is cleared to detect a queue rebuild: playing another row of the same list
        // leaves it false and only moves the position, here to the second song.
        AppConfig.isAutoPlay = false;
        play(1);
        assertFalse(AppConfig.isAutoPlay);
        assertEquals("Open Moon", playing());

        // Scrolling to the last row loads 4 more songs, so the queue now lacks songs the list has;
        // playing row 0 rebuilds it, sets isAutoPlay again, and grows the playlist to 24.
        home.scrollToPosition(19);
        Host.runUntil(() -> home.getAdapter().getItemCount() == 24);
        play(0);
        assertTrue(AppConfig.isAutoPlay);
        assertEquals(24, AppConfig.playlist.size());
    }

    @Test
    public void theNextSongFollowsTheEndOfOneAndTheToggleFlipsPlayback() {
        play(0);
        // Firing the completion listener ends the first song, and the second song in list order
        // must start.
        shadowOf(PlayerService.player).invokeCompletionListener();
        Host.runUntil(PlayerService::isPlaying);
        assertEquals("Open Moon", playing());

        // Two ACTION_TOGGLE starts pause playback and then resume it.
        Intent toggle = new Intent(main, PlayerService.class).setAction("action.ACTION_TOGGLE");
        main.startService(toggle);
        Host.services();
        assertFalse(PlayerService.isPlaying());
        main.startService(toggle);
        Host.services();
        assertTrue(PlayerService.isPlaying());

        // The next key moves to the third song and the previous key back to the second; the stop
        // key must end the service so getInstance returns null.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Quiet Moon", playing());
        Host.runUntil(PlayerService::isPlaying);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Open Moon", playing());
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertNull(PlayerService.getInstance());
    }
}
