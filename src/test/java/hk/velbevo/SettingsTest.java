/*
 * Opens SettingActivity under Robolectric and works its PreferenceFragment as a user would:
 * clicking preferences, answering their dialogs, then starting a KeyboardHost to check that the
 * keyboard follows what was saved. It covers the chosen romanisation systems, erasing history,
 * adding, editing and deleting user dictionary words, the link preferences and the feedback and
 * view settings. Clicks and button presses are followed by idling the main looper so dialogs,
 * toasts and list updates have happened before the assertions.
 */
package hk.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import hk.velbevo.setting.SettingActivity;
import hk.velbevo.setting.UserdicHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static Activity open() {
        // setup() runs the activity through create, start and resume; the idle lets the fragment
        // transaction from onCreate finish, so fragment() finds it.
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static PreferenceFragment fragment(Activity activity) {
        // SettingActivity puts the fragment in android.R.id.content, which is where it is looked
        // up.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static void click(Activity activity, String key) {
        PreferenceFragment fragment = fragment(activity);
        // performClick takes the screen that holds the preference; a list preference opens its
        // dialog, a checkbox toggles and a link starts its intent.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensWithTitleBarAndEveryPreference() {
        Activity activity = open();
        FrameLayout titleBar = (FrameLayout) activity.findViewById(android.R.id.title).getParent();
        // The last child of the title bar is expected to be an ImageView.
        assertTrue(titleBar.getChildAt(titleBar.getChildCount() - 1) instanceof ImageView);
        PreferenceFragment fragment = fragment(activity);
        for (String key : new String[] {"pinyins", "tutorial", "about_pinyin", "history_preference",
                "userdic_preference", "pinyin_table", "candidates_view_mode", "flick_guide",
                "vibrate_on", "sound_on"}) {
            // Each of the ten keys must have a preference with a title; the key is the assertion
            // message.
            assertNotNull(key, fragment.findPreference(key).getTitle());
        }
    }

    @Test
    public void chosenSystemsShowAndSteerCandidates() {
        Activity activity = open();
        click(activity, "pinyins");
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first two entries of the dialog are clicked before the positive button saves the
        // choice.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SoftKeyboard.inputMode = InputMode.CANTONESE;
        // CandidatesController reads the pinyins set in its constructor, so with the saved choice
        // yauh finds 有 and jau finds nothing.
        KeyboardHost host = KeyboardHost.start(InputType.TYPE_CLASS_TEXT);
        host.keys("yauh");
        assertEquals(Arrays.asList("有"), host.candidates());
        host.key(SoftKeyboard.KEYCODE_ESC);
        host.keys("jau");
        assertEquals(Arrays.asList(), host.candidates());
        // A newly opened screen shows the saved choice, Yale, as the summary.
        assertEquals("Yale", fragment(open()).findPreference("pinyins").getSummary().toString());
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void eraseHistoryAsksFirst() {
        KeyboardHost.start(InputType.TYPE_CLASS_TEXT);
        HistoryController.addHistoryWord("kept");
        Activity activity = open();
        // The neutral button leaves the history as it is; only the positive one erases it and
        // shows a toast.
        click(activity, "history_preference");
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("kept"), HistoryController.getHistoryWords());
        click(activity, "history_preference");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(), HistoryController.getHistoryWords());
        assertEquals("Erased all history words.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * EditTexts of the dialog in depth-first child order; save relies on the word field coming
     * first and the pinyin second.
     */
    static List<EditText> fields(Dialog dialog) {
        List<EditText> fields = new ArrayList<EditText>();
        collect(dialog.getWindow().getDecorView(), fields);
        return fields;
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** Picks the entry of the user dictionary list; returns the word dialog that opens. */
    static AlertDialog pick(Activity activity, int entry) {
        click(activity, "userdic_preference");
        // Entry 0 is the Add new word item and entries from 1 on are the user's words, newest
        // first.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        ShadowLooper.idleMainLooper();
        return latestDialog();
    }

    static void save(AlertDialog dialog, String word, String pinyin) {
        fields(dialog).get(0).setText(word);
        fields(dialog).get(1).setText(pinyin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static List<CharSequence> entries(Activity activity) {
        return Arrays.asList(((ListPreference) fragment(activity).findPreference("userdic_preference")).getEntries());
    }

    @Test
    public void userDictionaryAddsEditsAndDeletes() {
        Activity activity = open();
        // An empty word is refused with a toast and adds no entry.
        save(pick(activity, 0), "", "hou");
        assertEquals("Please input both of word and pinyin to register", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Add new word"), entries(activity));
        save(pick(activity, 0), "豪", "hou");
        // Entries read as word followed by its pinyin in brackets.
        assertEquals(Arrays.asList("Add new word", "豪 (hou)"), entries(activity));
        SoftKeyboard.inputMode = InputMode.CANTONESE;
        KeyboardHost host = KeyboardHost.start(InputType.TYPE_CLASS_TEXT);
        host.keys("hou");
        assertEquals(Arrays.asList("豪", "好"), host.candidates());
        // Entry 1 opens the saved word for editing, already filled in; saving replaces it rather
        // than adding another.
        AlertDialog dialog = pick(activity, 1);
        assertEquals("豪", fields(dialog).get(0).getText().toString());
        save(dialog, "濠", "hou");
        assertEquals(Arrays.asList("Add new word", "濠 (hou)"), entries(activity));
        // The negative button of the word dialog deletes the word.
        pick(activity, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Add new word"), entries(activity));
    }

    @Test
    public void userDictionaryListsTheFortyNewest() {
        Activity activity = open();
        for (int i = 0; i < 41; i++) {
            // The pinyin comes before the word; 41 records are written straight to the dictionary
            // without the dialog.
            UserdicHandler.insertUserdicRecord(activity, "p" + i, "w" + i);
        }
        // onResume rebuilds the list from the dictionary; it keeps the forty newest, w40 first, so
        // w0 is not listed.
        fragment(activity).onResume();
        List<CharSequence> entries = entries(activity);
        assertEquals(40, entries.size());
        assertEquals("w40 (p40)", entries.get(0).toString());
    }

    @Test
    public void linksOpenViewIntents() {
        Activity activity = open();
        String[] keys = {"tutorial", "pinyin_table", "about_pinyin"};
        int[] uris = {R.string.uri_tutorial, R.string.uri_pinyin_table, R.string.uri_about_pinyin};
        for (int i = 0; i < keys.length; i++) {
            click(activity, keys[i]);
            // Each link starts an ACTION_VIEW intent whose data is the matching string resource.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(activity.getString(uris[i]), intent.getDataString());
        }
    }

    @Test
    public void keyboardReadsTheScreensSettings() {
        Activity activity = open();
        PreferenceFragment fragment = fragment(activity);
        // Clicking flick_guide and vibrate_on toggles them; the list value is set directly below.
        click(activity, "flick_guide");
        click(activity, "vibrate_on");
        ((ListPreference) fragment.findPreference("candidates_view_mode")).setValue("1");
        SoftKeyboard.inputMode = InputMode.ENGLISH;
        KeyboardHost host = KeyboardHost.start(InputType.TYPE_CLASS_TEXT);
        // Mode "1" gives the fullscreen candidate manager.
        assertNotNull(host.service.candidatesViewHandler.fullscreenCandidatesViewManager);
        Keyboard.Key q = host.view().getKeyboard().getKeys().get(0);
        host.view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                q.x + q.width / 2f, q.y + q.height / 2f, 0));
        // With the flick guide toggled off, a touch on the first key opens no popup window.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        host.key('a');
        // vibrate_on now makes a key press vibrate for 30 ms.
        assertEquals(30, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        click(activity, "sound_on");
        // One click stores sound_on as true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("sound_on", false));
    }
}
