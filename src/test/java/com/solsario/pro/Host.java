package com.solsario.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsario.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.SongServer;

/**
 * The host's part around the app under Robolectric, as a device would do it: the server stand-in, Picasso's
 * provider, the main looper with its delays, and the activities the app starts.
 */
public final class Host {
    public static SongServer server;

    public static void boot() {
        server = SongServer.start();
        AppConfig.baseUrl = server.baseUrl;
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Runs the main looper, 50 ms of its clock at a time, until done holds (10 s at most). */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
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
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Launches the activity the app started, which must be of the given type. */
    public static <T extends Activity> T launchNext(Class<T> type) {
        runUntil(() -> nextStarted() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
