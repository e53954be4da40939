/*
 * Static helpers over the SQLite history table opened through VELBEVOOpenHelper: they read the
 * newest words, record a word, and clear the table. Each call opens its own database and closes it
 * before returning.
 */
package hk.velbevo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reads and writes the input history words
 */
public class HistoryController extends Activity {

    /*
     * Returns the 40 most recent history words
     */
    public static ArrayList<String> getHistoryWords() {
        // Opens the database through SoftKeyboard.getContext(), so the keyboard must already be
        // running.
        SQLiteDatabase db = (new VELBEVOOpenHelper(SoftKeyboard.getContext())).getWritableDatabase();

        // Highest id first, so the newest words come first; LIMIT 0,40 means offset 0 and at most
        // 40 rows.
        Cursor cursor = db.rawQuery("SELECT word FROM history ORDER BY id DESC LIMIT 0,40", null);
        ArrayList<String> rs = new ArrayList<String>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                rs.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return rs;
    }

    /*
     * Insert a word into the history table, replacing an older entry of it
     */
    public static void addHistoryWord(String word) {
        try {
            SQLiteDatabase db = (new VELBEVOOpenHelper(SoftKeyboard.getContext())).getWritableDatabase();
            db.beginTransaction();
            try {
                // Delete then insert in one transaction keeps one row per word and gives it the
                // newest id, so re-adding an old word moves it to the front.
                db.execSQL("DELETE FROM history WHERE word = ?", new Object[] {word});
                db.execSQL("INSERT INTO history (word) VALUES (?)", new Object[] {word});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        } catch (SQLiteException e) {
            Log.d("StackTrace", e.getStackTrace().toString());
        }
    }

    /*
     * Clear history candidates
     */
    public static void eraseHistoryCandidates(Context context) {
        try {
            SQLiteDatabase db = (new VELBEVOOpenHelper(context)).getWritableDatabase();
            db.execSQL("DELETE FROM history");
            db.close();
        } catch (SQLiteException e) {
            Log.d("StackTrace", e.getStackTrace().toString());
        }
    }
}
