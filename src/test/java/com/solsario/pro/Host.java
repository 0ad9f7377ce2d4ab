package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solsario.utils.AppConfig;
import com.solsario.utils.EventBusHolder;
import com.squareup.picasso.PicassoProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.SongServer;

/**
 * The host's part around the app under Robolectric, as a device would do it: the server stand-in, Picasso's
 * provider, the main looper with its delays, and the activities the app starts.
 */
public final class Host {
    public static SongServer server;

    /**
     * App statics outlive a single test, so every shared field is reset here before a test builds
     * any screen.
     */
    public static void boot() {
        // a new bus, so the screens of earlier tests hear nothing
        try {
            java.lang.reflect.Field bus = EventBusHolder.class.getDeclaredField("bus");
            bus.setAccessible(true);
            bus.set(null, new EventBus());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server = SongServer.start();
        // Null makes the next PlaylistManager build its helper on this test's application.
        AppConfig.database = null;
        AppConfig.playlist.clear();
        AppConfig.playlistKey = "";
        PlayerService.player = null;
        AppConfig.baseUrl = server.baseUrl;
        // Picasso.get() takes its context from this provider, which must exist before any image
        // loads.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the device's media: every song url plays for three minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private static ServiceController<PlayerService> player;
    private static NetworkInfo network;

    /** Takes the device's network away, or gives it back. */
    public static void online(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            // The network is saved on the way off so that online(true) can put the same one back;
            // call online(false) first.
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /** Hands the services the app started to PlayerService, as Android would, and ends it when it stops. */
    public static PlayerService services() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // A new service is built when none exists yet or the last one was destroyed.
            if (player == null || PlayerService.getInstance() == null) {
                player = Robolectric.buildService(PlayerService.class).create();
            }
            player.withIntent(intent).startCommand(0, 1);
            // A service that stopped itself is destroyed, as Android would do; the next intent
            // then creates a fresh one.
            if (shadowOf(player.get()).isStoppedBySelf()) {
                player.destroy();
            }
            // Idling runs what the command posted before the next intent is handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when the last command stopped the service.
        return PlayerService.getInstance();
    }

    /** Pulls the swipe-to-refresh layout down, as a user does. */
    public static void refresh(View swipeLayout) throws ReflectiveOperationException {
        // setRefreshing does not call the listener, so it is read from the library's private
        // field; renaming that field breaks this.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeLayout)).onRefresh();
    }

    /** Opens the menu of a song row. */
    public static void rowMenu(RecyclerView list, int position) {
        text(list, position, R.id.tv_songlist_name);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_songlist_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the popup menu shown last. */
    public static ListView popup() {
        java.util.List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window added is the popup shown last. findList returns null if that window
        // holds no list.
        return findList(windows.get(windows.size() - 1));
    }

    /** Chooses the item of the popup menu shown last, as a user taps it. */
    public static void choose(String title) {
        ListView menu = popup();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                // The looper is idled after the click, so the item's handler has run when this
                // returns.
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Runs the main looper, 50 ms of its clock at a time, until done holds (10 s at most). */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper's fake clock, which runs delayed posts. The short real
            // sleep lets the server's threads answer, and the deadline is in wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** MainActivity as the advert screen starts it, with its home list shown. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows(main.findViewById(R.id.rv_latest));
        return main;
    }

    /** Waits for the list's rows and returns it. */
    public static RecyclerView rows(RecyclerView list) {
        runUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    /** The text of a view of a list row, e.g. a song's title. */
    public static String text(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // A row has a holder only after the scroll's layout pass, so this waits for it.
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Launches the activity the app started, which must be of the given type. */
    public static <T extends Activity> T launchNext(Class<T> type) {
        runUntil(() -> nextStarted() != null);
        // This call consumes the intent, unlike the peek in nextStarted, so each started activity
        // launches only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the app's own intent so the activity sees the extras it was given.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
