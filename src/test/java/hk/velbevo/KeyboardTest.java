/*
 * Checks how the keyboard picks its layout and mode from the field's input type, how password
 * fields take keys as typed, and how shift, the mode key, flicks, swipes, cursor keys, the globe
 * key and hardware keys act on the text. Soft keys go through KeyboardHost.key, flicks and the
 * guide through raw touch events on the keyboard view, and hardware keys through onKeyDown and
 * onKeyUp. Each check reads the EditText, its composing span, the visible candidates or the calls
 * recorded in systemCalls.
 */
package hk.velbevo;

import static android.text.InputType.TYPE_CLASS_DATETIME;
import static android.text.InputType.TYPE_CLASS_NUMBER;
import static android.text.InputType.TYPE_CLASS_PHONE;
import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
import static android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
import static android.text.InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
import static android.text.InputType.TYPE_TEXT_VARIATION_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.PopupWindow;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * inputMode is static and survives between tests, so it is set back to English before each.
     */
    @Before
    public void english() {
        SoftKeyboard.inputMode = InputMode.ENGLISH;
    }

    @Test
    public void layoutFollowsTheField() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        assertNotNull(host.view().getParent());
        assertNotNull(host.candidates());
        assertEquals(R.xml.kbd_qwerty, host.layout());
        host.startField(TYPE_CLASS_NUMBER);
        // Number and date-time fields both get the symbols layout.
        assertEquals(R.xml.kbd_symbols, host.layout());
        host.startField(TYPE_CLASS_DATETIME);
        assertEquals(R.xml.kbd_symbols, host.layout());
        host.startField(TYPE_CLASS_PHONE);
        assertEquals(KeyboardSwitcher.MODE_PHONE, host.switcher().mMode);
        host.startField(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI);
        assertEquals(KeyboardSwitcher.MODE_URL, host.switcher().mMode);
        host.startField(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        assertEquals(KeyboardSwitcher.MODE_IM, host.switcher().mMode);
        // After 204 switches to Cantonese, a plain text field keeps that layout, while an email
        // field goes back to English and QWERTY.
        host.key(204);
        host.startField(TYPE_CLASS_TEXT);
        assertEquals(R.xml.kbd_velbevo, host.layout());
        host.startField(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertEquals(InputMode.ENGLISH, SoftKeyboard.inputMode);
        assertEquals(KeyboardSwitcher.MODE_EMAIL, host.switcher().mMode);
        assertEquals(R.xml.kbd_qwerty, host.layout());
    }

    @Test
    public void passwordTakesKeysAsTyped() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD);
        host.keys("he");
        assertEquals("he", host.text());
        // getComposingSpanStart gives -1 when no composing span is set: in a password field
        // letters are committed at once and no candidates show.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
        assertEquals(Collections.emptyList(), host.candidates());
    }

    @Test
    public void shiftCapitalisesOneLetterAndLocks() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD);
        // One shift capitalises only the next letter (A, then b); two in a row lock it (C, D)
        // until a third press (e); a shift long-press also locks (F, G) and a second one releases
        // it (h), giving AbCDeFGh.
        host.key(Keyboard.KEYCODE_SHIFT);
        host.keys("ab");
        host.key(Keyboard.KEYCODE_SHIFT);
        host.key(Keyboard.KEYCODE_SHIFT);
        host.keys("cd");
        host.key(Keyboard.KEYCODE_SHIFT);
        host.keys("e");
        host.key(VELBEVOKeyboardView.KEYCODE_SHIFT_LONGPRESS);
        host.keys("fg");
        host.key(VELBEVOKeyboardView.KEYCODE_SHIFT_LONGPRESS);
        host.keys("h");
        assertEquals("AbCDeFGh", host.text());
    }

    @Test
    public void modeChangeTogglesSymbols() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        host.keys("he");
        // The mode key commits the composed "he" before showing symbols, so the 1 lands after it.
        host.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertEquals(R.xml.kbd_symbols, host.layout());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
        host.key('1');
        assertEquals("he1", host.text());
        host.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertEquals(R.xml.kbd_qwerty, host.layout());
        // In Cantonese the same key opens the Cantonese symbols, and in a phone field the phone
        // symbols.
        host.key(204);
        host.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertEquals(R.xml.kbd_velbevo_symbols, host.layout());
        host.startField(TYPE_CLASS_PHONE);
        host.key(Keyboard.KEYCODE_MODE_CHANGE);
        assertEquals(R.xml.kbd_phone_symbols, host.layout());
    }

    /**
     * Finds the first key of the current layout whose primary code is the one given; fails the
     * test when none has it.
     */
    private static Keyboard.Key keyOf(KeyboardHost host, int code) {
        for (Keyboard.Key key : host.view().getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** A touch that goes down on the key's centre and comes up at (dx, dy) from it. */
    private static void flick(KeyboardHost host, int code, int dx, int dy) {
        Keyboard.Key key = keyOf(host, code);
        float x = key.x + key.width / 2f;
        float y = key.y + key.height / 2f;
        View view = host.view();
        // Down at the key's centre and up at the offset, with no move events in between and the
        // two events 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        KeyboardHost.idle();
    }

    @Test
    public void flicksTypeMoveAndEscape() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        Keyboard.Key q = keyOf(host, 'q');
        // Flicks a key's height up on q and on a give 1 and @, and a flick down on b gives the
        // capital B.
        flick(host, 'q', 0, -q.height);
        flick(host, 'a', 0, -q.height);
        flick(host, 'b', 0, q.height);
        host.key(' ');
        assertEquals("1@B ", host.text());
        // A flick two key widths left on w moves the cursor one place back, from 4 to 3, and one
        // to the right brings it back to 4.
        flick(host, 'w', -q.width * 2, 0);
        assertEquals(3, host.editText.getSelectionStart());
        flick(host, 'w', q.width * 2, 0);
        assertEquals(4, host.editText.getSelectionStart());
        host.keys("he");
        // A flick far left and down from w, with "he" composing, leaves the text as it was before
        // "he", so the composition is dropped.
        flick(host, 'w', -q.width * 3, q.height * 4);
        assertEquals("1@B ", host.text());
    }

    @Test
    public void flickGuideShowsTheThreeCharacters() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        Keyboard.Key q = keyOf(host, 'q');
        // Only a down event is sent, so the touch stays on q and the guide popup is still showing
        // when it is read.
        host.view().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                q.x + q.width / 2f, q.y + q.height / 2f, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow();
        ViewGroup guide = (ViewGroup) popup.getContentView();
        // The guide's children sit at the FlickChecker indexes: the up, middle and down characters
        // of q.
        assertEquals("1", ((TextView) guide.getChildAt(FlickChecker.FLICK_UP)).getText().toString());
        assertEquals("q", ((TextView) guide.getChildAt(FlickChecker.FLICK_MIDDLE)).getText().toString());
        assertEquals("Q", ((TextView) guide.getChildAt(FlickChecker.FLICK_DOWN)).getText().toString());
        // The keyboard view's parent also holds the view with id 1000, one child per
        // FlickChecker.ALPHABETS entry, starting with 1.
        ViewGroup labels = (ViewGroup) ((View) host.view().getParent()).findViewById(1000);
        assertEquals("1", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals(FlickChecker.ALPHABETS.length, labels.getChildCount());
    }

    @Test
    public void otherKeysHideDeleteAndMoveTheCursor() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        host.keys("hello");
        // KEYCODE_CANCEL commits the composed "hello" and ends composing; the left swipe then
        // deletes one character.
        host.key(Keyboard.KEYCODE_CANCEL);
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
        host.service.swipeLeft();
        KeyboardHost.idle();
        assertEquals("hell", host.text());
        // Two steps left and one right take the cursor from 4 to 3.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, host.editText.getSelectionStart());
        host.service.swipeDown();
        // By this point the proxy in KeyboardHost has recorded two hideMySoftInput calls.
        assertEquals(2, Collections.frequency(host.systemCalls, "hideMySoftInput"));
        host.key(SoftKeyboard.KEYCODE_GLOBE);
        // The globe key asks the system for the next input method, and a long press on it is taken
        // by the view.
        assertTrue(host.systemCalls.contains("switchToNextInputMethod"));
        assertTrue(host.view().onLongPress(keyOf(host, SoftKeyboard.KEYCODE_GLOBE)));
    }

    /**
     * Sends a down and an up for the code and returns whether onKeyDown consumed it.
     */
    private static boolean hardware(KeyboardHost host, int keyCode) {
        boolean consumed = host.service.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        host.service.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        KeyboardHost.idle();
        return consumed;
    }

    @Test
    public void hardwareKeysFollowTheSameRules() {
        KeyboardHost host = KeyboardHost.start(TYPE_CLASS_TEXT);
        assertTrue(hardware(host, KeyEvent.KEYCODE_H));
        assertTrue(hardware(host, KeyEvent.KEYCODE_E));
        assertTrue(hardware(host, KeyEvent.KEYCODE_L));
        // Hardware letters compose as soft keys do; after h, e, l only help and hello show.
        assertEquals(Arrays.asList("help", "hello"), host.candidates());
        assertTrue(hardware(host, KeyEvent.KEYCODE_DEL));
        assertEquals("he", host.text());
        // Tab and Back are not consumed, so they pass on to the app; Tab also ends composing.
        assertEquals(false, hardware(host, KeyEvent.KEYCODE_TAB));
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
        assertEquals(false, hardware(host, KeyEvent.KEYCODE_BACK));
        // Page Up is consumed and switches the static input mode to Cantonese, which the second
        // host below inherits.
        assertTrue(hardware(host, KeyEvent.KEYCODE_PAGE_UP));
        assertEquals(InputMode.CANTONESE, SoftKeyboard.inputMode);
        // Before the keyboard window has ever shown, as with a hardware keyboard.
        host = KeyboardHost.bind();
        host.startField(TYPE_CLASS_TEXT);
        // Without the window ever shown, Back is still passed on, yet letters compose and show
        // Cantonese candidates.
        assertEquals(false, hardware(host, KeyEvent.KEYCODE_BACK));
        assertTrue(hardware(host, KeyEvent.KEYCODE_N));
        assertTrue(hardware(host, KeyEvent.KEYCODE_E));
        assertEquals(Arrays.asList("你", "你好", "你哋", "尼"), host.candidates());
    }
}
