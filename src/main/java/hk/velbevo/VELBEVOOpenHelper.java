package hk.velbevo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database copied from a pre-built asset instead of one built in onCreate. The version of
 * the copied content is kept in default shared preferences under db_ver.
 */
public class VELBEVOOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "cpimea.sqlite3";
    public static final int DATABASE_VERSION = 19;
    // The replaced file, kept until replicateUserDicTable() has read the user's words from it.
    private static final String OLD_DATABASE_NAME = DATABASE_NAME + ".old";

    // Key for sharedPreferences
    private String SP_KEY_DB_VER = "db_ver";
    private Context context;

    public VELBEVOOpenHelper(Context context) {
        // Must use default SQLiteDatabase factory
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        initialize();
    }

    /** Initializes database. Must be called before database connection is used. */
    private void initialize() {
        // If database file already exists and needs to be updated, then it should be set aside.
        // Update when database content version differs from the version saved in app's preference.
        if (databaseExists()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The default of 1 means an existing file with no recorded version counts as stale
            // whenever DATABASE_VERSION is not 1, so it is set aside and copied again.
            int settingDatabaseVersion = pref.getInt(SP_KEY_DB_VER, 1);
            if (DATABASE_VERSION != settingDatabaseVersion) {
                // Update preference's version takes place in createDatabase().
                if (!context.getDatabasePath(DATABASE_NAME).renameTo(context.getDatabasePath(OLD_DATABASE_NAME))) {
                    Log.w("SQLDB1", "Unable to update database");
                }
            }
        }

        // Write pre-built database to filesystem
        if (!databaseExists()) {
            // The asset must be in place before replicateUserDicTable(), because that method opens
            // the file through getWritableDatabase() and would otherwise get a new, empty
            // database.
            createDatabase();
            replicateUserDicTable();  // Recover USER_DIC table's data
        }
    }

    /** Returns true if database file already exists, false otherwise. */
    private boolean databaseExists() {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        return dbFile.exists();
    }

    /** Deploys the pre-built database file located in asset directory into device's filesystem. */
    private void createDatabase() {
        String rawDbParent = context.getDatabasePath(DATABASE_NAME).getParent();
        String rawDbFile = context.getDatabasePath(DATABASE_NAME).getPath();

        // Create destination folder if not present
        File dir = new File(rawDbParent);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.w("SQLDB2", "Unable to create database directory");
                return;
            }
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(DATABASE_NAME);
            os = new FileOutputStream(rawDbFile);
            byte[] buffer = new byte[1024];
            int count;
            // read() returns -1 at end of stream, so the loop stops once count is not positive.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            os.flush();

            // Update database version in preference
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(SP_KEY_DB_VER, DATABASE_VERSION);
            editor.commit();

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

    /** Replicates the user dictionary table's data from the replaced file, if there was one. */
    private void replicateUserDicTable() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(
                    context.getDatabasePath(OLD_DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            db.delete("cpimea_userdic", null, null);
            Cursor c = oldDb.rawQuery("SELECT pinyin, words FROM cpimea_userdic", null);

            for (;c.getPosition() + 1 < c.getCount();) {
                c.moveToNext();
                ContentValues values = new ContentValues();
                values.put("pinyin", c.getString(0));
                values.put("words", c.getString(1));
                db.insert("cpimea_userdic", null, values);
            }
            c.close();
            oldDb.close();
            SQLiteDatabase.deleteDatabase(context.getDatabasePath(OLD_DATABASE_NAME));
        } catch (SQLiteException sqle) {
            Log.d("StackTrace", sqle.getStackTrace().toString());
        }
    }

    /**
     * Empty because the schema and data come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Version changes are handled by deleting and copying the file again in initialize(), so
     * nothing is migrated here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing
    }
}
