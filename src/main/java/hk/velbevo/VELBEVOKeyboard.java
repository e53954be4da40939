/*
 * Extends the platform keyboard with a three-state shift (off, on, locked). The state is kept in
 * mShiftState once enableShiftLock has found the shift key; until then shift calls fall back to
 * the base class. Every key is built as a LatinKey, which moves the touch test for bottom-row,
 * delete and shift keys. createKeyFromXml also records the key with code 10 so that setImeOptions
 * can reset it. getNearestKeys uses those adjusted areas and returns only the first key that
 * accepts the touch. A resource id for an extension is only stored and returned.
 */
package hk.velbevo;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import java.util.List;

public class VELBEVOKeyboard extends Keyboard {

    /**
     * The three values of mShiftState; the keyboard only reports locked when it is SHIFT_LOCKED.
     */
    private static final int SHIFT_OFF = 0;
    private static final int SHIFT_ON = 1;
    private static final int SHIFT_LOCKED = 2;

    private int mShiftState = SHIFT_OFF;
    private Key mEnterKey;
    private Key mShiftKey;
    private Drawable mShiftLockIcon;
    private Drawable mShiftLockPreviewIcon;
    //記錄原先shift的圖形
    private Drawable mOldShiftIcon;
    /**
     * Static, so one flag is shared by every keyboard instance; the view's long-press handling of
     * the globe key reads it.
     */
    public static boolean isFlicked = false;

    private int mExtensionResId;

    public VELBEVOKeyboard(Context context, int xmlLayoutResId) {
        this(context, xmlLayoutResId, 0);
    }

    public VELBEVOKeyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
        // A drawable has empty bounds until they are set, so the preview icon is sized to its
        // intrinsic width and height here or it would draw at zero size.
        mShiftLockIcon = context.getResources().getDrawable(R.drawable.sym_keyboard_shift_locked);
        mShiftLockPreviewIcon = context.getResources().getDrawable(R.drawable.sym_keyboard_feedback_shift_locked);
        mShiftLockPreviewIcon.setBounds(0, 0, mShiftLockPreviewIcon.getIntrinsicWidth(), mShiftLockPreviewIcon.getIntrinsicHeight());
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        final Key key = new LatinKey(res, parent, x, y, parser);

        // Code 10 is the line-feed character; if several keys carry it, the last one parsed
        // becomes mEnterKey.
        if (key.codes[0] == 10) {
            mEnterKey = key;
        }

        return key;
    }

    /**
     * Clears the popup characters, popup layout and text of the enter key so a press sends only
     * its code, and sizes its preview icon to intrinsic bounds.
     */
    void setImeOptions(Resources res, int options, int action) {

        if (mEnterKey != null) {
            mEnterKey.popupCharacters = null;
            mEnterKey.popupResId = 0;
            mEnterKey.text = null;
            if (mEnterKey.iconPreview != null) {
                mEnterKey.iconPreview.setBounds(0, 0, mEnterKey.iconPreview.getIntrinsicWidth(),
                        mEnterKey.iconPreview.getIntrinsicHeight());
            }
        }
    }

    /**
     * getShiftKeyIndex gives a negative index when the layout has no shift key; mShiftKey then
     * stays null and all shift handling goes to the base class.
     */
    void enableShiftLock() {
        int index = getShiftKeyIndex();
        if (index >= 0) {
            mShiftKey = getKeys().get(index);
            if (mShiftKey instanceof LatinKey) {
                ((LatinKey) mShiftKey).enableShiftLock();
            }
            // Saved so that setShifted(false) can put back the icon the layout defined.
            mOldShiftIcon = mShiftKey.icon;
        }
    }

    /**
     * Does nothing before enableShiftLock has found a shift key; both branches show the lock icon,
     * and unlocking leaves the state at SHIFT_ON rather than off.
     */
    void setShiftLocked(boolean shiftLocked) {
        if (mShiftKey != null) {
            if (shiftLocked) {
                mShiftKey.on = true;
                mShiftKey.icon = mShiftLockIcon;
                mShiftState = SHIFT_LOCKED;
            } else {
                mShiftKey.on = false;
                mShiftKey.icon = mShiftLockIcon;
                mShiftState = SHIFT_ON;
            }
        }
    }

    boolean isShiftLocked() {
        return mShiftState == SHIFT_LOCKED;
    }

    @Override
    public boolean setShifted(boolean shiftState) {
        if (mShiftKey != null) {
            // Turning shift off returns true only if the state was on or locked before, and
            // restores the saved icon.
            if (shiftState == false) {
                boolean changed = mShiftState != SHIFT_OFF;
                mShiftState = SHIFT_OFF;
                mShiftKey.on = false;
                //设回原先的Shift图标
                mShiftKey.icon = mOldShiftIcon;
                return changed;
            } else {
                // Turning shift on moves only from SHIFT_OFF to SHIFT_ON and returns true; from ON
                // or LOCKED nothing changes and false is returned, so a lock is not dropped to
                // plain shift.
                if (mShiftState == SHIFT_OFF) {
                    boolean changed = mShiftState == SHIFT_OFF;
                    mShiftState = SHIFT_ON;
                    mShiftKey.icon = mShiftLockIcon;
                    return changed;
                }
                return false;
            }
        } else {
            return super.setShifted(shiftState);
        }
    }

    @Override
    public boolean isShifted() {
        if (mShiftKey != null) {
            return mShiftState != SHIFT_OFF;
        } else {
            return super.isShifted();
        }
    }

    static class LatinKey extends Key {
        private boolean mShiftLockEnabled;

        public LatinKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
            // An empty popup string also clears the popup layout id, so the key opens no popup
            // keyboard.
            if (popupCharacters != null && popupCharacters.length() == 0) {
                this.popupResId = 0;
            }
        }

        void enableShiftLock() {
            mShiftLockEnabled = true;
        }

        /**
         * With shift lock enabled the base release handling is skipped and pressed is only
         * flipped, so each release toggles the drawn pressed look.
         */
        @Override
        public void onReleased(boolean inside) {
            if (!mShiftLockEnabled) {
                super.onReleased(inside);
            } else {
                pressed = !pressed;
            }
        }

        @Override
        public boolean isInside(int x, int y) {
            int adjust=0;
            // Bottom-row, delete and shift keys move the test point up by a tenth of the key
            // height. For a key 60 high, touches up to 6 px below its lower edge still hit it.
            if ((edgeFlags & EDGE_BOTTOM) != 0 || codes[0] == Keyboard.KEYCODE_DELETE
                    || codes[0] == Keyboard.KEYCODE_SHIFT) {
                //扩大按键上下的范围
                adjust = height/10;
                y -= adjust;
            }
            // The test point moves rather than the key growing: for a shift key 60 wide, adjust is
            // 10, so touches up to 10 px left of it hit while its rightmost 10 px no longer do.
            if (codes[0] == Keyboard.KEYCODE_SHIFT) {
                //扩大shift按键向左的范围
                adjust = width/6;
                x += adjust;
            }
            // Mirror of the shift case: for a delete key 60 wide, touches up to 10 px right of its
            // right edge hit, and its leftmost 10 px miss.
            if(codes[0]==Keyboard.KEYCODE_DELETE){
                //扩大删除键向右的范围
                adjust = width/6;
                x-=adjust;
            }
            return super.isInside(x, y);
        }
    }

    public void setExtension(int resId) {
        mExtensionResId = resId;
    }

    public int getExtension() {
        return mExtensionResId;
    }

    /**
     * Scans keys in list order and returns the index of the first one whose isInside accepts the
     * point, or an empty array when none does.
     */
    @Override
    public int[] getNearestKeys(int x, int y) {
        List<Key> keys = getKeys();
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).isInside(x, y)) {
                return new int[] { i };
            }
        }
        return new int[0];
    }
}
