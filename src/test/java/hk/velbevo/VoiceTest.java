/*
 * Robolectric tests of the voice-input flow. The keyboard's mic key starts STTController, which
 * requests speech recognition with an activity-for-result call. recognised() answers that request
 * with a result intent and drains the main looper so posted work runs before assertions. The cases
 * cover results that come back as keyboard candidates, an empty result, a missing recogniser that
 * falls back to a store link, and a language picker dialog that survives activity recreation.
 */
package hk.velbevo;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.ListView;


import hk.velbevo.stt.STTController;
import hk.velbevo.stt.STTLanguageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Before
    public void english() {
        // SoftKeyboard.inputMode is static and outlives a single test, so each test starts from
        // English.
        SoftKeyboard.inputMode = InputMode.ENGLISH;
    }

    /** Presses the mic key and starts the activity that the keyboard asks for. */
    private static STTController mic(KeyboardHost host) {
        host.key(-231);
        // Consumes the start request the application recorded; building STTController from that
        // same intent passes on whatever extras the keyboard attached.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(STTController.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(STTController.class, intent).setup().get();
    }

    private static void recognised(Activity activity, String... words) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With no words the extra is an empty list, which is the case emptyResultGivesAToast
        // relies on.
        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(words)));
        // The reply is matched to the original request intent, so it reaches the activity's result
        // handler.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void spokenWordsComeBackAsCandidates() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        host.key(204);
        host.keys("nei");
        STTController activity = mic(host);
        // The typed text is still in the field after the mic is pressed.
        assertEquals("nei", host.text());
        // Peek rather than get, so the request is still queued when recognised() takes it below.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals(SoftKeyboard.STT_LANG_CANTONESE, request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Reset before the result arrives, so the CANTONESE asserted after restart must come from
        // handling the result, not from earlier state.
        SoftKeyboard.inputMode = InputMode.ENGLISH;
        recognised(activity, "你好", "你");
        assertTrue(activity.isFinishing());
        host.restart();
        assertEquals(InputMode.CANTONESE, SoftKeyboard.inputMode);
        // Candidates keep the order in which the recogniser returned them.
        assertEquals(Arrays.asList("你好", "你"), host.candidates());
        host.tap("你好");
        // The tapped candidate is appended after the text typed before the mic was pressed.
        assertEquals("nei你好", host.text());
    }

    @Test
    public void emptyResultGivesAToast() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        STTController activity = mic(host);
        recognised(activity);
        assertEquals("Failed to recognize speech. Try again...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRecogniserGivesAToastAndAStoreLink() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        // With activity checking on, starting an intent that nothing resolves fails, so the
        // recognition request cannot start. The store intent below is given a resolver, so that
        // start succeeds and can be inspected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://market.android.com/details?id=com.google.android.googlequicksearchbox"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, browser);
        STTController activity = mic(host);
        assertEquals("Please install Google to use Speech To Text.", ShadowToast.getTextOfLatestToast());
        // Only the data URIs are compared, because the intent the activity builds is a different
        // object.
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void languageDialogListsCodesWithNames() {
        // Started directly with a "lang" extra instead of through the mic key.
        Intent intent = new Intent().putExtra("lang", SoftKeyboard.STT_LANG_CANTONESE);
        ActivityController<STTController> controller = Robolectric.buildActivity(STTController.class, intent).setup();
        new STTLanguageFragment(new String[] {SoftKeyboard.STT_LANG_ENGLISH, SoftKeyboard.STT_LANG_CANTONESE},
                SoftKeyboard.STT_LANG_CANTONESE).show(controller.get().getSupportFragmentManager(), "lang");
        ShadowLooper.idleMainLooper();
        // Recreating the activity checks that the shown fragment is restored with its options and
        // current selection.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals("English (en-US)", list.getItemAtPosition(0));
        assertEquals("Cantonese (yue-Hant-HK)", list.getItemAtPosition(1));
        // Index 1 is checked because Cantonese was passed as the current language.
        assertEquals(1, list.getCheckedItemPosition());
        // Choosing a new language both starts a fresh recognition request in that language and
        // updates the static SoftKeyboard.sttLang.
        shadowOf(dialog).clickOnItem(0);
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(SoftKeyboard.STT_LANG_ENGLISH, request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(SoftKeyboard.STT_LANG_ENGLISH, SoftKeyboard.sttLang);
    }
}
