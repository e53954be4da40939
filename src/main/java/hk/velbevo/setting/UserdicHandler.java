/*
 * Manages user dictionary words stored in the master_4 table, where rows with genre_id of at least
 * USERDIC_GENRE_ID count as user entries. Static helpers read up to 40 of them, insert a row with
 * the next free genre ID, and delete by genre ID. Each helper opens its own database through
 * VELBEVOOpenHelper and closes it before returning. getUserdicDialog builds the add, edit and
 * delete dialog on top of those helpers, and an edit is a delete followed by an insert. As an
 * activity, the class takes text shared through ACTION_SEND, opens that dialog for it, and sends
 * its task to the back when the dialog closes.
 */
package hk.velbevo.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import hk.velbevo.VELBEVOOpenHelper;
import hk.velbevo.R;

import java.util.ArrayList;

public class UserdicHandler extends FragmentActivity {

    /**
     * The new row's genre ID is one above the highest user ID, or USERDIC_GENRE_ID when there is
     * none. For example, existing IDs 501 and 503 give 504. MAX returns NULL on no rows, which is
     * why the null check keeps 501.
     */
    public static void insertUserdicRecord(Context context, String pinyin, String word){
        VELBEVOOpenHelper velbevoDB = new VELBEVOOpenHelper(context);
        SQLiteDatabase db = velbevoDB.getWritableDatabase();

        int genreID = USERDIC_GENRE_ID;

        Cursor cursor = db.rawQuery(
                "SELECT MAX(genre_id) FROM master_4 " +
                        "WHERE genre_id >= " + USERDIC_GENRE_ID, null);

        if (cursor.moveToNext() && cursor.getString(0) != null)
            genreID = Integer.parseInt(cursor.getString(0)) + 1;

        ContentValues cv = new ContentValues();

        cv.put("pinyin",pinyin);
        cv.put("word",word);
        cv.put("frequency",USERDIC_FREQUENCY);
        cv.put("genre_id",genreID);

        db.insert(
                "master_4",
                null,
                cv);

        cursor.close();
        db.close();
    }

    /**
     * Removes every row with that genre ID. The "-1" passed for new words matches no row made by
     * insertUserdicRecord, since those start at 501.
     */
    public static void deleteUserdicRecord(Context context, String genreID){
        VELBEVOOpenHelper velbevoDB = new VELBEVOOpenHelper(context);
        SQLiteDatabase db = velbevoDB.getWritableDatabase();

        db.delete("master_4", "genre_id = ?", new String[] {genreID});
        db.close();
    }

    /**
     * pinyin and genreID must not be null, because pinyin.length() is called. An empty pinyin
     * marks a new word: no Delete button and an "Added" toast. A non-empty one marks an existing
     * record. A null word becomes empty, and a word over USERDIC_MAX_LENGTH is cut to that length
     * with a toast.
     */
    public static AlertDialog.Builder getUserdicDialog(final Context context,
                                         String word, final String pinyin, final String genreID){
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        if (word == null)
            word = new String();
        else if (word.length() > USERDIC_MAX_LENGTH) {
            word = word.substring(0,USERDIC_MAX_LENGTH);
            Toast.makeText(context, "Max is " + USERDIC_MAX_LENGTH + " characters.",
                    Toast.LENGTH_SHORT).show();
        }

        final EditText wordEditText = new EditText(context);
        wordEditText.setHint("Word to be added");
        wordEditText.setSingleLine();
        wordEditText.setText(word);
        // This one filter array is shared by both fields, so word and pinyin are each limited to
        // USERDIC_MAX_LENGTH characters.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(USERDIC_MAX_LENGTH);
        wordEditText.setFilters(filterArray);
        linearLayout.addView(wordEditText);

        final EditText pinyinEditText = new EditText(context);
        pinyinEditText.setHint("Pinyin to be converted to the word");
        pinyinEditText.setSingleLine();
        pinyinEditText.setText(pinyin);
        pinyinEditText.setFilters(filterArray);
        linearLayout.addView(pinyinEditText);

        // Holds the possibly truncated starting word so Add can tell an unchanged edit and Delete
        // can name it.
        final String savedWord = word;

        AlertDialog.Builder userdicDialog = new AlertDialog.Builder(context)
                .setIcon(R.drawable.icon)
                .setTitle("Add word: " + word)
                .setMessage("Please input pinyin of the word")
                .setView(linearLayout)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        String newWord = wordEditText.getText().toString();
                        String newPinyin = pinyinEditText.getText().toString();
                        // Empty fields and unchanged values write nothing. Any other case replaces
                        // the old record, which gets a new highest genre ID and so moves to the
                        // top of the newest-first list.
                        if (newWord.length() == 0 || newPinyin.length() == 0) {
                            Toast.makeText(context,
                                    "Please input both of word and pinyin to register",
                                    Toast.LENGTH_SHORT).show();
                        } else if(newWord.equals(savedWord) && newPinyin.equals(pinyin)){
                            // nothing changes
                        } else {
                            UserdicHandler.deleteUserdicRecord(context, genreID);
                            UserdicHandler.insertUserdicRecord(context, newPinyin, newWord);
                            if (pinyin.length() == 0)
                                Toast.makeText(context,
                                        "Added " + newWord + " to VELBEVO user dictionary",
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context,
                                        "Updated " + newWord + " to VELBEVO user dictionary",
                                        Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        // Only records that already exist, signalled by non-empty pinyin, get a Delete button.
        if (pinyin.length() != 0) {
            userdicDialog.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    UserdicHandler.deleteUserdicRecord(context, genreID);
                    Toast.makeText(context,
                            "Deleted " + savedWord + " from VELBEVO user dictionary",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
        return userdicDialog;
    }

    /**
     * Returns three index-aligned lists: pinyin, word and genre ID as strings. They are ordered by
     * genre ID descending, so the newest is first, with at most 40 rows. With no user rows all
     * three lists are empty.
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList[] getUserdicDataSet(Context context){

        int listSize = 3;

        ArrayList[] dataSets = new ArrayList[listSize];

        VELBEVOOpenHelper velbevoDB = new VELBEVOOpenHelper(context);
        SQLiteDatabase db = velbevoDB.getWritableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT pinyin, word, genre_id FROM master_4 " +
                        "WHERE genre_id >= " + USERDIC_GENRE_ID +
                        " ORDER BY genre_id DESC LIMIT 0," +
                        40, null);

        ArrayList<String> pinyins = new ArrayList<String>(cursor.getCount());
        ArrayList<String> stringWords = new ArrayList<String>(cursor.getCount());
        ArrayList<String> genreIDs = new ArrayList<String>(cursor.getCount());

        if(cursor.moveToFirst()) {
            do{
                pinyins.add(cursor.getString(0));
                stringWords.add(cursor.getString(1));
                genreIDs.add(cursor.getString(2));
            }while(cursor.moveToNext());

        }

        dataSets[0] = pinyins;
        dataSets[1] = stringWords;
        dataSets[2] = genreIDs;

        cursor.close();
        db.close();

        return dataSets;
    }

    /**
     * Stored as the frequency of every inserted user word.
     */
    public static final int USERDIC_FREQUENCY = 100000;
    /**
     * Lowest genre ID counted as a user dictionary record; both queries filter on it.
     */
    public static final int USERDIC_GENRE_ID = 501;
    /**
     * Cap on the length of both word and pinyin, applied by truncation and by the input filter.
     */
    public static final int USERDIC_MAX_LENGTH = 30;

    /**
     * No layout is set; the activity only shows the dialog for shared text, with empty pinyin and
     * ID "-1" so it acts as a new word. Intents that are not ACTION_SEND or carry no text show
     * nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get intent and action
        Intent intent = getIntent();
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_SEND)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                CharSequence extraText = extras.getCharSequence(Intent.EXTRA_TEXT);
                if (extraText != null) {
                    final AlertDialog.Builder userdicDialog = getUserdicDialog(
                            this, extraText.toString(), new String(), "-1");
                    // The listener is attached to the dialog returned by show(); on any close the
                    // task moves to the back so the sending app returns to front.
                    userdicDialog.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            UserdicHandler.this.moveTaskToBack(true);
                        }
                    });
                }
            }
        }

    }

}
