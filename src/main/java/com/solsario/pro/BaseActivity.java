/*
 * Base activity that lays out the drawer, the toolbar and a mini player panel, and keeps the panel
 * in step with PlayerService. The play/pause button sends action.ACTION_TOGGLE to the service, and
 * the favourite box writes through PlaylistManager. showPlayer reads the current song from
 * AppConfig's queue. While the activity is started it is registered on the event bus, and each
 * sticky EqualizerEvent the service posts runs showPlayer on the main thread.
 */
package com.solsario.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.solsario.utils.AppConfig;
import com.solsario.utils.EventBusHolder;
import com.solsario.utils.PlaylistManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.core.model.EqualizerEvent;
import app.core.model.Song;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The frame of the app's screens: the drawer with its menu, the toolbar, the player panel (the song
 * playing, play/pause and the favourite toggle) and content_frame, which each screen fills.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context appContext;
    protected Dialog activeDialog;
    protected Toolbar toolbar;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    private TextView nowPlaying;
    private Button playPause;
    private CheckBox favourite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_base);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Calling syncState after adding the listener makes the toolbar's drawer icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.navigationView);
        slidingPanel = findViewById(R.id.slidingPanel);
        nowPlaying = findViewById(R.id.tv_now_playing);
        playPause = findViewById(R.id.btn_play_pause);
        favourite = findViewById(R.id.cb_favourite);
        // This starts the service if it is not running, but the toggle does nothing there unless
        // PlayerService.player is already set.
        playPause.setOnClickListener(v -> {
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("action.ACTION_TOGGLE");
            startService(intent);
        });
        favourite.setOnClickListener(v -> {
            // With nothing current, the box is unticked again, so a tap cannot mark a favourite
            // without a song.
            Song song = currentSong();
            if (song == null) {
                favourite.setChecked(false);
            } else if (favourite.isChecked()) {
                new PlaylistManager(this).addFavourite(song);
            } else {
                new PlaylistManager(this).removeFavourite(song.getId());
            }
        });
        // Fills the panel before any bus event can arrive, since registration happens only in
        // onStart.
        showPlayer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering delivers the last sticky EqualizerEvent at once, so the panel catches up
        // with changes made while this activity was stopped.
        EventBusHolder.getBus().register(this);
    }

    @Override
    protected void onStop() {
        EventBusHolder.getBus().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerChange(EqualizerEvent event) {
        showPlayer();
    }

    private Song currentSong() {
        // A song counts as current only while a MediaPlayer exists and playPosition lies below the
        // queue size. For example, an empty queue with position 0 gives null.
        if (PlayerService.player == null || AppConfig.playPosition >= AppConfig.playlist.size()) {
            return null;
        }
        return AppConfig.playlist.get(AppConfig.playPosition);
    }

    private void showPlayer() {
        Song song = currentSong();
        nowPlaying.setText(song == null ? getString(R.string.nothing_playing) : song.getTitle() + " - " + song.getArtist());
        playPause.setText(PlayerService.isPlaying() ? R.string.pause : R.string.play);
        // Queries the local favourite list on every refresh, so the box follows changes made on
        // other screens once the next event arrives.
        favourite.setChecked(song != null && new PlaylistManager(this).isFavourite(song.getId()));
    }
}
