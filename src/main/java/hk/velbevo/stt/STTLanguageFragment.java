package hk.velbevo.stt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

/**
 * Single-choice dialog listing recognizer language codes with readable names.
 */
public class STTLanguageFragment extends DialogFragment {
    private String[] langCodeList = {"選択(1)", "選択(2)", "選択(3)"};
    private String[] langNameList = {"選択(1)", "選択(2)", "選択(3)"};
    private int selectedID = 0;

    public STTLanguageFragment(String[] langCodeList, String selectedLang){
        this.langCodeList = langCodeList;
        this.langNameList = new String[langCodeList.length];
        for(int i = 0; i < this.langCodeList.length; i++) {
            // Only the part before the first "-" picks the name, so "en-US" shows as "English
            // (en-US)" in the default locale.
            this.langNameList[i] = new Locale(this.langCodeList[i].split("-")[0]).getDisplayLanguage()
                    + " (" + this.langCodeList[i] + ")";
            // With no match, item 0 stays selected. With duplicate codes, the last match wins.
            if(this.langCodeList[i].equals(selectedLang)) this.selectedID = i;
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Language");
        builder.setSingleChoiceItems(this.langNameList,this.selectedID,new
                DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int item) {
                            // Tapping any item just cancels the dialog.
                            dialog.cancel();
                        }
                });
        return builder.create();
    }
}
