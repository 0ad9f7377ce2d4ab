/*
 * Splash screen that waits 500 ms and then starts the next screen. A push notification with a
 * category, artist or album id other than "0" opens SongDetailActivity for that list, checked in
 * that order; otherwise AdvertActivity opens. The push flags come from the launch intent and are
 * stored in AppConfig while onCreate runs, before the delayed start reads them.
 */
package com.solsario.pro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solsario.utils.AppConfig;
import com.solsario.utils.PlaylistManager;
import com.solsario.utils.SongHelper;
import com.solsario.utils.RewardManager;

import app.core.model.MediaType;
import app.core.model.SongDetailParams;

public class SplashActivity extends AppCompatActivity {
    RewardManager splashHelper;

    private void startNextScreen() {
        Intent intentMainActivity;
        // The first id that isn't "0" wins, so a push carrying both a category and an artist opens
        // the category.
        if (AppConfig.isPushNotification && !AppConfig.pushCategoryId.equals("0")) {
            intentMainActivity = new Intent(SplashActivity.this, SongDetailActivity.class);
            intentMainActivity.putExtra("isPush", true);
            intentMainActivity.putExtra("item", detailParams(MediaType.CATEGORY, AppConfig.pushCategoryId, AppConfig.pushCategoryName));
        } else if (AppConfig.isPushNotification && !AppConfig.pushArtistId.equals("0")) {
            intentMainActivity = new Intent(SplashActivity.this, SongDetailActivity.class);
            intentMainActivity.putExtra("isPush", true);
            intentMainActivity.putExtra("item", detailParams(MediaType.SINGER, AppConfig.pushArtistId, AppConfig.pushArtistName));
        } else if (AppConfig.isPushNotification && !AppConfig.pushAlbumId.equals("0")) {
            intentMainActivity = new Intent(SplashActivity.this, SongDetailActivity.class);
            intentMainActivity.putExtra("isPush", true);
            intentMainActivity.putExtra("item", detailParams(MediaType.ALBUM, AppConfig.pushAlbumId, AppConfig.pushAlbumName));
        } else {
            intentMainActivity = new Intent(SplashActivity.this, AdvertActivity.class);
        }
        // finish() removes the splash screen, so back doesn't return to it.
        intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMainActivity);
        finish();
    }

    /** The list SongDetailActivity opens, which it reads under "item". */
    private SongDetailParams detailParams(MediaType type, String id, String name) {
        SongDetailParams params = new SongDetailParams();
        params.setType(type);
        params.setId(id);
        params.setName(name);
        return params;
    }

    /**
     * SYSTEM_UI_FLAG_FULLSCREEN hides the status bar while the splash screen shows.
     */
    void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        new SongHelper(this);
        splashHelper = new RewardManager(this);
        new PlaylistManager(this);
        hideSystemUi();
        // This 500 ms call is always scheduled, and it is the only one, so the next screen starts
        // once.
        new Handler().postDelayed(() ->
                startNextScreen(), 500);
        // When the RewardManager is active, the flags are not read and AppConfig keeps its earlier
        // values.
        if (!splashHelper.isActive()) {
            try {
                // A launch with no extras makes getExtras() return null; the call then throws, and
                // the catch sets the flag to false.
                AppConfig.isPushNotification = getIntent().getExtras().getBoolean("ispushnoti", false);
            } catch (Exception e) {
                AppConfig.isPushNotification = false;
            }
            try {
                AppConfig.isNotification = getIntent().getExtras().getBoolean("isnoti", false);
            } catch (Exception e) {
                AppConfig.isNotification = false;
            }
        }
    }
}
