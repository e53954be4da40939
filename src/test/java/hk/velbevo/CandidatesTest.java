/*
 * Drives the keyboard through KeyboardHost and checks what the candidate views show and what
 * reaches the edited text. It covers English prediction, Cantonese lookup with the user
 * dictionary, history and clipboard words, emoticons, the expandable candidate list and the
 * database copy when the stored version differs. Each test starts its own host, types with key
 * codes, reads candidates() and text(), and taps words by their text.
 */
package hk.velbevo;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE;
import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import hk.velbevo.setting.UserdicHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CandidatesTest {

    /**
     * SoftKeyboard.inputMode is a static field, so it keeps its value from one test to the next;
     * setting it here makes every test start in English.
     */
    @Before
    public void english() {
        SoftKeyboard.inputMode = InputMode.ENGLISH;
    }

    @Test
    public void englishLettersComposeAndCommit() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE);
        host.keys("he");
        assertEquals(Arrays.asList("he", "her", "help", "here", "head", "hello", "heart", "heavy",
                "hear", "heat"), host.candidates());
        // The space commits the composed "hel" and adds itself, giving "hel ".
        host.keys("l ");
        assertEquals("hel ", host.text());
        host.keys("hel");
        // Code 10 first commits the composed "hel" with no space after it; only a second 10, with
        // nothing composing, puts a newline into the text.
        host.key(10);
        assertEquals("hel hel", host.text());
        host.key(10);
        assertEquals("hel hel\n", host.text());
        // The apostrophe and exclamation mark join the text right after the newline, with no space
        // added before them.
        host.keys("don't!");
        assertEquals("hel hel\ndon't!", host.text());
        host.keys("hex");
        // After "hex", the -5 code drops the last letter, so the list goes back to the one for
        // "he".
        host.key(-5);
        assertEquals(Arrays.asList("he", "her", "help", "here", "head", "hello", "heart", "heavy",
                "hear", "heat"), host.candidates());
        // The tap replaces the composed "he" with the whole word, so the text ends in "hello" and
        // not "hehello".
        host.tap("hello");
        assertEquals("hel hel\ndon't!hello", host.text());
    }

    @Test
    public void cantoneseCandidatesCommitAndGoToHistory() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        // Code 204 moves to the Cantonese layout, as the next assertion checks.
        host.key(204);
        assertEquals(R.xml.kbd_velbevo, host.layout());
        host.keys("nei");
        assertEquals(Arrays.asList("你", "你好", "你哋", "尼"), host.candidates());
        host.tap("你");
        assertEquals("你", host.text());
        // The committed word also becomes the newest history word.
        assertEquals(Arrays.asList("你"), HistoryController.getHistoryWords());
        host.keys("ho");
        // Escape drops the composed "ho" and leaves the text as it was.
        host.key(SoftKeyboard.KEYCODE_ESC);
        assertEquals("你", host.text());
        // The pinyin comes before the word in this call; the user's word then shows ahead of 好 for
        // the same letters.
        UserdicHandler.insertUserdicRecord(host.service, "hou", "豪");
        host.keys("hou");
        assertEquals(Arrays.asList("豪", "好"), host.candidates());
        // A hardware Enter commits the letters as typed, not the first candidate.
        host.service.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("你hou", host.text());
    }

    @Test
    public void historyKeyShowsTheNewestWords() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        // With no history yet, the history key only shows a toast.
        host.key(-229);
        assertEquals("No input history", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "copied"));
        // Idling lets the clipboard change be handled, after which the copied text is in the
        // history and a toast says so.
        KeyboardHost.idle();
        assertEquals("VELBEVO: Added to history word.", ShadowToast.getTextOfLatestToast());
        ClipData clip = ClipData.newPlainText("two", "first");
        clip.addItem(new ClipData.Item("second"));
        clipboard.setPrimaryClip(clip);
        // Here the controller is called directly; the two items of one clip become two history
        // words, and the list shows the newest first: the clip's second item, its first, then the
        // earlier copy.
        ClipboardController.setClipboardWord();
        host.key(-229);
        assertEquals(Arrays.asList("second", "first", "copied"), host.candidates());
        // Forty words go on top of the three already there, yet the list holds forty, so the
        // oldest are dropped and the last one added comes first.
        for (int i = 0; i < 40; i++) {
            HistoryController.addHistoryWord("word" + i);
        }
        List<String> words = HistoryController.getHistoryWords();
        assertEquals(40, words.size());
        assertEquals("word39", words.get(0));
    }

    @Test
    public void emoticonKeyShowsEmoticons() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        // The -203 code shows every entry of the emoticons array, in the array's order.
        host.key(-203);
        assertEquals(Arrays.asList(host.service.getResources().getStringArray(R.array.emoticons)),
                host.candidates());
        host.tap("(^_^)");
        assertEquals("(^_^)", host.text());
    }

    /**
     * A swipe at x = 10: down, a move halfway, then up, 20 ms apart; a fromY greater than toY
     * moves the finger up the screen.
     */
    private static void fling(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 10, toY, 0));
        KeyboardHost.idle();
    }

    @Test
    public void expandableListReadsMoreAndFlings() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Mode "1" gives the fullscreen candidate manager; it is written before the host starts.
        pref.edit().putString("candidates_view_mode", "1").commit();
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        FullscreenCandidatesViewManager manager = host.service.candidatesViewHandler.fullscreenCandidatesViewManager;
        View second = manager.mViewBody.findViewById(R.id.candidates_2nd_view);
        TextView readMore = (TextView) manager.mViewBody.findViewById(R.id.read_more_text);
        host.keys("h");
        assertEquals(View.VISIBLE, readMore.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
        readMore.performClick();
        assertEquals(View.VISIBLE, second.getVisibility());
        // With the second view open, 22 words show; collect in KeyboardHost skips the read-more
        // text, so it is not counted.
        assertEquals(22, host.candidates().size());
        readMore.performClick();
        assertEquals(View.GONE, second.getVisibility());
        View scroll = manager.mViewBody.findViewById(R.id.candview_scroll);
        // An upward swipe on the scroll view opens the second view and a downward one closes it,
        // as the read-more text does.
        fling(scroll, 80, 10);
        assertEquals(View.VISIBLE, second.getVisibility());
        fling(scroll, 10, 80);
        assertEquals(View.GONE, second.getVisibility());
        host.tap("his");
        assertEquals("his", host.text());
    }

    @Test
    public void databaseIsCopiedAgainForAnotherVersion() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(host.service);
        // A first start stores the current database version under db_ver.
        assertEquals(VELBEVOOpenHelper.DATABASE_VERSION, pref.getInt("db_ver", 0));
        HistoryController.addHistoryWord("kept");
        // A new field with the same stored version keeps the history.
        host.startField(TYPE_CLASS_TEXT);
        assertEquals(Arrays.asList("kept"), HistoryController.getHistoryWords());
        UserdicHandler.insertUserdicRecord(host.service, "hou", "豪");
        UserdicHandler.insertUserdicRecord(host.service, "nei", "尼");
        // An older stored version makes the next field start copy the database again: the history
        // is emptied, the user dictionary survives with its newest word first, and db_ver returns
        // to the current version.
        pref.edit().putInt("db_ver", 1).commit();
        host.startField(TYPE_CLASS_TEXT);
        assertEquals(Collections.emptyList(), HistoryController.getHistoryWords());
        assertEquals(Arrays.asList("尼", "豪"), UserdicHandler.getUserdicDataSet(host.service)[1]);
        assertEquals(VELBEVOOpenHelper.DATABASE_VERSION, pref.getInt("db_ver", 0));
    }
}
