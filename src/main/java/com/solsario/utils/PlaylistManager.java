/*
 * Keeps three named song lists (recent, favourites and the playlist) in one songs table of the
 * helper held in AppConfig.database. Each row holds the list name, the song id and the
 * Java-serialized song. The public methods only choose a list name and pass it to put, remove or
 * get, and get reads rows back by rowid, so insertion order gives newest first.
 */
package com.solsario.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.data.DatabaseHelper;
import app.core.model.Song;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The local song lists over DatabaseHelper: recent songs, favourites and the user's playlist, newest first.
 */
public class PlaylistManager {
  /**
   * These strings are stored in the list column, so changing one leaves rows saved under the old
   * name unread.
   */
  private static final String RECENT = "recent";
  private static final String FAVOURITE = "favourite";
  private static final String PLAYLIST = "playlist";

  public PlaylistManager(Context context) {
    // The helper is made once and shared by every instance, and the application context keeps it
    // from holding an activity; Host.boot sets it back to null so each test builds a new one.
    if (AppConfig.database == null) {
      AppConfig.database = new DatabaseHelper(context.getApplicationContext());
    }
  }

  public void addRecent(Song song) {
    put(RECENT, song);
  }

  public ArrayList<Song> getRecentSongs(boolean newestFirst, int limit) {
    return get(RECENT, newestFirst, limit);
  }

  public boolean isFavourite(String id) {
    Cursor cursor = AppConfig.database.getReadableDatabase().rawQuery(
        "SELECT 1 FROM songs WHERE list = ? AND id = ?", new String[] {FAVOURITE, id});
    try {
      return cursor.moveToFirst();
    } finally {
      cursor.close();
    }
  }

  public void addFavourite(Song song) {
    put(FAVOURITE, song);
  }

  public void removeFavourite(String id) {
    remove(FAVOURITE, id);
  }

  public ArrayList<Song> getFavourites() {
    return get(FAVOURITE, true, -1);
  }

  public void addToPlaylist(Song song) {
    put(PLAYLIST, song);
  }

  /** Takes the song out of the stored playlist when permanently is set; otherwise only a screen drops it. */
  public void removeFromPlaylist(String id, boolean permanently) {
    if (permanently) {
      remove(PLAYLIST, id);
    }
  }

  public ArrayList<Song> getPlaylist() {
    return get(PLAYLIST, true, -1);
  }

  private void put(String list, Song song) {
    ContentValues values = new ContentValues();
    values.put("list", list);
    values.put("id", song.getId());
    values.put("song", toBytes(song));
    // If the insert conflicts with a unique key, SQLite deletes the old row and inserts a new one
    // with a new rowid, so a re-added song moves to the newest end.
    AppConfig.database.getWritableDatabase().insertWithOnConflict("songs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  private void remove(String list, String id) {
    AppConfig.database.getWritableDatabase().delete("songs", "list = ? AND id = ?", new String[] {list, id});
  }

  private ArrayList<Song> get(String list, boolean newestFirst, int limit) {
    ArrayList<Song> songs = new ArrayList<>();
    // A limit of 0 or less sends no LIMIT; getFavourites passes -1 and reads the whole list, while
    // getRecentSongs(true, 20) reads the 20 highest rowids.
    Cursor cursor = AppConfig.database.getReadableDatabase().query("songs", new String[] {"song"}, "list = ?",
        new String[] {list}, null, null, "rowid " + (newestFirst ? "DESC" : "ASC"), limit > 0 ? String.valueOf(limit) : null);
    try {
      while (cursor.moveToNext()) {
        songs.add(fromBytes(cursor.getBlob(0)));
      }
    } finally {
      cursor.close();
    }
    return songs;
  }

  private static byte[] toBytes(Song song) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // Song must be Serializable; a write failure becomes an unchecked IllegalStateException, so
      // callers need no try block.
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(song);
      out.close();
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Song fromBytes(byte[] data) {
    try {
      return (Song) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
