/*
 * Stores one playback position per video id in a single SQLite table, with the position kept as
 * text. savePosition replaces any earlier row for the same id. getSavedPosition parses the text
 * back to a Long, or returns null when the id has no row.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The last playback position of each video, saved on leaving it and read to resume it.
public class PlaybackPositionDb extends SQLiteOpenHelper {

    public PlaybackPositionDb(Context context) {
        super(context, "playback_position.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Position (videoId TEXT PRIMARY KEY, position TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only one: nothing to migrate
    }

    public void savePosition(String videoId, String position) {
        ContentValues values = new ContentValues();
        values.put("videoId", videoId);
        values.put("position", position);
        // CONFLICT_REPLACE on the videoId primary key turns a second save for the same id into an
        // overwrite, so each video keeps only its latest position.
        getWritableDatabase().insertWithOnConflict("Position", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Runs the same query as getSavedPosition and keeps only whether a row exists.
     */
    public boolean hasSavedPosition(String videoId) {
        return getSavedPosition(videoId) != null;
    }

    public Long getSavedPosition(String videoId) {
        try (Cursor cursor = getReadableDatabase()
                .rawQuery("SELECT position FROM Position WHERE videoId=?", new String[]{videoId})) {
            // The text is parsed with Long.valueOf, so "15000" gives 15000L, and a stored value
            // that is not a whole number throws NumberFormatException.
            return cursor.moveToFirst() ? Long.valueOf(cursor.getString(0)) : null;
        }
    }
}
