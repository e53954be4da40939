/*
 * Remaps long presses on the keyboard view and draws small hint labels over letter keys.
 * onLongPress sends the mode-change and shift long presses to the listener as KEYCODE_OPTIONS and
 * KEYCODE_SHIFT_LONGPRESS. On the globe key it opens the input-method picker, and on '0' of the
 * phone keyboard it sends '+'. setKeyboard builds a FrameLayout with id 1000 inside the parent the
 * first time a kbd_velbevo or kbd_qwerty layout is shown, moves its labels on later switches, and
 * hides it for other layouts. Label ids start at 1100 and go up in key order, so building and
 * repositioning must walk the keys the same way. The parent must be a FrameLayout.
 */
package hk.velbevo;

import android.content.Context;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

public class VELBEVOKeyboardView extends KeyboardView {

    /**
     * Negative codes sent through onKey for long-press actions, kept apart from character codes
     * and the platform's own negative key codes.
     */
    static final int KEYCODE_OPTIONS = -100;
    static final int KEYCODE_SHIFT_LONGPRESS = -101;
    static final int KEYCODE_SLASH_LONGPRESS = -102;
    /**
     * Compile-time switch read by startPlaying, which returns at once while it is false.
     */
    static final boolean DEBUG_AUTO_PLAY = false;

    /**
     * Compared by identity with the current keyboard to decide whether a long press on '0' sends
     * '+'.
     */
    private Keyboard mPhoneKeyboard;
    /**
     * Indexed by a key's primary code from 0 to 255 and filled by findKeys; entries are only
     * overwritten, never cleared.
     */
    private Keyboard.Key[] mAsciiKeys = new Keyboard.Key[256];


    public VELBEVOKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VELBEVOKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPhoneKeyboard(Keyboard phoneKeyboard) {
        mPhoneKeyboard = phoneKeyboard;
    }

    /**
     * Returning true tells the base view the long press was handled, so it shows no popup for that
     * key.
     */
    @Override
    protected boolean onLongPress(Keyboard.Key key) {

        int primaryCode = key.codes[0];
        OnKeyboardActionListener listener = getOnKeyboardActionListener();
        switch (primaryCode) {
            case Keyboard.KEYCODE_MODE_CHANGE:
                listener.onKey(KEYCODE_OPTIONS, null);
                return true;

            case Keyboard.KEYCODE_SHIFT:
                listener.onKey(KEYCODE_SHIFT_LONGPRESS, null);
                invalidate();
                return true;

            // A flicked globe key falls into the '0' case: it sends '+' on the phone keyboard and
            // otherwise gets the base long-press handling.
            case SoftKeyboard.KEYCODE_GLOBE:
                // Show the input method picker unless the key was flicked
                if (!VELBEVOKeyboard.isFlicked) {
                    // The input-method service is looked up through the context that SoftKeyboard
                    // provides, not the view's own.
                    Context context = SoftKeyboard.getContext();
                    InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.showInputMethodPicker();
                    return true;
                }
                // falls through
            case '0':
                // Only an identity match with the keyboard set through setPhoneKeyboard counts;
                // any other keyboard gets the base handling.
                if (getKeyboard() == mPhoneKeyboard) {
                    listener.onKey('+', null);
                    return true;
                }
                return super.onLongPress(key);
            default:
                return super.onLongPress(key);
        }
    }

    /**
     * The base keyboard is set first so that getKeyboard, which the overlay methods use, returns
     * the new layout. Nothing is drawn over the keys while the view has no parent.
     */
    public void setKeyboard(Keyboard k, KeyboardSwitcher.KeyboardId keyboardId) {
        super.setKeyboard(k);
        if (getParent() == null) {
            return;
        }

        FrameLayout layout = ((FrameLayout)getParent()).findViewById(1000);
        // For the two letter layouts the existing layer is moved to the new key positions and
        // shown, or built if it does not exist yet.
        if (keyboardId.mXml == R.xml.kbd_velbevo || keyboardId.mXml == R.xml.kbd_qwerty) {
            if (layout != null) {
                // Labels are found by id in the same order they were built, so this depends on the
                // layout having the same matching letter keys as when the layer was made.
                resetKeyOverlay();
                layout.setVisibility(VISIBLE);
            } else {
                setKeyOverlay();
            }
        } else if (layout != null) {
            layout.setVisibility(INVISIBLE);
        }
    }

    private void findKeys() {
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (int i = 0; i < keys.size(); i++) {
            int code = keys.get(i).codes[0];
            // The range check keeps the index inside the 256-entry array and skips the negative
            // codes of special keys.
            if (code >= 0 && code <= 255) {
                mAsciiKeys[code] = keys.get(i);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    

    /**
     * For each key whose code matches an entry of FlickChecker.ALPHABETS, adds a 12sp label with
     * the FLICK_UP_CODES character at the same index. For a key at x 120, y 0 and width 60, the
     * label sits at left 160 and top 6.
     */
    private void setKeyOverlay() {
        FrameLayout parentFrameLayout = (FrameLayout)getParent();
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        int id = 1100;

        FrameLayout mainFrameLayout =  new FrameLayout(getContext());
        mainFrameLayout.setId(1000);
        FrameLayout.LayoutParams para =  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainFrameLayout.setLayoutParams(para);

        for (int i = 0; i < keys.size(); i++) {
            for (int j = 0; j < FlickChecker.ALPHABETS.length; j++) {
                if ((char) keys.get(i).codes[0] == FlickChecker.ALPHABETS[j]) {

                    TextView textView = new TextView(getContext());
                    textView.setId(id);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = keys.get(i).x + keys.get(i).width*2/3;
                    params.topMargin = keys.get(i).y + 6;
                    params.gravity = Gravity.NO_GRAVITY;
                    textView.setLayoutParams(params);
                    textView.setTextSize(12);
                    textView.setText(Character.toString(FlickChecker.FLICK_UP_CODES[j]));
                    mainFrameLayout.addView(textView);
                    id++;
                }
            }
        }
        // Added after the keyboard view, so the FrameLayout parent draws the layer on top of the
        // keys.
        parentFrameLayout.addView(mainFrameLayout);
    }

    /**
     * Updates only the label positions, using the same formula and id order as setKeyOverlay;
     * label text is left unchanged.
     */
    private void resetKeyOverlay() {
        FrameLayout parentFrameLayout = (FrameLayout)getParent();
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        FrameLayout mainFrameLayout =  parentFrameLayout.findViewById(1000);
        
        int id = 1100;
        for (int i = 0; i < keys.size(); i++) {
            for (int j = 0; j < FlickChecker.ALPHABETS.length; j++) {
                if ((char) keys.get(i).codes[0] == FlickChecker.ALPHABETS[j]) {
                    TextView textView = mainFrameLayout.findViewById(id);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = keys.get(i).x + keys.get(i).width*2/3;
                    params.topMargin = keys.get(i).y + 6;
                    params.gravity = Gravity.NO_GRAVITY;
                    textView.setLayoutParams(params);
                    id++;
                }
            }
        }
    }
    /**
     * Builds the same labels but adds them straight to the parent, with ids counting up from 1000;
     * it neither hides nor removes any view.
     */
    private void hideKeyOverlay() {
        FrameLayout parentFrameLayout = (FrameLayout)getParent();
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        int id = 1000;
        for (int i = 0; i < keys.size(); i++) {
            for (int j = 0; j < FlickChecker.ALPHABETS.length; j++) {
                if ((char) keys.get(i).codes[0] == FlickChecker.ALPHABETS[j]) {

                    TextView textView = new TextView(getContext());
                    textView.setId(id);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = keys.get(i).x + keys.get(i).width*2/3;
                    params.topMargin = keys.get(i).y + 6;
                    params.gravity = Gravity.NO_GRAVITY;
                    textView.setLayoutParams(params);
                    textView.setTextSize(12);
                    textView.setText(Character.toString(FlickChecker.FLICK_UP_CODES[j]));
                    parentFrameLayout.addView(textView);
                    id++;
                }
            }
        }
    }

    Handler mHandler2;

    private static final int MSG_TOUCH_DOWN = 1;
    private static final int MSG_TOUCH_UP = 2;
    private String mStringToPlay;
    private int mStringIndex;
    private boolean mDownDelivered;
    private boolean mPlaying;

    void startPlaying(String s) {
        if (!DEBUG_AUTO_PLAY) {
            return;
        }
    }
}
