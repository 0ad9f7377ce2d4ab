/*
 * Runs the main screen: a navigation drawer switches content screens (fragments) inside one
 * container, a sliding player panel sits over them, and a rewarded video ad is loaded and shown on
 * creation. Every drawer choice goes through showFragment, which clears the back stack and either
 * replaces the container with the dashboard or hides the first fragment and adds the new one under
 * a title tag. onBackPressed reads those same tags to decide what title to show after a pop.
 * fragmentManager must be set in onCreate before showHomeFragment runs, because showFragment
 * depends on it; navigationView, slidingPanel, activeDialog and appContext are inherited from
 * BaseActivity.
 */
package com.solsario.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appnext.base.Appnext;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.solsario.utils.AppConfig;
import com.solsario.utils.NetworkUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.ui.fragment.AlbumsFragment;
import app.ui.fragment.ArtistFragment;
import app.ui.fragment.CategoriesFragment;
import app.ui.fragment.DownloadsFragment;
import app.ui.fragment.FavouriteFragment;
import app.ui.fragment.HomeFragment;
import app.ui.fragment.MyPlaylistFragment;
import app.ui.fragment.ProductionAlbumFragment;
import app.ui.fragment.ProductionFragment;
import app.fragment.RecentSongsFragment;
import app.fragment.SongByTabFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy only if it
     * still points to this instance, so a newer instance is not wiped by an older one's teardown.
     */
    public static MainActivity instance;
    private FragmentManager fragmentManager;
    /**
     * Created in loadRewardedAd and shown by showRewardedAd once its load callback fires.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the font library's wrapper before the superclass sees it, so
        // views inflated by this activity go through that wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Fragment fragment;

        // Each drawer id maps to a screen and a title string; that string becomes the action bar
        // title, the fragment tag and the back-stack name.
        switch (item.getItemId()) {

            case R.id.nav_home:
                fragment = new HomeFragment();
                showFragment(fragment, getString(R.string.dashboard));
                break;
            case R.id.nav_production:
                fragment = new ProductionFragment();
                showFragment(fragment, getString(R.string.production));
                break;

            case R.id.nav_downloads:

                // Downloads opens only with a network connection; otherwise nothing changes except
                // the drawer closing below.
                if (NetworkUtils.isConnected(appContext)) {
                    fragment = new DownloadsFragment();
                    showFragment(fragment, getString(R.string.downloads));
                }
                break;

            case R.id.nav_allsongs:
                fragment = SongByTabFragment.newInstance("", "layout_tab_new");
                showFragment(fragment, getString(R.string.all_songs));
                break;

            case R.id.nav_category:
                fragment = new CategoriesFragment();
                showFragment(fragment, getString(R.string.categories));
                break;

            case R.id.nav_artist:
                fragment = new ArtistFragment();
                showFragment(fragment, getString(R.string.artist));
                break;

            case R.id.nav_albums:
                fragment = new AlbumsFragment();
                showFragment(fragment, getString(R.string.albums));
                break;

            case R.id.nav_recent:
                fragment = new RecentSongsFragment();
                showFragment(fragment, getString(R.string.recent));
                break;

            case R.id.nav_favourite:
                fragment = new FavouriteFragment();
                showFragment(fragment, getString(R.string.favourite));
                break;

            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment();
                showFragment(fragment, getString(R.string.myplaylist));
                break;

            // Suggestion and settings start separate activities and leave the fragment stack
            // untouched.
            case R.id.nav_suggest:
                Intent intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);

                break;

            case R.id.nav_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;

        }

        // Runs for every item, including ids not matched above, and the method always returns true
        // so the item is shown as selected.
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);

        return true;
    }

    public void showFragment(final Fragment fragment, final String fragment_tag) {

        // This loop runs once per back-stack entry before the new transaction is built.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Only the dashboard replaces the container. Every other screen is added with its tag and
        // goes on the back stack with that tag, so later back presses can find it by tag. The
        // popped screens leave the dashboard, the first fragment, to hide under the new one.
        if (!fragment_tag.equals(getString(R.string.dashboard))) {
            // Relies on the container already holding a fragment, which showHomeFragment provides
            // in onCreate; with an empty fragment list get(0) would throw.
            transaction.hide(fragmentManager.getFragments().get(0));
            transaction.add(R.id.fragment, fragment, fragment_tag);
            transaction.addToBackStack(fragment_tag);
        } else {
            transaction.replace(R.id.fragment, fragment, fragment_tag);
        }

        transaction.commit();

        // getSupportActionBar() may return null, for example when no toolbar is set, so the title update is skipped
        // in that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fragment_tag);
        }

        // Collapses an expanded player panel so the newly shown screen is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onBackPressed() {

        // Each press handles only the first case that applies, in this order: open drawer, showing
        // dialog, expanded panel, then fragment navigation.
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else {

            // With no back-stack entries the dashboard is on top, so the user is asked before the
            // activity finishes.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                showExitDialog();
            }
            else {

                String fragment_tag = null;
                boolean goBack = true;

                // If the production screen is present, the title after the pop falls back to the
                // tab_new string instead of the revealed fragment's tag.
                if ((fragmentManager.findFragmentByTag(getString(R.string.production)) instanceof ProductionFragment)) {
                    fragment_tag = getString(R.string.tab_new);
                } else if ((fragmentManager.findFragmentByTag("production_album") instanceof ProductionAlbumFragment)) {
                    // from a production album, return to the production list instead of popping
                    goBack = false;
                    // showFragment pops every entry and pushes a fresh production screen, so this
                    // press does not call super and no extra pop happens.
                    showFragment(new ProductionFragment(), getString(R.string.production));
                } else {
                    // the screen under the top back-stack entry is the one shown after the pop
                    fragment_tag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag();
                }

                if (goBack) {
                    // A missing or empty tag, such as a fragment added without one, also falls
                    // back to the tab_new title.
                    if (fragment_tag == null || fragment_tag.equals("")) {
                        fragment_tag = getString(R.string.tab_new);
                    }

                    // The drawer check returns to home whatever screen the pop reveals.
                    navigationView.setCheckedItem(R.id.nav_home);

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(fragment_tag);
                    }
                    // The superclass pops the top back-stack entry added by showFragment.
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // Fills the base layout's content_frame with this screen's own layout.
        getLayoutInflater().inflate(R.layout.content_main, contentFrameLayout);

        AppConfig.isMainActivityOpen = true;
        WindowUtils.applyStyle(getWindow());
        // Must precede showHomeFragment, which reads fragmentManager.
        fragmentManager = getSupportFragmentManager();

        Appnext.init(appContext);
        navigationView.setNavigationItemSelectedListener(this);
        showHomeFragment();

        // Loading runs on every creation, and a loaded ad is shown at once from its callback.
        loadRewardedAd();
    }

    @Override
    protected void onDestroy() {

        if (instance == this) instance = null;
        AppConfig.isMainActivityOpen = false;
        // The stop action is sent only when a player exists and is not playing.
        if (PlayerService.player != null && !PlayerService.player.isPlaying()) {
            // Sends the player service its stop action only when playback is idle, so a track that
            // is still playing keeps going after the activity is destroyed.
            Intent i = new Intent(getApplicationContext(), PlayerService.class);
            i.setAction("action.ACTION_STOP");
            startService(i);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showExitDialog() {

        AlertDialog.Builder builder;
        // The dialog theme is passed only on Lollipop and later; earlier versions use the default
        // builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        }
        else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));

        builder.setPositiveButton(getString(R.string.exit), (dialog, which) -> finish());
        // Cancel does nothing beyond the dialog's own dismissal on a button press.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

        });

        builder.show();
    }

    private void loadRewardedAd() {

        // The completion callback is empty, so loading below does not wait for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });

        // The ad unit id comes from a string resource.
        rewardedAd = new com.google.android.gms.ads.rewarded.RewardedAd(this, getString(R.string.admob_app_video_reward));

        com.google.android.gms.ads.rewarded.RewardedAdLoadCallback adLoadCallback = new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // The ad is shown as soon as it loads; a failed load is ignored, so nothing is
                // shown.
                showRewardedAd();
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private void showRewardedAd() {

        // All callbacks are empty, so earning a reward, opening or closing the ad has no effect in
        // this activity.
        com.google.android.gms.ads.rewarded.RewardedAdCallback reward = new com.google.android.gms.ads.rewarded.RewardedAdCallback() {
            public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
            }

            public void onRewardedAdClosed() {
            }

            public void onRewardedAdOpened() {
            }
        };

        // Called only from the load callback, so rewardedAd has been created and loaded by this
        // point.
        rewardedAd.show(this, reward);
    }

    private void showHomeFragment() {
        // Passing the dashboard title sends showFragment down its replace path, so the home screen
        // is never put on the back stack.
        showFragment(new HomeFragment(), getResources().getString(R.string.dashboard));
        navigationView.setCheckedItem(R.id.nav_home);
    }
}
