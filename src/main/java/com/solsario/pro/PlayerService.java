/*
 * Owns one static MediaPlayer and drives it from start intents, while the queue itself lives in
 * static AppConfig fields shared with the lists and BaseActivity. Playing a song releases the
 * previous player, prepares the new one asynchronously and starts it when ready. Completion
 * advances the position only when autoplay is on. Every state change goes through changed, which
 * copies the playing flag into AppConfig and re-posts the sticky event the panel listens to.
 */
package com.solsario.pro;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.solsario.utils.AppConfig;
import com.solsario.utils.EventBusHolder;
import com.solsario.utils.PlaylistManager;

import app.core.model.EqualizerEvent;
import app.core.model.Song;

import java.io.IOException;

/**
 * Plays the queue that the lists set in AppConfig (playlist, playPosition): action.ACTION_PLAY plays the
 * song at playPosition, action.ACTION_TOGGLE pauses or resumes, action.ACTION_STOP stops. Each song played
 * is recorded as recent, the next one of the queue follows when one ends, and each change is posted on
 * the bus as a sticky EqualizerEvent.
 */
public class PlayerService extends Service {
    /**
     * Public and static so BaseActivity can tell whether anything is loaded. It is null before the
     * first song, after a failed setDataSource and after onDestroy.
     */
    public static MediaPlayer player;
    private static PlayerService instance;

    public static PlayerService getInstance() {
        return instance;
    }

    public static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart a service with a null intent, which falls through to no action
        // here.
        String action = intent == null ? null : intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            play();
        } else if ("action.ACTION_TOGGLE".equals(action) && player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            changed();
        } else if ("action.ACTION_STOP".equals(action)) {
            stopSelf();
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed, so playback does not resume on its own.
        return START_NOT_STICKY;
    }

    private void play() {
        // A position outside the queue does nothing; for example, playPosition 3 with a queue of 3
        // songs returns before touching the current player.
        if (AppConfig.playPosition < 0 || AppConfig.playPosition >= AppConfig.playlist.size()) {
            return;
        }
        Song song = AppConfig.playlist.get(AppConfig.playPosition);
        // The old player is released first so that two songs never play at once.
        release();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.start();
            // Posted again once playback really starts, because the event sent at the end of play
            // comes before preparation finishes and reports not playing.
            changed();
        });
        player.setOnCompletionListener(mediaPlayer -> next());
        try {
            player.setDataSource(song.getUrl());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e("PlayerService", "cannot play " + song.getUrl(), e);
            release();
        }
        new PlaylistManager(this).addRecent(song);
        changed();
    }

    private void next() {
        // At the last song, or with autoplay off, the position stays put and only the stopped
        // state is posted. For example, at position 4 of 5 songs playback simply ends.
        if (AppConfig.isAutoPlay && AppConfig.playPosition + 1 < AppConfig.playlist.size()) {
            AppConfig.playPosition++;
            play();
        } else {
            changed();
        }
    }

    private void changed() {
        AppConfig.isPlaying = isPlaying();
        // A position past the end posts an empty event with count "0"; otherwise the count "1"
        // marks that a song is loaded.
        Song song = AppConfig.playPosition < AppConfig.playlist.size() ? AppConfig.playlist.get(AppConfig.playPosition) : null;
        EventBusHolder.getBus().postSticky(song == null ? new EqualizerEvent(null, null, null, "0")
                : new EqualizerEvent(song.getId(), song.getTitle(), song.getImage(), "1"));
    }

    /**
     * The field is set to null after release, so isPlaying and later calls do not reach a released
     * player.
     */
    private static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        // Posted after release, so listeners see a not-playing state once the service is gone.
        changed();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null from onBind means binding is refused; the service is driven only through
        // start intents.
        return null;
    }
}
