/*
 * Shows a single-choice dialog of recognition languages and, when one is picked, stores its code
 * in SoftKeyboard.sttLang and has the host STTController start recognition with it. The
 * two-argument constructor turns each tag into a readable label and finds the preselected row.
 * Lists and selection go through the saved-instance bundle, because a system-made instance comes
 * from the empty constructor.
 */
package hk.velbevo.stt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import hk.velbevo.SoftKeyboard;

import java.util.Locale;

public class STTLanguageFragment extends DialogFragment {
    private String[] langCodeList = {"選択(1)", "選択(2)", "選択(3)"};
    private String[] langNameList = {"選択(1)", "選択(2)", "選択(3)"};
    private int selectedID = 0;

    /** Used when the system makes the dialog again; onCreateDialog takes the lists back. */
    public STTLanguageFragment() {
    }

    /**
     * Only the part before the first hyphen is treated as the language, so "yue-Hant-HK" is
     * labelled with the display name of "yue" in the device's language plus " (yue-Hant-HK)". If
     * selectedLang matches no code, row 0 stays selected; if it matches several, the last one
     * wins.
     */
    public STTLanguageFragment(String[] langCodeList, String selectedLang){
        this.langCodeList = langCodeList;
        this.langNameList = new String[langCodeList.length];
        for(int i = 0; i < this.langCodeList.length; i++) {
            this.langNameList[i] = new Locale(this.langCodeList[i].split("-")[0]).getDisplayLanguage()
                    + " (" + this.langCodeList[i] + ")";
            if(this.langCodeList[i].equals(selectedLang)) this.selectedID = i;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("langCodeList", langCodeList);
        outState.putStringArray("langNameList", langNameList);
        outState.putInt("selectedID", selectedID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            langCodeList = savedInstanceState.getStringArray("langCodeList");
            langNameList = savedInstanceState.getStringArray("langNameList");
            selectedID = savedInstanceState.getInt("selectedID");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Language");
        builder.setSingleChoiceItems(this.langNameList,this.selectedID,new
                DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int item) {
                            // The chosen language starts the host's recognizer, and its results
                            // come back in the matching input mode.
                            selectedID = item;
                            // The host activity must be an STTController, because the next line
                            // casts getActivity() to it.
                            SoftKeyboard.sttLang = langCodeList[item];
                            ((STTController) getActivity()).startSTT(SoftKeyboard.sttLang);
                            dialog.cancel();
                        }
                });
        return builder.create();
    }
}
