package com.solsario.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solsario.pro.R;
import com.solsario.pro.WindowUtils;

import app.core.model.Song;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The song actions a screen offers (play, add to playlist, share, download) and the small window and
 * formatting helpers of the screens.
 */
public class SongHelper {

  /** Receives the position of a tapped song and the kind of list it is in. */
  public interface SongClickCallback {
    void onSongClick(int position, String type);
  }

  private final Context context;
  private final SongClickCallback callback;

  public SongHelper(Context context) {
    this(context, null);
  }

  public SongHelper(Context context, SongClickCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  public boolean isNetworkAvailable() {
    return NetworkUtils.isConnected(context);
  }

  public void setupWindow(Window window) {
    WindowUtils.applyStyle(window);
  }

  public void adjustWindow(Window window) {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  /** The query string of a suggestion, each value URL-encoded. */
  public String buildSuggestionParams(String name, String title, String artist, String description) {
    return "name=" + encode(name) + "&title=" + encode(title) + "&artist=" + encode(artist)
        + "&description=" + encode(description);
  }

  public Drawable createColorBackground(int color) {
    GradientDrawable background = new GradientDrawable();
    background.setColor(color);
    // This is 8 dp in pixels: at density 2 the corners round by 16 px.
    background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
    return background;
  }

  public void onSongClick(int position, String type) {
    // Without a callback a tap is ignored.
    if (callback != null) {
      callback.onSongClick(position, type);
    }
  }

  /** The edge in pixels of a square grid cell, for the given columns and the spacing in dp around them. */
  public int getGridItemSize(int columns, int spacingDp) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int spacing = (int) (spacingDp * metrics.density);
    // The spacing is cut to whole pixels first. Example: 1080 px wide, 3 columns and 4 dp at
    // density 2 give spacing 8 and (1080 - 8 * 4 * 2) / 3 = 338 px, rounded down.
    return (metrics.widthPixels - spacing * (columns + 1) * 2) / columns;
  }

  public boolean isYoutubeInstalled() {
    try {
      context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public void addToPlaylist(Song song, boolean showToast) {
    new PlaylistManager(context).addToPlaylist(song);
    if (showToast) {
      Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
    }
  }

  /** Sends the song's title and link; with chooser the user picks the app from a chooser. */
  public void shareSong(Song song, boolean chooser) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, song.getTitle());
    intent.putExtra(Intent.EXTRA_TEXT, song.getTitle() + " - " + song.getArtist() + "\n" + song.getUrl());
    if (chooser) {
      intent = Intent.createChooser(intent, context.getString(R.string.share));
    }
    // Needed when context is not an activity; on the chooser path the flag goes on the chooser
    // intent.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /** Hands the song's file to Android's DownloadManager, saved under Music. */
  public void downloadSong(Song song) {
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(song.getUrl()));
    request.setTitle(song.getTitle());
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    // The title becomes the file name as it is, with .mp3 added.
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, song.getTitle() + ".mp3");
    ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    // The song is marked downloaded as soon as it is queued, before the file arrives.
    song.setDownloaded(true);
  }

  /** 950 -> "950", 1500 -> "1.5K", 2300000 -> "2.3M". */
  public String formatCount(double count) {
    if (count < 1000) {
      // Below 1000 the fraction is cut off: 950.7 -> "950".
      return String.valueOf((long) count);
    }
    if (count < 1000000) {
      // Locale.US keeps a dot as the decimal mark whatever the device language.
      return String.format(Locale.US, "%.1fK", count / 1000);
    }
    return String.format(Locale.US, "%.1fM", count / 1000000);
  }

  /** A size in bytes as KB or MB. */
  public String formatSize(double bytes) {
    if (bytes < 1024 * 1024) {
      // Rounded to whole kilobytes: 1536 -> "2 KB", 500 -> "0 KB". From 1048576 bytes on it reads
      // "1.0 MB".
      return String.format(Locale.US, "%.0f KB", bytes / 1024);
    }
    return String.format(Locale.US, "%.1f MB", bytes / (1024 * 1024));
  }

  private static String encode(String value) {
    try {
      // Spaces become '+'. Every Java platform supports UTF-8, so the catch is not expected to
      // run.
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
