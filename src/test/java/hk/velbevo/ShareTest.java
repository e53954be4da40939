/*
 * Robolectric tests that start activities with a plain-text ACTION_SEND intent built by send().
 * For UserdicHandler they check that an over-long shared text is cut to 30 characters with a
 * toast, pre-filled into the add-word dialog and saved as an entry. For TTSHandler they check that
 * the text is spoken only when a yue-HK voice is registered with the shadow engine, and that a
 * toast appears otherwise. engineReady() has to run after the activity is built, because it drives
 * the last engine that was created, and each test finally checks that the task moved to the back.
 */
package hk.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AlertDialog;

import hk.velbevo.setting.UserdicHandler;
import hk.velbevo.stt.TTSHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void sharedTextOpensTheAddWordDialog() {
        // The string is 32 characters, three runs of ten plus two, so it exceeds the limit by two
        // and triggers the toast.
        String text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出";
        UserdicHandler activity = Robolectric.buildActivity(UserdicHandler.class, send(text)).setup().get();
        assertEquals("Max is 30 characters.", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text.substring(0, 30), SettingsTest.fields(dialog).get(0).getText().toString());
        // Saving empty fields first adds nothing, since afterwards the data set holds only the
        // single "jat" entry.
        SettingsTest.save(dialog, "", "");
        SettingsTest.save(dialog, text.substring(0, 30), "jat");
        assertEquals(Arrays.asList("jat"), UserdicHandler.getUserdicDataSet(activity)[0]);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    /** The engine reports that it is ready, as it does once bound. */
    static TextToSpeech engineReady() {
        // Takes the most recently created engine, so this must be called after the activity under
        // test has built its own; the SUCCESS callback then drives that activity's init listener.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void sharedTextIsSpokenInCantonese() {
        // Registered before the activity is built so that the language check made once the engine
        // is ready finds a Cantonese voice.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("yue", "HK"));
        TTSHandler activity = Robolectric.buildActivity(TTSHandler.class, send("你好")).setup().get();
        assertEquals("你好", shadowOf(engineReady()).getLastSpokenText());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void noCantoneseVoiceGivesAToast() {
        TTSHandler activity = Robolectric.buildActivity(TTSHandler.class, send("你好")).setup().get();
        // With no yue-HK availability registered, nothing is ever passed to speak, so the last
        // spoken text stays null.
        assertNull(shadowOf(engineReady()).getLastSpokenText());
        assertEquals("Cantonese text to Speech is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}
