/*
 * Checks the key-press feedback that the preferences turn on: a 30 ms vibration with vibrate_on,
 * and click sounds with sound_on that stop once the ringer is in vibrate mode. Each preference is
 * written before the host that should use it starts.
 */
package hk.velbevo;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The static input mode carries over between tests, so each one starts in English.
     */
    @Before
    public void english() {
        SoftKeyboard.inputMode = InputMode.ENGLISH;
    }

    private Vibrator vibrator() {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void keyPressVibratesOnlyWhenSet() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        host.key('a');
        // ShadowVibrator reports the length of the last vibration; 0 means the first press did not
        // vibrate.
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("vibrate_on", true).commit();
        // A new host is started after the preference is written, and its key press vibrates for 30
        // ms.
        host = KeyboardHost.start(TYPE_CLASS_TEXT);
        host.key('a');
        assertEquals(30, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void keyPressClicksUnlessTheRingerIsSilent() {
        for (String name : new String[] {"Standard", "Delete", "Spacebar", "Return"}) {
            // Robolectric's media player can only prepare sources given media info beforehand, so
            // the four key sound files are registered with a 100 ms length and no preparation
            // delay.
            Uri uri = Uri.parse("/system/media/audio/ui/Keypress" + name + ".ogg");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sound_on", true).commit();
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        HorizontalCandidatesViewManager manager = host.service.candidatesViewHandler.horizontalCandidatesViewManager;
        host.key('a');
        host.key(' ');
        // The letter plays mSound and the space plays mSoundSpace.
        assertTrue(manager.mSound.isPlaying());
        assertTrue(manager.mSoundSpace.isPlaying());
        // Pausing mSound lets the last check show whether the next press starts it again.
        manager.mSound.pause();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The broadcast tells the keyboard of the new ringer mode; after idling, a letter press no
        // longer plays the sound.
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        KeyboardHost.idle();
        host.key('a');
        assertFalse(manager.mSound.isPlaying());
    }
}
