/*
 * Runs the platform speech recognizer on behalf of the keyboard. onCreate reads a language tag
 * from the launching intent and passes it to startSTT, which starts a recognizer activity for a
 * result. onActivityResult takes the returned candidate list and stores it in the static
 * SoftKeyboard.sttCandidates field, then closes this activity; an empty list only shows a toast
 * and leaves the activity open. startSTT is public so that a hosted STTLanguageFragment can run it
 * again with a newly chosen language.
 */
package hk.velbevo.stt;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import hk.velbevo.SoftKeyboard;

import java.util.ArrayList;
import java.util.List;

public class STTController extends FragmentActivity {
    /**
     * Tags the recognizer request so that onActivityResult can tell its reply apart from other
     * results.
     */
    private final static int REQUEST_CODE = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch intent must carry extras with a "lang" entry, since getExtras() is
        // dereferenced without a check.
        String lang = getIntent().getExtras().getString("lang");
        startSTT(lang);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    //STT実行メソッド
    public void startSTT(String lang){
        Log.d("STT20190923-3", "きてます");
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for up to 100 alternative transcriptions; the recognizer may return fewer.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 100);

        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "音声を入力");
        try {
            /* Initiate the Speech Recognizer.  This will give the user the default RecognizerIntent interface */
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed activity handles ACTION_RECOGNIZE_SPEECH: the user is
            // told, then sent to a store listing through ACTION_VIEW, and this activity stays
            // open.
            Toast.makeText(SoftKeyboard.getContext(), "Please install Google to use Speech To Text.", Toast.LENGTH_LONG).show();
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.googlequicksearchbox"));
            startActivity(i);
        }
    }

    //STT結果受け取りメソッド
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("STT20190923-7", "結果受け取りマスタ");
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed recognition returns another resultCode and is ignored, so this
        // activity stays in place.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            ArrayList<String> candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (candidates != null && candidates.size() > 0){
                //結果一覧をキーボードの変換候補に入れる
                SoftKeyboard.sttCandidates = candidates;

                // Moving the task behind others before finishing keeps this activity's task from
                // staying in front once the candidates are handed over.
                moveTaskToBack(true);
                finish();
            }
            else
            {
                // Nothing retries automatically; the activity remains open after this message.
                Toast.makeText(SoftKeyboard.getContext(), "Failed to recognize speech. Try again...", Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getServiceName() {
        PackageManager pm = getApplicationContext().getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(
                new Intent("android.speech.RecognitionService"), 0);
        ResolveInfo resolveInfo;
        ServiceInfo si;

        for (int i = 0; i < services.size(); i++) {
            resolveInfo = services.get(i);
            si = resolveInfo.serviceInfo;

            if (si == null) {
                Log.d("STT:", "serviceInfo == null");
                continue;
            }
            Log.d("STT1", si.packageName + " : " + si.name);
            Log.d("STT2", (new ComponentName(si.packageName, si.name)).flattenToShortString());
            return (new ComponentName(si.packageName, si.name)).flattenToShortString();
        }
        return null;
    }

}
