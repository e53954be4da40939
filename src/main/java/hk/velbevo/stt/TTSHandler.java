/*
 * Speaks text shared to it through ACTION_SEND in Cantonese (Hong Kong). onCreate keeps the shared
 * text and creates the engine only when text is present. The engine then calls onInit, which sets
 * the language if it is available, speaks, and sends the task to the back without finishing, so
 * speech continues until onDestroy shuts the engine down.
 */
package hk.velbevo.stt;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Locale;

public class TTSHandler extends FragmentActivity implements TextToSpeech.OnInitListener{

    private static final String TTS_LANG = "yue_HK";
    private String text;
    private TextToSpeech tts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getAction() must be non-null here; any other action leaves text and tts unset, so onInit
        // never runs.
        if(intent.getAction().equals(Intent.ACTION_SEND)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                CharSequence extra = extras.getCharSequence(Intent.EXTRA_TEXT);
                if (extra != null) {
                    text = extra.toString();
                    tts = new TextToSpeech(getApplicationContext(),this);
                }
            }
        }
    }
    public void onInit(int status){
        // new Locale(TTS_LANG) would make "yue_hk" one language, which no engine knows.
        Locale loc = Locale.forLanguageTag(TTS_LANG.replace('_', '-'));
        // Negative results mean missing voice data or an unsupported language; 0 to 2 mean the
        // language, or also its country or variant, can be used.
        if(tts.isLanguageAvailable(loc) >= 0){
            tts.setLanguage(loc);
            String id = "messageID";
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops anything still queued before this text is spoken.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, id);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            Toast.makeText(getApplicationContext(),"Cantonese text to Speech is not available", Toast.LENGTH_SHORT).show();
        }
        moveTaskToBack(true);
    }
    @Override
    protected void onDestroy() {
        // tts is only created when shared text was received
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }
}
