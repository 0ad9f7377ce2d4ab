package app.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsario.utils.AppConfig;

/**
 * The app's local database: one table of songs, each kept in a named list (recent, favourite, playlist).
 * A song is stored serialized; the row id orders a list by when the song was put there.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  public DatabaseHelper(Context context) {
    super(context, AppConfig.databaseName, null, AppConfig.dbVersion);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The (list, id) key lets one song sit in several lists, but only once in each.
    db.execSQL("CREATE TABLE songs (list TEXT NOT NULL, id TEXT NOT NULL, song BLOB NOT NULL, PRIMARY KEY (list, id))");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change drops every stored list; nothing is migrated.
    db.execSQL("DROP TABLE IF EXISTS songs");
    onCreate(db);
  }
}
