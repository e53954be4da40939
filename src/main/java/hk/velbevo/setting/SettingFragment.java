/*
 * Builds the input method's settings screen from a preference resource and wires each entry to its
 * action: pinyin-scheme selection, links opened in a browser, a confirmed history wipe, and a
 * list-driven editor for the user dictionary. The pinyin choice is turned into a summary line and
 * copied into the static CandidatesController.prefPinyinIDs. The user dictionary list is rebuilt
 * from UserdicHandler.getUserdicDataSet in onCreate, in onResume, and each time an edit dialog
 * closes. That keeps its entries, values and captured data in step with the database.
 */
package hk.velbevo.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hk.velbevo.CandidatesController;
import hk.velbevo.HistoryController;
import hk.velbevo.R;

import java.util.ArrayList;
import java.util.Set;

public class SettingFragment extends PreferenceFragment{


    /**
     * Reads both preference fields through findPreference, so addPreferencesFromResource must run
     * first or every lookup here returns null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preference);

        setTitleBarLayout();

        // The field must be assigned before setPinyinInfo, which reads it.
        pinyinListPreference = (MultiSelectListPreference)
                findPreference("pinyins");
        setPinyinInfo();

        Preference tutorialPreference = findPreference("tutorial");
        tutorialPreference.setEnabled(true);
        // Returning false leaves the click unconsumed after the browser intent starts.
        tutorialPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getTutorialURI()));
                startActivity(i);
                return false;
            }
        });

        Preference aboutPreference = findPreference("about_pinyin");
        aboutPreference.setEnabled(true);
        aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getWikipediaURI()));
                startActivity(i);
                return false;
            }
        });

        Preference historyPreference = findPreference("history_preference");
        historyPreference.setEnabled(true);
        // The click only opens a confirmation dialog; history is erased only from its OK button,
        // and Cancel simply closes it.
        historyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {

                new AlertDialog.Builder(getActivity())
                        .setTitle("Erase all history words")
                        .setMessage("Press OK to confirm")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HistoryController.eraseHistoryCandidates(getActivity());
                                Toast.makeText(getActivity(),
                                        "Erased all history words.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .show();

                return true;
            }
        });

        // Assigned before setUserdicPreference, which fills this list and installs its change
        // listener.
        userdicPreference = (ListPreference)
                findPreference("userdic_preference");
        setUserdicPreference();

        Preference pinyinTablePreference = findPreference("pinyin_table");
        pinyinTablePreference.setEnabled(true);
        pinyinTablePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference pref) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getPinyinTableURI()));
                startActivity(i);
                return false;
            }
        });
    }

    /**
     * Rebuilding here lets records changed while the screen was hidden appear in the list. One
     * example is a word added through the share entry that UserdicHandler handles as an activity.
     */
    @Override
    public void onResume(){
        super.onResume();
        setUserdicPreference();
    }

    private String getTutorialURI() {
        return getResources().getText(R.string.uri_tutorial).toString();
    }

    private String getPinyinTableURI() {
        return getResources().getText(R.string.uri_pinyin_table).toString();
    }

    /**
     * Shows the selected schemes in the order of the entry list rather than the set. For example,
     * with entries A, B, C, values "1", "2", "3" and a selection of {"3", "1"}, the summary is "A,
     * C". An empty selection falls back to the value "2" before the summary is built and the IDs
     * are published.
     */
    private void setPinyinInfo() {
        Set<String> set = pinyinListPreference.getValues();
        if (set.size() == 0)
            set.add("2");
        CharSequence[] entries = pinyinListPreference.getEntries();
        CharSequence[] entryValues = pinyinListPreference.getEntryValues();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < entries.length; i++) {
            // Nested loop: each entry is matched against every selected ID, so a value present in
            // the set is listed once per matching entry.
            for (String id : set) {
                if (entryValues[i].equals(id)) {
                    if (b.length() > 0) b.append(", ");
                    b.append(entries[i]);
                }
            }
        }
        pinyinListPreference.setSummary(b);
        // The selection is handed to CandidatesController as a plain array in whatever order the
        // set iterates.
        CandidatesController.prefPinyinIDs = set.toArray(new String[set.size()]);
    }

    private String getWikipediaURI() {
        return getResources().getText(R.string.uri_about_pinyin).toString();
    }


    /**
     * Puts the launcher icon at the left of the activity's title bar and shifts the title text
     * right by a 140-pixel margin so it clears the icon. It relies on the activity having a view
     * with android.R.id.title whose parent is a FrameLayout.
     */
    private void setTitleBarLayout() {
        View title = getActivity().findViewById(android.R.id.title);
        FrameLayout titleLayout = (FrameLayout) title.getParent();
        titleLayout.setBackgroundColor(Color.parseColor("#ECEFF1"));
        titleLayout.setPadding(0, 0, 0, 0);
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.mipmap.ic_launcher);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titleLayout.addView(imageView, p);
        p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        p.leftMargin = 140;
        title.setLayoutParams(p);
    }


    /**
     * Fills the list from the three parallel lists: index 0 holds pinyin, 1 holds word, 2 holds
     * genre ID, newest first and at most 40 rows. Each row becomes the entry "word (pinyin)" with
     * its genre ID as the value.
     */
    private void setUserdicPreference(){

        final ArrayList[] dataSets = UserdicHandler.getUserdicDataSet(getActivity());

        ArrayList<String> preferenceEntries = new ArrayList<String>();
        ArrayList<String> preferenceEntryValues = new ArrayList<String>();
        // The "Add new word" option, value "-1", is offered only while fewer than 40 records are
        // shown. Since the query caps at 40, either this option or 40 records exist, so get(0)
        // below always has an element.
        if (dataSets[0].size() < 40) {
            preferenceEntries.add("Add new word");
            preferenceEntryValues.add("-1");
        }
        for(int i = 0;i < dataSets[0].size(); i++) {
            preferenceEntries.add(
                    dataSets[1].get(i) +
                            " (" + dataSets[0].get(i) + ")");
            preferenceEntryValues.add(dataSets[2].get(i).toString());
        }
        userdicPreference.setEntries(
                preferenceEntries.toArray(new String[preferenceEntries.size()]));
        userdicPreference.setEntryValues(
                preferenceEntryValues.toArray(new String[preferenceEntryValues.size()]));
        // Resets the selection to the first value so choosing the same row again still counts as a
        // change and fires the listener.
        userdicPreference.setValue(preferenceEntryValues.get(0));

        // The listener captures this call's dataSets; each rebuild replaces it with one bound to
        // fresh data.
        userdicPreference.setOnPreferenceChangeListener(new ListPreference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference userdicPref, Object newGenreId) {

                String word = new String();
                String pinyin = new String();
                String genreId = new String();

                // "-1" means add a new word, leaving word, pinyin and genre ID empty. A
                // non-negative ID is looked up in the genre ID list to prefill the dialog with
                // that record.
                int newGenreIdInt = Integer.parseInt((String) newGenreId);

                if (0 <= newGenreIdInt) {
                    for (int i = 0; i < dataSets[2].size(); i++) {
                        // Compares the stored ID string with the parsed number printed back, so
                        // "501" matches 501.
                        if (dataSets[2].get(i).equals(Integer.toString(newGenreIdInt))) {
                            pinyin = (String) dataSets[0].get(i);
                            word = (String) dataSets[1].get(i);
                            genreId = (String) dataSets[2].get(i);
                        }
                    }
                }

                // An empty pinyin tells getUserdicDialog this is a new word, which hides the
                // Delete button.
                final AlertDialog.Builder userdicDialog = UserdicHandler.getUserdicDialog(
                        getActivity(), word, pinyin, genreId);
                // Any close of the dialog, whether Add, Cancel, Delete or back, rebuilds the list
                // so it reflects the database.
                userdicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setUserdicPreference();
                    }
                });
                userdicDialog.show();
                // Returning true accepts the change; the rebuild on dismiss resets the selected
                // value again.
                return true;
            }
        });
    }

    MultiSelectListPreference pinyinListPreference;
    ListPreference userdicPreference;

}
