/*
 * An Android input method that turns on-screen and hardware key presses into text for the focused
 * editor, in an English or a Cantonese input mode. Letters, and a few punctuation marks chosen per
 * mode, collect in a composing buffer that the editor shows as composing text. Each change to that
 * buffer refreshes the candidate list through updateCandidates and setSuggestions. Picking a
 * candidate, or pressing space, enter or any other key, commits the buffer. Hardware keys enter
 * through onKeyDown and most are passed on to onKey, the same dispatcher the on-screen keyboard
 * calls. Shift and caps lock live in isCapsLock and are re-applied after a 300 ms debounce through
 * mHandler, and speech results come back through the static sttCandidates and sttLang fields.
 */
package hk.velbevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import hk.velbevo.stt.STTController;

import java.util.ArrayList;

public class SoftKeyboard extends InputMethodService 
        implements KeyboardView.OnKeyboardActionListener {

    /**
     * Switches to the next enabled input method, using the window token.
     */
    protected static final int KEYCODE_GLOBE = -204;
    static final boolean DEBUG = true;
    static Context context;
    /**
     * Flips between English and Cantonese and reloads the text layout.
     */
    private static final int KEYCODE_TOGGLE_MODE = 204;
    /**
     * Equal to the character code of a newline, so sendKeyChar((char) KEYCODE_ENTER) types a line
     * break.
     */
    private static final int KEYCODE_ENTER = 10;
    private static final int KEYCODE_WORD_HISTORY = -229;
    public static final int KEYCODE_ESC = -202;
    private static final int KEYCODE_EMOTICON = -203;
    /**
     * The only message code mHandler acts on; it triggers a delayed updateShiftKeyState.
     */
    private static final int MSG_UPDATE_SHIFT_STATE = 2;
    private static final int KEYCODE_MIC = -231;

    /**
     * Language tags sent to the speech activity as the "lang" extra and compared again in
     * initInputView to pick the input mode.
     */
    public static final String STT_LANG_CANTONESE = "yue-Hant-HK";
    public static final String STT_LANG_ENGLISH = "en-US";

    /**
     * Set by the mic key to the tag for the current mode just before the speech activity starts.
     */
    public static String sttLang = new String();
    
    /**
     * When non-null at the next initInputView, these results are shown as suggestions once and
     * then set back to null.
     */
    public static ArrayList <String> sttCandidates = null;
    
    public static Context getContext() {
        return context;
    }
    private KeyboardSwitcher mKeyboardSwitcher;
    private VELBEVOKeyboardView velbevoKeyboardView;
    private String mWordSeparators;
    private CompletionInfo[] mCompletions;
    private AudioManager mAudioManager;
    
    /**
     * Static, so the mode survives new input sessions; it chooses the word source in
     * updateCandidates and which punctuation may join the composing buffer in onKey.
     */
    static InputMode inputMode = InputMode.ENGLISH;
    
    CandidatesController candidatesController;
    ClipboardController clipboardController;
    /**
     * True for password fields: every key is committed at once and no candidates are looked up.
     */
    private boolean isPassthrough = false;
    protected CandidatesViewHandler candidatesViewHandler = null;
    private View candidatesFrame;
    /**
     * Mirrors the composing text in the editor; each commit path also empties it and refreshes
     * candidates.
     */
    private StringBuilder composingBuffer = new StringBuilder(); 
    /**
     * True only for auto-complete text fields while the window is in fullscreen mode; it gates
     * onDisplayCompletions and the completion branch of pickSuggestionManually.
     */
    private boolean isCompletionOn;
    /**
     * Records whether onKeyDown consumed a key, so onKeyUp consumes the matching up event as well.
     */
    private boolean mConsumeDownEvent;
    /**
     * Meta key state carried across hardware key presses for MetaKeyKeyListener; it is kept when a
     * field restarts.
     */
    private long mMetaState;
    
    
    boolean isSilentMode;
    boolean isHardwareKeyboard = false; // true when hardware keyboard is being pressed.
    /**
     * Caps lock flag; updateShiftKeyState copies it into the view's shift state, so a one-shot
     * shift lasts only until the next update.
     */
    private boolean isCapsLock;
    
    
    
    @Override public void onCreate() {
        super.onCreate();
        // Stored statically so getContext can serve callers such as the history toast in onKey.
        context = getApplicationContext();
        
        
        
        mKeyboardSwitcher = new KeyboardSwitcher(this);
        mWordSeparators = getResources().getString(R.string.word_separators);
        // Ringer-mode broadcasts keep isSilentMode current; the receiver must be unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
        clipboardController = new ClipboardController();
        
    }
    
    @Override public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    
    @Override public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        
        // Make sure the keyboard view exists before input starts
        if (velbevoKeyboardView == null) {
        	// Only the field assignment and keyboard setup matter here; the returned view is not
        	// passed to setInputView at this point.
        	onCreateInputView();
        }
        // Hardware keys reach onKey before onStartInputView runs, or when it never does.
        candidatesController = new CandidatesController(this);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Inflates the keyboard view, hands it to the switcher, builds the keyboards and starts in the
     * text layout with no imeOptions.
     */
    @Override public View onCreateInputView() {
       velbevoKeyboardView = (VELBEVOKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
        velbevoKeyboardView.setBackgroundDrawable(null);
        mKeyboardSwitcher.setInputView(velbevoKeyboardView);
        mKeyboardSwitcher.makeKeyboards();
        velbevoKeyboardView.setOnKeyboardActionListener(this);
        velbevoKeyboardView.setShifted(false);
        mKeyboardSwitcher.setKeyboardMode(KeyboardSwitcher.MODE_TEXT, 0);
        new FlickChecker(this, velbevoKeyboardView);
        velbevoKeyboardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) { 
                // Losing focus sends ESC, which replaces the composing text with nothing, so
                // unfinished input is discarded rather than committed.
                if (!hasFocus) {
                    onKey(KEYCODE_ESC, null);
                }
            }
        });
        
        
        return velbevoKeyboardView;
    }
    
    /**
     * Until this runs, candidatesViewHandler is null, so onKey skips vibration and sound and
     * onStartInputView skips the preferences.
     */
    @Override public View onCreateCandidatesView() {
        mKeyboardSwitcher.makeKeyboards();
        candidatesViewHandler = new CandidatesViewHandler();
        // The platform frame that holds the candidates, looked up by its framework id and used by
        // setCandidatesViewShown.
        candidatesFrame = getWindow().findViewById(getResources().getIdentifier("fullscreenArea", "id", "android"));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return candidatesViewHandler.initView(this, windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
    }
    
    
    /**
     * This is the main point where we do our initialization of the input method
     * to begin operating on an application.  At this point we have been
     * bound to the client, and are now receiving all of the detailed information
     * about the target of our edits.
     */
    @Override public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        // Preferences reach the handler only once the candidates view exists; earlier starts skip
        // them.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (candidatesViewHandler != null) {
            candidatesViewHandler.setPreferences(pref);
        }
        
        initInputView(attribute, restarting);
        
    }
    
    /**
     * Resets the per-field state: composing buffer, caps lock, candidates and a fresh
     * CandidatesController, then picks a layout from the field's input type.
     */
    private void initInputView(EditorInfo attribute, boolean restarting) {
        mKeyboardSwitcher.makeKeyboards();
        composingBuffer.setLength(0);
        isCapsLock = false;
        // With the buffer just emptied, this only clears the previous candidate list before the
        // new controller replaces it.
        updateCandidates();
        candidatesController = new CandidatesController(this);
        // A restart of the same field keeps the held meta keys; a new field clears them.
        if (!restarting) {
            mMetaState = 0;
        }
        
        isCompletionOn = false;
        mCompletions = null;
        // The keyboard layout follows the field's input class, in KeyboardSwitcher's modes, and
        // imeOptions are passed along with them.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                 // Number and date fields open the text keyboard and switch it straight to
                 // symbols.
                 mKeyboardSwitcher.setKeyboardMode(KeyboardSwitcher.MODE_TEXT, attribute.imeOptions);
                 mKeyboardSwitcher.toggleSymbols();
                 break;
            case InputType.TYPE_CLASS_PHONE:
                 mKeyboardSwitcher.setKeyboardMode(KeyboardSwitcher.MODE_PHONE, attribute.imeOptions);
                 break;
            case InputType.TYPE_CLASS_TEXT:
                mKeyboardSwitcher.setKeyboardMode(KeyboardSwitcher.MODE_TEXT,
                        attribute.imeOptions);
                // Password fields bypass composing and suggestions
                final int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                // Cleared on every text field so a previous password field does not leave
                // passthrough on; the password cases below set it again.
                if (isPassthrough) {
                    isPassthrough = false;
                }
                switch (variation) {
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        isPassthrough = true;
                        break;
                    // Email fields force English mode as well as the email layout.
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                        inputMode = InputMode.ENGLISH;
                        mKeyboardSwitcher.setKeyboardMode(KeyboardSwitcher.MODE_EMAIL,
                                attribute.imeOptions);
                        break;
                    case InputType.TYPE_TEXT_VARIATION_URI:
                        mKeyboardSwitcher.setKeyboardMode(KeyboardSwitcher.MODE_URL,
                                attribute.imeOptions);
                        break;
                    
                    case InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE:
                        mKeyboardSwitcher.setKeyboardMode(KeyboardSwitcher.MODE_IM,
                                attribute.imeOptions);
                        break;
                        
                        
                    default:
                        
                }
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    isCompletionOn = isFullscreenMode();
                    
                }
                
                updateShiftKeyState(attribute);
                break;
            default:
                mKeyboardSwitcher.setKeyboardMode(KeyboardSwitcher.MODE_TEXT,
                        attribute.imeOptions);
                updateShiftKeyState(attribute);
        }
        // Returning from speech input: sttLang "yue-Hant-HK" selects Cantonese, any other tag
        // English, and the results are shown once and cleared.
        if (sttCandidates == null) {
            velbevoKeyboardView.closing();
        } else {
            inputMode = sttLang.equals(STT_LANG_CANTONESE)? InputMode.CANTONESE : InputMode.ENGLISH;
            setSuggestions(sttCandidates);
            sttCandidates = null;
        }
        
    }
    
    /**
     * This is called when the user is done editing a field.  We can use
     * this to reset our state.
     */
    @Override public void onFinishInput() {
        // Discards the composing buffer, empties and hides the candidates, and closes the keyboard
        // view when the field is left.
        super.onFinishInput();
        
        composingBuffer.setLength(0);
        updateCandidates();
        
        if (candidatesViewHandler != null) {
            candidatesViewHandler.clearCandidates();
        }
        
        setCandidatesViewShown(false);
        
        if (velbevoKeyboardView != null) {
            velbevoKeyboardView.closing();
        }
    }
    
    @Override public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        // Selection changes only schedule a shift update; a burst of changes within 300 ms
        // collapses into one.
        postUpdateShiftKeyState();
    }
    
    /**
     * Ignored unless isCompletionOn; null entries and entries with null text are skipped, and the
     * raw array is kept for pickSuggestionManually.
     */
    @Override public void onDisplayCompletions(CompletionInfo[] completions) {
        if (isCompletionOn) {
            mCompletions = completions;
            if (completions == null) {
                setSuggestions(null);
                return;
            }
            
            ArrayList<String> stringList = new ArrayList<String>();
            for (int option=0; option < completions.length; option++) {
                CompletionInfo info = completions[option];
                if (info != null) {
                    CharSequence text = info.getText();
                    if (text != null) {
                        stringList.add(text.toString());
                    }
                    
                }
            }
            setSuggestions(stringList);
        }
    }
    
    
    /**
     * Helper to determine if a given character code is alphabetic.
     */
    public static boolean isAlphabet(int code) {
        if ((code >= 'A' && code <= 'Z') ||
                (code >= 'a' && code <= 'z')
                ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Converts a hardware key into a character with the current meta state; getUnicodeChar returns
     * 0 for non-printing keys, and those are left to the app.
     */
    private boolean translateKeyDown(int keyCode, KeyEvent event) {
        mMetaState = MetaKeyKeyListener.handleKeyDown(mMetaState, keyCode, event);
        int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(mMetaState));
        // Releases one-shot meta keys after they have applied to this key press.
        mMetaState = MetaKeyKeyListener.adjustMetaAfterKeypress(mMetaState);
        InputConnection ic = getCurrentInputConnection();
        if (c == 0 || ic == null) {
            return false;
        }
        
        // The mask clears the combining-accent flag bit, so onKey gets the plain character code.
        onKey(c & KeyCharacterMap.COMBINING_ACCENT_MASK, null);
        return true;
    }
    
    
    /**
     * Use this to monitor key events being delivered to the application.
     * We get first crack at them, and can either resume them or let them
     * continue to the app.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
        	// Page Up commits any composing text and then flips the input mode, so text composed
        	// in one mode is never looked up in the other.
        	commitTyped(getCurrentInputConnection());
        	if (inputMode == InputMode.CANTONESE) {
        		inputMode = InputMode.ENGLISH;
        	} else {
        		inputMode = InputMode.CANTONESE;
        	}
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            // Shift is applied to the on-screen state but returns false so the app still receives
            // the key.
            handleShift();
            return false;
        }
        // Set for every other hardware key and cleared again in onKeyUp.
        isHardwareKeyboard = true;
        
        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB:
                // Tab commits the buffer and returns false so the app still moves focus or inserts
                // the tab.
                getCurrentInputConnection().commitText(composingBuffer, 1);
                composingBuffer.setLength(0);
                updateCandidates();
                mConsumeDownEvent = false;
                return false;
            case KeyEvent.KEYCODE_BACK:
                if (candidatesViewHandler != null) {
                    candidatesViewHandler.resetCandidateView();
                }
                // Only the first, non-repeated Back press may be consumed by the view, for example
                // to close a popup; otherwise Back goes to the system.
                if (event.getRepeatCount() == 0 && velbevoKeyboardView != null) {
                    if (velbevoKeyboardView.handleBack()) {
                        
                        mConsumeDownEvent = true;
                        return true;
                    }
                }
                mConsumeDownEvent = false;
                return false;
            case KeyEvent.KEYCODE_DEL:
                handleBackspace();
                mConsumeDownEvent = true;
                return true;
            case KeyEvent.KEYCODE_ENTER:
                // In Cantonese, Enter goes through onKey so it can commit the composing text or a
                // newline; in English it is left to the app.
                switch (inputMode) {
                    case CANTONESE: 
                        onKey(KEYCODE_ENTER, null);
                        mConsumeDownEvent = true;
                        return true;

                    default:
                        mConsumeDownEvent = false;
                        return false;

                }
        }
        
        if (translateKeyDown(keyCode, event)) {
            mConsumeDownEvent = true;
            return true;
        }

        mConsumeDownEvent = false;
        return false;
    }
    
    /**
     * Central dispatcher for on-screen keys and for hardware keys routed here from onKeyDown.
     */
    public void onKey(int primaryCode, int[] keyCodes) {
        final EditorInfo ei = getCurrentInputEditorInfo();
        final InputConnection ic = getCurrentInputConnection();
        
    	if (isAlphabet(primaryCode) && velbevoKeyboardView != null && (velbevoKeyboardView.isShifted())) {
            // With shift on, 'a' (97) becomes 'A' (65); updateShiftKeyState then resets the view
            // to the caps-lock state, so a one-shot shift covers one letter.
            primaryCode = Character.toUpperCase(primaryCode);
            updateShiftKeyState(ei);
        }
        
        
        // Every code, including hardware keys routed here, gets vibration and sound once
        // onCreateCandidatesView has created candidatesViewHandler.
        if (candidatesViewHandler != null) {
            candidatesViewHandler.vibrate();
            if (primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == KEYCODE_ESC) {
                candidatesViewHandler.soundDelete();
            } else if (primaryCode == 32) {
                candidatesViewHandler.soundSpace();
            } else {
                candidatesViewHandler.sound();
            }
        }
        
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                handleBackspace();
                break;
            case KEYCODE_MIC:
                // Composing text is committed first so it is not lost while the speech activity is
                // open.
                commitTyped(ic);
                // Start the speech recognition activity
                Intent intent = new Intent (this, STTController.class);
                Bundle bundle = new Bundle();
                sttLang = (inputMode == InputMode.CANTONESE)? STT_LANG_CANTONESE: STT_LANG_ENGLISH;
                bundle.putString("lang", sttLang);
                intent.putExtras(bundle);
                // A service is not an activity, so the activity needs a new task to start from
                // here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                
                break;
            case KEYCODE_EMOTICON:
                setSuggestions(candidatesController.getEmoticons());
                break;  
            case KEYCODE_WORD_HISTORY:
                // Shows a toast when history is empty, since setSuggestions returns false for an
                // empty or null list.
                if (!setSuggestions(HistoryController.getHistoryWords())) {
                    Toast.makeText(getContext(), "No input history", Toast.LENGTH_LONG).show();
                }
                break;
            case Keyboard.KEYCODE_SHIFT: 
                handleShift();
                break;
            case Keyboard.KEYCODE_CANCEL:
                handleClose();
                break;
            case VELBEVOKeyboardView.KEYCODE_OPTIONS:
                // ignored
                break;
            
            case Keyboard.KEYCODE_MODE_CHANGE:
                if (velbevoKeyboardView != null) {
                    commitTyped(ic);
                    changeKeyboardMode();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveInputCursor(+1);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveInputCursor(-1);
                break;
            case VELBEVOKeyboardView.KEYCODE_SHIFT_LONGPRESS: // caps lock
                // Long-pressing shift while caps lock is on turns it off through handleShift;
                // otherwise it makes sure the view is shifted and locks caps.
                if (isCapsLock) {
                    handleShift();
                } else {
                    if (!velbevoKeyboardView.isShifted()) {
                        velbevoKeyboardView.setShifted(true);
                    }
                    toggleCapsLock();
                }
                updateShiftKeyState(ei);
                break;
            case KEYCODE_TOGGLE_MODE:
                commitTyped(ic);
                if (inputMode == InputMode.CANTONESE) {
                    inputMode = InputMode.ENGLISH;
                } else {
                    inputMode = InputMode.CANTONESE;
                }
                // Re-applying the text mode with the saved imeOptions reloads the layout for the
                // new input mode, and the shift is cleared.
                mKeyboardSwitcher.setKeyboardMode(KeyboardSwitcher.MODE_TEXT, mKeyboardSwitcher.mImeOptions);
                velbevoKeyboardView.setShifted(false);
                break;
            case KEYCODE_GLOBE:
                InputMethodManager input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                input.switchToNextInputMethod(getWindow().getWindow().getAttributes().token,false);
                break;
            case KEYCODE_ESC:
                // An empty commit replaces the composing text, so the buffer is thrown away, not
                // committed.
                ic.commitText("", 0);
                composingBuffer.setLength(0);
                updateCandidates();
                break;
            case KEYCODE_ENTER:
                // With candidates showing, Enter commits the buffer only; with none it also types
                // a newline. For example, buffer "nei" with candidates gives "nei", and an empty
                // buffer gives just a newline.
                if (candidatesViewHandler != null && hasCandidates()) {
                    ic.commitText(composingBuffer, 1);
                    composingBuffer.setLength(0);
                    updateCandidates();
                    setCandidatesViewShown(false);
                } else {
                    ic.commitText(composingBuffer, 1);
                    composingBuffer.setLength(0);
                    sendKeyChar((char) KEYCODE_ENTER);
                }
                break;
            default:
                // A key is committed at once in passthrough mode, or when it is not a letter,
                // space, delete, an apostrophe in English, or one of , . $ & in Cantonese. For
                // example, '1' (49) commits the buffer and then "1", while "'" (39) in English
                // joins the buffer so "don't" composes as one word.
                if (isPassthrough 
                        || (!isAlphabet(primaryCode) && 
                                primaryCode != 32 && 
                                primaryCode != Keyboard.KEYCODE_DELETE &&
                                !(inputMode == InputMode.ENGLISH && primaryCode == 39) &&
                                !(inputMode == InputMode.CANTONESE && 
                                    (
                                        primaryCode == 44 /* , */ ||
                                        primaryCode == 46 /* . */ ||
                                        primaryCode == 36 /* $ */ ||
                                        primaryCode == 38 /* & */
                                    ))

                            
                                )
                        ) {
                    if (composingBuffer.length() > 0) {
                        ic.commitText(composingBuffer, 1);
                        composingBuffer.setLength(0);
                        updateCandidates();
                    }
                    ic.commitText(String.valueOf((char) primaryCode), 1);
                } else {
                    if (primaryCode == Keyboard.KEYCODE_DELETE) {
                        handleBackspace();
                    } else {  
                        if (primaryCode == 32/*space*/ ) {
                            // Space commits the buffer followed by a space, for example "hello"
                            // becomes "hello ".
                            ic.commitText(composingBuffer + " ", 1);
                            composingBuffer.setLength(0);
                            updateCandidates();
                            
                        } else {
                            handlePinyin(primaryCode, keyCodes);
                        }
                    }
                    
                }
                break;
        }
        
    }
    
    /**
     * Uses the length of all text before the cursor as the cursor position. With 5 characters
     * before it, an offset of -1 places the cursor at 4.
     */
    public void moveInputCursor(int offset) {
            CharSequence s = getCurrentInputConnection().getTextBeforeCursor(Integer.MAX_VALUE, 0);
            getCurrentInputConnection().setSelection(s.length() + offset, s.length() + offset);
    }
    
    /**
     * After switching between letters and symbols, caps lock is re-applied to the letter keyboard,
     * whose shift-lock state would otherwise not show it.
     */
    public void changeKeyboardMode() {
        mKeyboardSwitcher.toggleSymbols();
        if (isCapsLock && mKeyboardSwitcher.isAlphabetMode()) {
            ((VELBEVOKeyboard) velbevoKeyboardView.getKeyboard()).setShiftLocked(isCapsLock);
        }
        updateShiftKeyState(getCurrentInputEditorInfo());
    }
    
    
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        isHardwareKeyboard = false;
        
        // Consumes the up event of any key whose down event was consumed, so the app never sees a
        // lone key-up.
        if (mConsumeDownEvent) {
            
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Always false, so this keyboard never takes over the screen.
     */
    @Override public boolean onEvaluateFullscreenMode() {
        return false;
    }
    
    /**
     * Helper function to commit any text being composed in to the editor.
     */
    private void commitTyped(InputConnection inputConnection) {
        
        // Does nothing on an empty buffer, so callers may call it without checking.
        if (composingBuffer.length() > 0) {
            inputConnection.commitText(composingBuffer, 1);
            composingBuffer.setLength(0);
            updateCandidates();
        }
    }
    
    
    
    /**
     * Sends a full press, down then up, for a key the editor should handle itself.
     */
    private void keyDownUp(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }
    
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) { 
            return;
        }
        // The batch edit makes the committed buffer and the new text reach the editor as one
        // change.
        ic.beginBatchEdit();
        if (composingBuffer.length() > 0) {
            commitTyped(ic);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }
    
    /**
     * An empty buffer hides the candidates; in passthrough mode a non-empty buffer leaves the list
     * as it is.
     */
    private void updateCandidates() {
        if (composingBuffer.length() == 0) {
            setSuggestions(null);
            
        } else {
            if (!isPassthrough) {
                if (inputMode == InputMode.CANTONESE) {
                    setSuggestions(candidatesController.getCandidateWords(composingBuffer.toString()));
                } else {
                    setSuggestions(candidatesController.getEnglishWords(composingBuffer.toString()));
                }
            }
        }
    }
    
    /**
     * After setting the suggestion, candidate view will be shown if the list of 
     * the string is not empty.
     * @param candidates    ArrayList<String> object containing words to be displayed
     * @return true if there is non-zero words passed in the list; otherwise false
     */
    public boolean setSuggestions(ArrayList<String> candidates) {
        if (candidates != null && candidates.size() > 0) {
            
            // A non-empty list needs candidatesController, which onStartInput and initInputView
            // create.
            candidatesController.refreshCandidates(candidates);
            if (candidatesViewHandler != null) {
                candidatesViewHandler.displayCandidates();
            }
            setCandidatesViewShown(true);
            return true;
        } else {
            // A null or empty list clears the controller's words, so hasCandidates turns false.
            if (candidatesController != null) candidatesController.refreshCandidates(null);
            setCandidatesViewShown(false);
            return false;
        }
    }
    
    /**
     * On SDK 35 the window gives the candidates' frame (android:id/fullscreenArea) the candidates'
     * visibility only when it is first shown, so the frame is shown again with the candidates.
     */
    @Override public void setCandidatesViewShown(boolean shown) {
        super.setCandidatesViewShown(shown);
        if (shown && candidatesFrame != null) {
            candidatesFrame.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * True when the controller holds at least one word; Enter, picking and the default pick rely
     * on it.
     */
    public boolean hasCandidates() {
        return (candidatesController.words != null && candidatesController.words.size() > 0);
    }
    
    /**
     * With "nei" the buffer becomes "ne" and is shown as composing; with "n" it is emptied and the
     * composing text removed; with nothing composed, a Delete press is sent to the editor.
     */
    private void handleBackspace() {
        
        
        int length = composingBuffer.length();
        InputConnection ic = getCurrentInputConnection();
        if (length > 1) {
            composingBuffer.delete(length - 1, length);
            ic.setComposingText(composingBuffer, 1);
        } else if (length == 1) {
            composingBuffer.setLength(0);
            ic.commitText("", 0);
        } else {
            
            ic.setComposingText(composingBuffer, 1);
            keyDownUp(KeyEvent.KEYCODE_DEL);
        }
        updateCandidates();
        postUpdateShiftKeyState();
    }
    
    /**
     * Appends the character, shows the whole buffer as composing text and refreshes the candidates
     * for it.
     */
    private void handlePinyin(int primaryCode, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        composingBuffer.append((char)primaryCode);
        ic.setComposingText(composingBuffer, 1);
        updateShiftKeyState(getCurrentInputEditorInfo());
        updateCandidates();
    }
    
    /**
     * Commits composing text before hiding, so closing the keyboard keeps what was typed.
     */
    private void handleClose() {
        commitTyped(getCurrentInputConnection());
        requestHideSelf(0);
        velbevoKeyboardView.closing();
    }
    
    /**
     * Drops any pending delayed update that would overwrite the new shift state. On letters,
     * pressing shift cycles off, one-shot shift, caps lock and back to off, because a press while
     * already shifted toggles caps lock.
     */
    private void handleShift() {
        mHandler.removeMessages(MSG_UPDATE_SHIFT_STATE);
        if (mKeyboardSwitcher.isAlphabetMode()) {
            checkToggleCapsLock();
            velbevoKeyboardView.setShifted(isCapsLock || !velbevoKeyboardView.isShifted());
        } else {
            mKeyboardSwitcher.toggleShift();
        }
    }
    
    private void checkToggleCapsLock() {
        Keyboard currentKeyboard = velbevoKeyboardView.getKeyboard();
        if (currentKeyboard.isShifted()) {
            toggleCapsLock();
        }
    }
    
    /**
     * The lock indicator is set only on the letter keyboard; in symbols mode the flag alone
     * changes.
     */
    private void toggleCapsLock() {
        isCapsLock = !isCapsLock;
        if (mKeyboardSwitcher.isAlphabetMode()) {
            Keyboard current = velbevoKeyboardView.getKeyboard();
            ((VELBEVOKeyboard) current).setShiftLocked(isCapsLock);
        }
    }
    
    /**
     * With completions on and a valid index, the app's own completion is committed. Otherwise the
     * indexed candidate is committed, the buffer cleared and the word recorded in history.
     */
    public void pickSuggestionManually(int index) {
        InputConnection ic = getCurrentInputConnection();
        if (isCompletionOn && mCompletions != null && index >= 0
                && index < mCompletions.length) {
            CompletionInfo ci = mCompletions[index];
            ic.commitCompletion(ci);
            if (candidatesViewHandler != null) {
                candidatesViewHandler.clearCandidates();
            }
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else {
            if (hasCandidates()) {
                final String value = candidatesController.words.get(index);
                ic.commitText(value, 1);
                composingBuffer.setLength(0);
                updateCandidates();
                setCandidatesViewShown(false);
                HistoryController.addHistoryWord(value);
            }
        }
    }
    
    /**
     * Picks the first entry, index 0.
     */
    public void pickDefaultCandidate() {
        pickSuggestionManually(0);
    }
    
    @Override 
    public void onBindInput() {
        // Resets the candidate view before a new client binds.
        if (candidatesViewHandler != null) {
            candidatesViewHandler.resetCandidateView();
        }
        super.onBindInput();
    }
    
    /**
     * Swipe right picks the first suggestion only when completions are on; swipe left deletes and
     * swipe down closes the keyboard.
     */
    public void swipeRight() {
        if (isCompletionOn) {
            pickDefaultCandidate();
        }
    }
    
    public void swipeLeft() {
        handleBackspace();
    }
    
    public void swipeDown() {
        handleClose();
    }
    
    public void swipeUp() {
    }
    
    public void onPress(int primaryCode) {
        // Turns off the key preview popup on every press.
        velbevoKeyboardView.setPreviewEnabled(false);
    }
    
    public void onRelease(int primaryCode) {
        //no op
    }
    
    private void postUpdateShiftKeyState() {
        
        // Removing the pending message first keeps at most one update queued, restarting the 300
        // ms wait on each call.
        mHandler.removeMessages(MSG_UPDATE_SHIFT_STATE);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_SHIFT_STATE), 300);
    }
    
    /**
     * This clears a one-shot shift and leaves caps lock on, only on the letter keyboard with both
     * an editor and its EditorInfo present.
     */
    private void updateShiftKeyState(EditorInfo attr) {
        InputConnection ic = getCurrentInputConnection();
        if (attr != null && velbevoKeyboardView != null
                && mKeyboardSwitcher.isAlphabetMode()  
                && ic != null) {
            // Shift always follows caps lock here, so a one-shot shift is cleared and a locked one
            // stays.
            velbevoKeyboardView.setShifted(isCapsLock);
        }
    }
    
    /**
     * Returns 0 when there is no current editor or its type is TYPE_NULL; otherwise asks the
     * editor for caps mode using attr's input type.
     */
    private int getCursorCapsMode(InputConnection ic, EditorInfo attr) {
        int caps = 0;
        EditorInfo ei = getCurrentInputEditorInfo();
        if (ei != null && ei.inputType != InputType.TYPE_NULL) {
            caps = ic.getCursorCapsMode(attr.inputType);
        }
        return caps;
    }
    
    /**
     * Recomputes the silent flag on each ringer-mode broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            updateRingerMode();
        }
    };
    
    /**
     * The audio service is fetched on first use. Any ringer mode other than normal, such as
     * vibrate or silent, counts as silent.
     */
    private void updateRingerMode() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        if (mAudioManager != null) {
            isSilentMode =  (mAudioManager.getRingerMode()
                    != AudioManager.RINGER_MODE_NORMAL);
        }
    }
    
    
    /**
     * Delivers the delayed shift updates posted by postUpdateShiftKeyState on the thread this
     * handler was created on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                
                case MSG_UPDATE_SHIFT_STATE:
                    updateShiftKeyState(getCurrentInputEditorInfo());
                    break;
            }
        }
    };
}
