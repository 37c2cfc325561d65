package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Owns the History table: one row for each video opened in the player.
public class HistoryDbHelper extends SQLiteOpenHelper {

    public HistoryDbHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE History (id INTEGER PRIMARY KEY AUTOINCREMENT, strVideoId TEXT,"
                + " strFolderName TEXT, strTumbPath TEXT, strDisplayName TEXT, strSize TEXT, strDuration TEXT,"
                + " strDateModification TEXT, strTitle TEXT, strVideoUri TEXT, strResolution TEXT,"
                + " strOrientation INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only one: nothing to migrate
    }
}
