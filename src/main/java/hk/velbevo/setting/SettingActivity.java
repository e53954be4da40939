package hk.velbevo.setting;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SettingFragment. Opened from the launcher and from the input method's settings link.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingFragment()).commit();
        }
    }
}
