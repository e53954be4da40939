/*
 * Chooses, builds and caches keyboard layouts for the input view from the mode, the symbols flag,
 * the text variation and the service's input mode, and runs a small state machine after a switch
 * to symbols. setInputView has to come first, because setKeyboardMode returns early while the view
 * is null. setKeyboardMode turns its arguments into a KeyboardId, fetches or builds the matching
 * keyboard from mKeyboards and installs it. toggleShift moves between plain and shifted symbol ids
 * by comparing them with currentId, and toggleSymbols flips the flag and sets the state that onKey
 * then walks.
 */
package hk.velbevo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyboard Switcher Class. To switch between various different type keyboard.
 * 
 */
public class KeyboardSwitcher {

    /**
     * The state is NONE normally, BEGIN right after toggling into symbols, and SYMBOL after the
     * first key that counts.
     */
    private static final int SYMBOLS_MODE_STATE_NONE = 0;

    private static final int SYMBOLS_MODE_STATE_BEGIN = 1;

    private static final int SYMBOLS_MODE_STATE_SYMBOL = 2;

    /**
     * All three are 0; every id built in this class uses mode 0, so the extension check and
     * isAlphabetMode match every one of them.
     */
    public static final int KEYBOARDMODE_NORMAL = 0;
    public static final int KEYBOARDMODE_URL = 0;
    public static final int KEYBOARDMODE_EMAIL = 0;

    /** Keyboard model value is text. **/
    public static final int MODE_TEXT = 1;

    /** Keyboard model value is text with alpha. **/
    public static final int MODE_TEXT_ALPHA = 1;

    /** Keyboard count is two. **/
    public static final int MODE_TEXT_COUNT = 2;

    /** Keyboard model value is text with qwerty. **/
    public static final int MODE_TEXT_QWERTY = 0;

    /** Keyboard model value is symbols. **/
    public static final int MODE_SYMBOLS = 2;

    /** Keyboard model value is phone. **/
    public static final int MODE_PHONE = 3;

    /** Keyboard model value is url. **/
    public static final int MODE_URL = 4;

    /** Keyboard model value is email. **/
    public static final int MODE_EMAIL = 5;

    /** Keyboard model value is IM. **/
    public static final int MODE_IM = 6;

    /** Keyboard model value is web. **/
    public static final int MODE_WEB = 7;

    private static final int[] ALPHABET_MODES = { KEYBOARDMODE_NORMAL, KEYBOARDMODE_URL, KEYBOARDMODE_EMAIL, };

    /**
     * Mode from the last full setKeyboardMode call; MODE_SYMBOLS has already been mapped to
     * MODE_TEXT by then.
     */
    int mMode;

    int mImeOptions;

    /**
     * True when the last two-argument call asked for MODE_SYMBOLS; this keeps toggleSymbols from
     * entering BEGIN.
     */
    private boolean mPreferSymbols;

    /**
     * 0 gives the qwerty or Cantonese layout and 1 gives the alpha layout; only setTextMode
     * changes it.
     */
    private int mTextMode = MODE_TEXT_QWERTY;

    /**
     * Tells whether the installed keyboard is a symbols layout; toggleSymbols asks for its
     * opposite.
     */
    private boolean isSymbols;

    private int mSymbolsModeState = SYMBOLS_MODE_STATE_NONE;

    /**
     * identify the different type of keyboards.
     * standard qwerty , chinese and symbols .
     */
    public static class KeyboardId {
        public int mXml;

        public int mKeyboardMode;

        public boolean mEnableShiftLock;

        /**
         * Instance field used only as a constant factor in hashCode.
         */
        public int NO_VOICE = 8;

        public KeyboardId(int xml, int keyboardMode, boolean enableShiftLock) {
            this.mXml = xml;
            this.mKeyboardMode = keyboardMode;
            this.mEnableShiftLock = enableShiftLock;
        }

        public KeyboardId(int xml) {
            this(xml, KEYBOARDMODE_NORMAL, false);
        }

        @Override
        public boolean equals(Object other) {
            // instanceof is false for null, so a null argument gives false rather than reaching
            // the typed overload.
            return other instanceof KeyboardId && equals((KeyboardId) other);
        }

        public boolean equals(KeyboardId other) {
            return other.mXml == this.mXml && other.mKeyboardMode == this.mKeyboardMode
                    && other.mEnableShiftLock == this.mEnableShiftLock;
        }

        @Override
        public int hashCode() {
            // Uses the same three fields as equals, so equal ids hash alike; layout X in mode 0
            // with shift lock gives (X+1) × 1 × 2 × 8.
            return (mXml + 1) * (mKeyboardMode + 1) * (mEnableShiftLock ? 2 : 1) * NO_VOICE;
        }
    }

    SoftKeyboard softKeyboard;

    VELBEVOKeyboardView inputView;

    /**
     * Cache keyed by value, so a fresh id equal to an earlier one finds the same keyboard.
     */
    Map<KeyboardId, VELBEVOKeyboard> mKeyboards;

    private KeyboardId mSymbolsId;

    private KeyboardId mSymbolsShiftedId;

    private KeyboardId mVELBEVOSymbolsId;

    private KeyboardId mVELBEVOSymbolsShiftedId;

    /**
     * Id of the installed keyboard; toggleShift and isAlphabetMode dereference it, so they need an
     * earlier successful setKeyboardMode.
     */
    private KeyboardId currentId;

    private int mLastDisplayWidth;

    /**
     * constructor - use hashmap to save the various type keyboards.
     * 
     * @param softKeyboard
     *            the object to create this key board
     */
    KeyboardSwitcher(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
        mKeyboards = new HashMap<KeyboardId, VELBEVOKeyboard>();
        // Built here as well, so that toggleShift can compare against them before makeKeyboards
        // has run.
        mSymbolsId = new KeyboardId(R.xml.kbd_symbols);
        mSymbolsShiftedId = new KeyboardId(R.xml.kbd_symbols_shift);
        mVELBEVOSymbolsId = new KeyboardId(R.xml.kbd_velbevo_symbols);
        mVELBEVOSymbolsShiftedId = new KeyboardId(R.xml.kbd_velbevo_symbols_shift);
    }

    void setInputView(VELBEVOKeyboardView inputView) {
        this.inputView = inputView;
    }

    void makeKeyboards() {
        // The cache is emptied on every call, while the ids below are rebuilt only when the width
        // changes; the rebuilt ids are equal by value to the old ones.
        mKeyboards.clear();
        final int displayWidth = softKeyboard.getMaxWidth();
        if (displayWidth == mLastDisplayWidth) {
            return;
        }
        mLastDisplayWidth = displayWidth;
        // recreate the symbol keyboard ids
        mSymbolsId = new KeyboardId(R.xml.kbd_symbols);
        mSymbolsShiftedId = new KeyboardId(R.xml.kbd_symbols_shift);
        mVELBEVOSymbolsId = new KeyboardId(R.xml.kbd_velbevo_symbols);
        mVELBEVOSymbolsShiftedId = new KeyboardId(R.xml.kbd_velbevo_symbols_shift);
    }

    void setKeyboardMode(int mode, int imeOptions) {
        mSymbolsModeState = SYMBOLS_MODE_STATE_NONE;
        // Mode 2 becomes text with the symbols flag set, so the call below is (1, imeOptions,
        // true).
        mPreferSymbols = mode == MODE_SYMBOLS;
        if (mode == MODE_SYMBOLS) {
            mode = MODE_TEXT;
        }
        setKeyboardMode(mode, imeOptions, mPreferSymbols);
    }

    /**
     * change the keyboards by mode.
     * 
     * @param mode
     *            the keyboard mode, e.g. text or phone
     * @param imeOptions
     *            the IME options of the current editor
     * @param isSymbols
     *            whether a symbols keyboard is shown
     */
    void setKeyboardMode(int mode, int imeOptions, boolean isSymbols) {
        if (inputView == null) {
            return;
        }

        // Stored before the lookup so that toggleSymbols and setTextMode can call again with the
        // same values.
        this.mMode = mode;
        this.mImeOptions = imeOptions;
        this.isSymbols = isSymbols;
        inputView.setPreviewEnabled(true);

        KeyboardId id = getKeyboardId(mode, imeOptions, isSymbols);
        VELBEVOKeyboard keyboard = getKeyboard(id);

        // Phone mode also hands the keyboard to the view as its phone keyboard and turns off key
        // previews.
        if (mode == MODE_PHONE) {
            inputView.setPhoneKeyboard(keyboard);
            inputView.setPreviewEnabled(false); // No softkey preview for phone keypad
        }
        currentId = id;

        inputView.setKeyboard(keyboard, currentId);
        // Shift is cleared on every switch, and the shift lock is re-applied from the keyboard's
        // own state.
        keyboard.setShifted(false);
        keyboard.setShiftLocked(keyboard.isShiftLocked());
        keyboard.setImeOptions(softKeyboard.getResources(), mMode, imeOptions);
    }

    private KeyboardId getKeyboardId(int mode, int imeOptions, boolean isSymbols) {
        if (isSymbols) {
            if (mode == MODE_PHONE) {
                return new KeyboardId(R.xml.kbd_phone_symbols);
            }
            // These ids equal mSymbolsId or mVELBEVOSymbolsId by value, which is how toggleShift
            // recognises the installed symbol keyboard.
            return SoftKeyboard.inputMode == InputMode.CANTONESE ? new KeyboardId(R.xml.kbd_velbevo_symbols) : new KeyboardId(
                    R.xml.kbd_symbols);
        }

        switch (mode) {
        case MODE_TEXT:
        case MODE_SYMBOLS:
        case MODE_PHONE:
        case MODE_URL:
        case MODE_EMAIL:
        case MODE_IM:
        case MODE_WEB:
            // For the listed modes the text variation picks the layout, and both text layouts get
            // shift lock.
            int variation = mTextMode;
            if (variation == MODE_TEXT_QWERTY) {
                return SoftKeyboard.inputMode == InputMode.CANTONESE ? new KeyboardId(R.xml.kbd_velbevo, KEYBOARDMODE_NORMAL, true)
                        : new KeyboardId(R.xml.kbd_qwerty, KEYBOARDMODE_NORMAL, true);
            } else if (variation == MODE_TEXT_ALPHA) {
                return new KeyboardId(R.xml.kbd_alpha, KEYBOARDMODE_NORMAL, true);
            }
            break;
        }
        return null;
    }

    private VELBEVOKeyboard getKeyboard(KeyboardId id) {
        // Builds a keyboard on the first request for an id and reuses it afterwards until
        // makeKeyboards clears the cache.
        if (!mKeyboards.containsKey(id)) {
            VELBEVOKeyboard keyboard = new VELBEVOKeyboard(softKeyboard, id.mXml, id.mKeyboardMode);

            if (id.mKeyboardMode == KEYBOARDMODE_NORMAL || id.mKeyboardMode == KEYBOARDMODE_URL
                    || id.mKeyboardMode == KEYBOARDMODE_EMAIL) {
                keyboard.setExtension(R.xml.kbd_extension);
            }

            // Change shift to shift lock if shift-lock is enabled
            if (id.mEnableShiftLock) {
                keyboard.enableShiftLock();
            }

            mKeyboards.put(id, keyboard);
        }
        return mKeyboards.get(id);
    }

    int getKeyboardMode() {
        return mMode;
    }

    boolean isTextMode() {
        return mMode == MODE_TEXT;
    }

    int getTextMode() {
        return mTextMode;
    }

    int getTextModeCount() {
        return MODE_TEXT_COUNT;
    }

    void setTextMode(int mode) {
        // An out-of-range value is ignored, but the keyboard is still reloaded below; that reload
        // also resets the symbols state and mPreferSymbols.
        if (mode < MODE_TEXT_COUNT && mode >= 0) {
            this.mTextMode = mode;
        }
        if (isTextMode()) {
            setKeyboardMode(MODE_TEXT, mImeOptions);
        }
    }

    /**
     * Check the mode of current keyboard model.
     * 
     * @return true Alphabet mode, otherwise return false
     */
    boolean isAlphabetMode() {
        // Every entry in ALPHABET_MODES is 0, so the check comes down to whether the id's mode is
        // 0.
        int mode = currentId.mKeyboardMode;
        for (int alphabetMode : ALPHABET_MODES) {
            if (mode == alphabetMode) {
                return true;
            }
        }
        return false;
    }

    void toggleShift() {
        // Each of the four branches moves to the partner id, sets the shift flag on both keyboards
        // and refreshes the IME options; any other id leaves everything unchanged.
        if (currentId.equals(mSymbolsId)) {
            VELBEVOKeyboard symbolKeyboard = getKeyboard(mSymbolsId);
            VELBEVOKeyboard shiftSymbolKeyboard = getKeyboard(mSymbolsShiftedId);

            symbolKeyboard.setShifted(true);
            currentId = mSymbolsShiftedId;
            inputView.setKeyboard(shiftSymbolKeyboard);
            shiftSymbolKeyboard.setShifted(true);
            shiftSymbolKeyboard.setImeOptions(softKeyboard.getResources(), mMode, mImeOptions);
        } else if (currentId.equals(mSymbolsShiftedId)) {
            VELBEVOKeyboard symbolKeyboard = getKeyboard(mSymbolsId);
            VELBEVOKeyboard shiftSymbolKeyboard = getKeyboard(mSymbolsShiftedId);

            shiftSymbolKeyboard.setShifted(false);
            currentId = mSymbolsId;
            inputView.setKeyboard(getKeyboard(mSymbolsId));
            symbolKeyboard.setShifted(false);
            symbolKeyboard.setImeOptions(softKeyboard.getResources(), mMode, mImeOptions);
        } else if (currentId.equals(mVELBEVOSymbolsId)) {
            VELBEVOKeyboard symbolKeyboard = getKeyboard(mVELBEVOSymbolsId);
            VELBEVOKeyboard shiftSymbolKeyboard = getKeyboard(mVELBEVOSymbolsShiftedId);

            symbolKeyboard.setShifted(true);
            currentId = mVELBEVOSymbolsShiftedId;
            inputView.setKeyboard(shiftSymbolKeyboard);
            shiftSymbolKeyboard.setShifted(true);
            shiftSymbolKeyboard.setImeOptions(softKeyboard.getResources(), mMode, mImeOptions);
        } else if (currentId.equals(mVELBEVOSymbolsShiftedId)) {
            VELBEVOKeyboard symbolKeyboard = getKeyboard(mVELBEVOSymbolsId);
            VELBEVOKeyboard shiftSymbolKeyboard = getKeyboard(mVELBEVOSymbolsShiftedId);

            shiftSymbolKeyboard.setShifted(false);
            currentId = mVELBEVOSymbolsId;
            inputView.setKeyboard(getKeyboard(mVELBEVOSymbolsId));
            symbolKeyboard.setShifted(false);
            symbolKeyboard.setImeOptions(softKeyboard.getResources(), mMode, mImeOptions);
        }
    }

    void toggleSymbols() {
        // setKeyboardMode assigns isSymbols, so the check below sees the new value; from a text
        // keyboard it is now true and, unless symbols were preferred, the state becomes BEGIN.
        setKeyboardMode(mMode, mImeOptions, !isSymbols);
        if (isSymbols && !mPreferSymbols) {
            mSymbolsModeState = SYMBOLS_MODE_STATE_BEGIN;
        } else {
            mSymbolsModeState = SYMBOLS_MODE_STATE_NONE;
        }
    }

    boolean onKey(int key) {
        switch (mSymbolsModeState) {
        case SYMBOLS_MODE_STATE_BEGIN:
            // In BEGIN these codes leave the state unchanged, and any other key moves it to
            // SYMBOL.
            if (key == 62 || key == 66 || key <= 0) {
                // Ignore codes 62/66 and non-positive codes
                return false;
            }
            mSymbolsModeState = SYMBOLS_MODE_STATE_SYMBOL;
            break;
        case SYMBOLS_MODE_STATE_SYMBOL:
            // In SYMBOL the state does not change, and these two codes return true every time they
            // arrive.
            if (key == 66 || key == 62) {
                return true;
            }
            break;
        }
        return false;
    }
}
