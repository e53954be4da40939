/*
 * Copies plain text from the system clipboard into the history word list. The constructor
 * registers a listener that runs on each primary clip change: it adds the first item's text to
 * history and shows a toast. setClipboardWord reads the current clip on demand and adds every
 * item.
 */
package hk.velbevo;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class ClipboardController{
    ClipboardManager clipboard;

    public ClipboardController() {
        clipboard = (ClipboardManager) SoftKeyboard.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // hasPrimaryClip is checked first, so the clip's description is read only when a
                // clip exists; the count check keeps getItemAt(0) in range.
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) && clipboard.getPrimaryClip().getItemCount() > 0) {
                    HistoryController.addHistoryWord(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
                    Toast.makeText(SoftKeyboard.getContext(), "VELBEVO: Added to history word.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Adds every item of a plain-text primary clip to history. Returns an array with the text of
     * each clip item, or an array of length 0 when no plain-text clip is present.
     */
    public static String[] setClipboardWord() {
        ClipboardManager clipboard = (ClipboardManager) SoftKeyboard.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // Starts as an empty array so a missing or non-text clip yields length 0 rather than null.
        String[] result = new String[0];
        // Verify the clipboard
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
        {
            // Sized by the clip's item count, so each result index matches its clip item.
            result = new String[clipboard.getPrimaryClip().getItemCount()];
            ClipData clip = clipboard.getPrimaryClip();
            for (int i = 0; i < clip.getItemCount(); i++) {
                result[i] = clip.getItemAt(i).getText().toString();
                HistoryController.addHistoryWord(result[i]);
            }
        }
        return result;
    }


}
