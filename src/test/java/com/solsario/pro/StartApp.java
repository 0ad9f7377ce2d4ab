/*
 * Each loop step prints the current activity, lets an advert video run to its end, waits for the
 * next started activity, and builds that activity with Robolectric from the same intent. The loop
 * stops at MainActivity, which is printed once its list has rows. Native graphics mode and the
 * fixed screen qualifiers give the views real pixels and a fixed size for the saved picture.
 */
package com.solsario.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (not a test; `mvn test` does not run it): the app from its launcher activity under Robolectric,
 * with the server stand-in, until MainActivity shows. Prints each screen and saves the last as
 * target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException, ClassNotFoundException {
        Host.boot();
        System.out.println("server stand-in at " + Host.server.baseUrl);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(activity instanceof MainActivity)) {
            show(activity);
            // Only a screen with a video view takes this step; for the others findViewById returns
            // null.
            VideoView video = activity.findViewById(R.id.video_view);
            if (video != null) {
                // the device plays the advert's video to its end
                Host.runUntil(() -> shadowOf(video).getOnCompletionListener() != null || Host.nextStarted() != null);
                // If the advert has already started the next activity, its completion callback is
                // not fired, so that activity is not started a second time.
                if (Host.nextStarted() == null) {
                    shadowOf(video).getOnCompletionListener().onCompletion(null);
                }
            }
            Host.runUntil(() -> Host.nextStarted() != null);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The class named in the intent's component is loaded and built with that same intent,
            // so its extras reach the new activity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        }
        RecyclerView list = activity.findViewById(R.id.rv_latest);
        // Requires at least one laid-out row, so the printout and picture show content.
        Host.runUntil(() -> list.getChildCount() > 0);
        show(activity);
        save(activity, new File("target/screen-main.png"));
    }

    private static void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        // The toolbar title is appended only for AppCompat activities that have a support action
        // bar.
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? " | toolbar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle() : ""));
        printRows(root);
    }

    /**
     * Descends only into visible view groups, so hidden subtrees are skipped; each child of a
     * RecyclerView is printed as one row and not searched further.
     */
    private static void printRows(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  row " + i + ": " + texts(list.getChildAt(i)));
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Concatenates the text of every TextView under the view depth first, each followed by a
     * space; a TextView's own children are not visited.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * A window not yet laid out has width 0; measuring it exactly at display size gives the decor
     * view a size so it can be drawn. Views already laid out are left as they are.
     */
    private static void layout(View root) {
        if (root.getWidth() == 0) {
            int width = root.getResources().getDisplayMetrics().widthPixels;
            int height = root.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
    }

    private static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; show runs before save, so that size is
        // not zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
