/*
 * Turns touches on the keyboard view into flick gestures for alphabet keys. ACTION_DOWN stores the
 * nearest key in currentKey, sets isAlphabet and may show a guide popup. ACTION_MOVE recomputes
 * flickFlag to highlight the matching popup entry. ACTION_UP computes flickFlag again, and
 * getFlick acts on it: up types a symbol, down types the shifted letter, and left or right moves
 * the cursor. currentKey, isAlphabet and flickFlag carry state between events, so a DOWN must come
 * before the MOVE and UP events that read them.
 */
package hk.velbevo;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class FlickChecker {

    /**
     * Last direction from setFlickFlag; it keeps its old value when the touch lands in none of
     * that method's zones.
     */
    public int flickFlag;

    public Keyboard.Key currentKey;
    public static final int FLICK_UP = 0;
    public static final int FLICK_MIDDLE = 1;
    public static final int FLICK_DOWN = 2;
    public static final int FLICK_LEFT = 3;
    public static final int FLICK_RIGHT = 4;
    public static final int FLICK_OUTSIDE_VELBEVO = 5;
    public static final int FLICK_CANCELLED = -1;

    /**
     * Slack in view coordinates: 30 on each side widens the up/down band, and 3 × 30 = 90 extends
     * the up and down zones vertically.
     */
    private static final float ADJUST_MARGIN = 30;


    private boolean showFlickGuide;

    private VELBEVOKeyboardView velbevoKeyboardView;

    /**
     * Parallel to FLICK_UP_CODES, with 27 entries each: the letter at index i types
     * FLICK_UP_CODES[i] on an up flick, so 'q' (0) gives '1' and 'a' (10) gives '@'.
     */
    public final static char[] ALPHABETS = {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'z', 'x', 'c', 'v', 'b', 'n', 'm', '.'};
    public final static char[] FLICK_UP_CODES = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '@', '*', '+', '-', '=', '/', '#', '(', ')', '\'', ':', '"', '?', '!', '~', '_', ','};

    private KeyPopup keyPopup = null;
    private boolean isAlphabet = false;

    private SoftKeyboard softKeyboard;

    public FlickChecker(SoftKeyboard inputMethodService, VELBEVOKeyboardView keyboardView) {

        this.velbevoKeyboardView = keyboardView;
        this.softKeyboard = inputMethodService;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SoftKeyboard.getContext());
        // The guide popup is shown unless the preference has been turned off; it defaults to true.
        showFlickGuide = prefs.getBoolean("flick_guide", true);

        keyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {

                    // Returns indices into getKeys(), which are used just below to look up
                    // currentKey.
                    int[] nearestKeys = keyboardView.getKeyboard().getNearestKeys((int)event.getX(), (int)event.getY());
                    try {
                        // When no key is near the touch, nearestKeys is empty and indexing it
                        // throws. The touch is then passed on unhandled, and its release is no
                        // flick.
                        currentKey = keyboardView.getKeyboard().getKeys().get(nearestKeys[0]);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        isAlphabet = false;
                        return false;
                    }

                    setIsAlphabet(currentKey.codes[0]);
                    // Popup
                    if (!showFlickGuide || !isAlphabet) {
                        // Returning false lets the keyboard view handle the press normally.
                        return false;
                    }
                    // One popup is built lazily and reused; later presses only relabel it for the
                    // new key.
                    if (keyPopup == null) {
                        keyPopup = new KeyPopup(keyboardView.getContext(), View.inflate(SoftKeyboard.getContext(), R.layout.popup_keyboard, null), currentKey);
                    } else {
                        keyPopup.updateKeyLabels(currentKey);
                    }

                    // Anchored to the view's bottom-left corner, with offsets taken from the key's
                    // position and height.
                    keyPopup.showAtLocation(keyboardView, Gravity.BOTTOM | Gravity.LEFT, currentKey.x - 2, currentKey.height * 3 - currentKey.y);

                } else if (action == MotionEvent.ACTION_UP) {

                    if (showFlickGuide) {
                        if (keyPopup != null) {
                            keyPopup.dismiss();
                        }
                    }

                    // Only an alphabet press can flick; other keys return false so the view
                    // handles them.
                    if (isAlphabet) {
                        setFlickFlag(event);
                        getFlick(flickFlag);
                        // A flick consumes the release, so the view does not also type the pressed
                        // key; a middle release falls through to false and the key types normally.
                        if (flickFlag != FLICK_MIDDLE) {
                            if (flickFlag == FLICK_OUTSIDE_VELBEVO) {
                                // Releasing outside every zone sends ESC as well as consuming the
                                // release.
                                softKeyboard.onKey(SoftKeyboard.KEYCODE_ESC, null);
                            }
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Popup children are matched against flickFlag by index: child i gets the
                    // highlight color when i equals flickFlag, and every other child gets the
                    // plain color.
                    if (showFlickGuide && isAlphabet && keyPopup != null) {
                        setFlickFlag(event);
                        LinearLayout linearLayout = ((LinearLayout) keyPopup.getContentView());
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            if (i == flickFlag) {
                                linearLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#CFD8DC"));
                            } else {
                                linearLayout.getChildAt(i).setBackgroundColor(Color.parseColor("#ECEFF1"));
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    private void setIsAlphabet(int code) {
        isAlphabet = SoftKeyboard.isAlphabet(code);
    }

    public final int[] SYMBOLIC_IDS = {
            8, 9, 10, 11, 12, 13, 14, 15, 16, 7,
            77, 155, 81, 69, 70, 76, 18, 71, 72, 75,
            74, 34, 63, 33, 126, 95, 55
    };

    public void getFlick(int flickFlag) {
        // Cleared first, so it ends up true only when this call actually sends a flick action.
        VELBEVOKeyboard.isFlicked = false;
        long eventTime = SystemClock.uptimeMillis();
        switch (flickFlag) {
            case FlickChecker.FLICK_UP:
                char nowAlphabet = (char) currentKey.codes[0];
                // The up flick acts only on keys whose code is a lowercase letter from a to z.
                if(!(nowAlphabet >= 'a' && nowAlphabet <= 'z')) {
                    return ;
                }
                for(int i = 0; i < ALPHABETS.length; i ++) {
                    if(nowAlphabet == ALPHABETS[i]) {
                        VELBEVOKeyboard.isFlicked = true;
                        softKeyboard.onKey(FLICK_UP_CODES[i], null);
                    }
                }
                break;
            case FlickChecker.FLICK_DOWN:
                char shiftAlphabet = (char) currentKey.codes[0];
                if(!(shiftAlphabet >= 'a' && shiftAlphabet <= 'z')) {
                    return ;
                }
                VELBEVOKeyboard.isFlicked = true;
                // Convert the character to its key code
                int lowerAlphabet = shiftAlphabet - ('a' - KeyEvent.KEYCODE_A);
                // The order shift down, letter down, letter up, shift up makes the letter arrive
                // while shift is held.
                softKeyboard.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
                softKeyboard.onKeyDown(lowerAlphabet, new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, lowerAlphabet, 1, 0 ,0, 0, 288));
                softKeyboard.onKeyUp(lowerAlphabet, new KeyEvent(KeyEvent.ACTION_UP, lowerAlphabet));
                softKeyboard.onKeyUp(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
                break;
            case FlickChecker.FLICK_LEFT:
                VELBEVOKeyboard.isFlicked = true;
                // Moves the cursor one position to the left; FLICK_RIGHT below moves it one to the
                // right.
                softKeyboard.moveInputCursor(-1);
                break;
            case FlickChecker.FLICK_RIGHT:
                VELBEVOKeyboard.isFlicked = true;
                softKeyboard.moveInputCursor(1);
                break;
        }
    }

    /**
     * Example with a key at x=100, y=200, 50 wide and 60 high. The up/down band is x 70..180.
     * Within it, up is y 50..200, down is y 260..410, and middle is 200<y<260. Any other y in that
     * band leaves flickFlag unchanged. Outside that band, left/right applies for 170<y<290: left
     * is x<70, right is x>180. Everything else counts as outside the keyboard.
     */
    private void setFlickFlag(MotionEvent event) {
        // Flick Up/Down when event is inside the current key regions
        if(event.getX() >= currentKey.x - ADJUST_MARGIN   // Flick Up/Down is 'relaxed' on the x-axis
            && event.getX() <= currentKey.x + currentKey.width + ADJUST_MARGIN) {
            // Flick Up
            if(event.getY() >= currentKey.y - currentKey.height - (ADJUST_MARGIN * 3) && event.getY() <= currentKey.y) {
                flickFlag = FlickChecker.FLICK_UP;
            }
            // Flick Down
            else if(event.getY() >= currentKey.y + currentKey.height && event.getY() <= currentKey.y + currentKey.height * 2 + (ADJUST_MARGIN * 3)) {
                flickFlag = FlickChecker.FLICK_DOWN;
            }
            // Not flicked
            else if(event.getY() > currentKey.y && event.getY() < currentKey.y + currentKey.height){
                flickFlag = FlickChecker.FLICK_MIDDLE;
            }
        } else if(event.getY() > currentKey.y - ADJUST_MARGIN   // Flick Left/Right is 'relaxed' on the y-axis
            && event.getY() < currentKey.y + currentKey.height + ADJUST_MARGIN) {
            // Flick Left
            if(event.getX() < currentKey.x) {
                flickFlag = FlickChecker.FLICK_LEFT;
            }
            // Flick Right
            else if(event.getX() > currentKey.x + currentKey.width) {
                flickFlag = FlickChecker.FLICK_RIGHT;
            }
        }
        else {
            // Reached when the touch is outside both the up/down band and the left/right band; on
            // release this makes the listener send ESC.
            flickFlag = FlickChecker.FLICK_OUTSIDE_VELBEVO;
        }


    }
}
