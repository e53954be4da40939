package hk.velbevo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import hk.velbevo.setting.UserdicHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Looks candidates up in the dictionary database and holds the list that is shown. The view
 * managers walk the list with hasNextWord and getNextWord from its first word after each refresh.
 */
public class CandidatesController {

    /**
     * Romanisation system ids chosen in the "pinyins" preference, read at each field start;
     * SettingFragment publishes them too.
     */
    public static String[] prefPinyinIDs = {"2"};

    /** The candidates shown; the index of a word is the index pickSuggestionManually takes. */
    public ArrayList<String> words;

    private int nextWordIndex;

    private Context context;

    private VELBEVOOpenHelper openHelper;

    public CandidatesController(Context context) {
        this.context = context;
        openHelper = new VELBEVOOpenHelper(context);
        Set<String> ids = PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet("pinyins", null);
        prefPinyinIDs = ids == null || ids.isEmpty() ? new String[] {"2"}
                : ids.toArray(new String[ids.size()]);
    }

    /**
     * Words whose pinyin starts with the letters, from the chosen systems and the user's own
     * words, most frequent first.
     */
    public ArrayList<String> getCandidateWords(String letters) {
        StringBuilder ids = new StringBuilder();
        String[] args = new String[prefPinyinIDs.length + 2];
        args[0] = letters + "%";
        for (int i = 0; i < prefPinyinIDs.length; i++) {
            ids.append(i == 0 ? "?" : ", ?");
            args[i + 1] = prefPinyinIDs[i];
        }
        args[args.length - 1] = Integer.toString(UserdicHandler.USERDIC_GENRE_ID);
        return query("SELECT word FROM master_4 WHERE pinyin LIKE ? AND (genre_id IN (" + ids
                + ") OR genre_id >= ?) GROUP BY word ORDER BY MAX(frequency) DESC", args);
    }

    /** English words that start with the letters, most frequent first. */
    public ArrayList<String> getEnglishWords(String letters) {
        return query("SELECT word FROM english WHERE word LIKE ? ORDER BY frequency DESC",
                new String[] {letters + "%"});
    }

    public ArrayList<String> getEmoticons() {
        return new ArrayList<String>(
                Arrays.asList(context.getResources().getStringArray(R.array.emoticons)));
    }

    /** Replaces the list (null clears it) and starts the walk again from its first word. */
    public void refreshCandidates(ArrayList<String> candidates) {
        words = candidates;
        nextWordIndex = 0;
    }

    public boolean hasNextWord() {
        return words != null && nextWordIndex < words.size();
    }

    public String getNextWord() {
        return words.get(nextWordIndex++);
    }

    private ArrayList<String> query(String sql, String[] args) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        ArrayList<String> result = new ArrayList<String>(cursor.getCount());
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return result;
    }
}
