package hk.velbevo;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Forwards each call to one of two view managers. The manager is chosen once, at construction,
 * from the candidates_view_mode preference. Only the manager for that mode is created, and the
 * other stays null.
 */
public class CandidatesViewHandler {
    public ViewGroup mViewBody;
    private GestureDetector mGestureDetector;
    private ViewGroup mViewCandidateBase;
    private ScrollView mViewBodyScroll;
    private LinearLayout mViewCandidateList1st;
    private TextView mViewCandidateTemplate1st;
    private LinearLayout mViewCandidateList2nd;
    private TextView mReadMoreButton;

    private int mLineLength = 0;
    private int mDisplayLimit;
    private int mViewType;
    private boolean mAutoHideMode;
    private boolean mIsScaleUp = false; // If it's scaled up candidate list.
    public boolean mIsFullView = false; // For full screen mode
    private boolean mCreateCandidateDone;
    private int mLineCount = 1;         // Max available line of the CandidatesView
    private int mWordCount;             // A word may be longer than 1 character
    private MotionEvent mMotionEvent = null;
    private int mDisplayEndOffset = 0;  // The word which is longer than 1 character needs it for getting remaining candidate.
    private int mViewHeight;            // Size buffer of previous CandidatesView.
    private int mViewWidth;
    private int mCandidateMinimumWidth;
    private int mCandidateMinimumHeight;

    private ArrayList<String> mStringArray; // Word array of candidate.
    private int mNormalViewWordCountOfLine; // Length of normal view of characters
    private boolean mCanReadMore = false;
    private int mTextColor = 0;    // Containing text color for candidates
    private boolean mPortrait;          // Status of phone's orientation

    private final DisplayMetrics mMetrics = new DisplayMetrics();

    protected Vibrator mVibrator = null;
    protected MediaPlayer mSound = null;
    protected MediaPlayer mSoundDelete = null;
    protected MediaPlayer mSoundSpace = null;
    protected MediaPlayer mSoundSelect = null;

    private SoftKeyboard softKeyboard;

    public static final int LINE_HEIGHT = 34;  // Height of default candidates view.
    private static final int CANDIDATE_MINIMUM_WIDTH = 40;
    private static final int CANDIDATE_MINIMUM_HEIGHT = 35;
    public static final int LINE_NUM_LANDSCAPE = 1;
    public static final int LINE_NUM_PORTRAIT = 2;
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_FULL = 1;
    private static final int TEXT_SIZE_CANTONESE = 30;    // Text size when displaying Cantonese candidates
    private static final int TEXT_SIZE_ENGLISH = 18; // English mode
    private static final int CANDIDATE_LEFT_ALIGN_THRESHOLD = 120;  // Threshold of 1st candidate's length for left align
    public static final int ATTRIBUTE_NONE = 0x00;
    public static final int ATTRIBUTE_HISTORY = 0x01;
    public static final int ATTRIBUTE_BEST = 0x02;
    public static final int ATTRIBUTE_AUTO_GENERATED = 0x04;

    // Mode specifies behavior of how candidates view hide/show
    private static final int MODE_HORIZONTAL_SCROLL = 0;
    private static final int MODE_FULL_SCREEN = 1;

    private int currentMode;

    FullscreenCandidatesViewManager fullscreenCandidatesViewManager;
    HorizontalCandidatesViewManager horizontalCandidatesViewManager;


    public CandidatesViewHandler() {
        // The preference holds a string. A non-numeric value makes parseInt throw
        // NumberFormatException. Any number other than MODE_FULL_SCREEN selects the horizontal
        // manager.
        currentMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(SoftKeyboard.getContext()).getString("candidates_view_mode", Integer.toString(MODE_HORIZONTAL_SCROLL)));
        if (currentMode == MODE_FULL_SCREEN) {
            fullscreenCandidatesViewManager = new FullscreenCandidatesViewManager(-1);
            mViewBody = fullscreenCandidatesViewManager.mViewBody;
        } else {
            horizontalCandidatesViewManager = new HorizontalCandidatesViewManager();
            mViewBody = (ViewGroup) horizontalCandidatesViewManager.getCurrentView();
        }
    }

    /** Delegates view initialization to the candidates view manager of the current mode. */
    public View initView(SoftKeyboard softKeyboard, int width, int height) {
        if (currentMode == MODE_FULL_SCREEN) {
            return fullscreenCandidatesViewManager.initView(softKeyboard, width, height);
        } else {
            return horizontalCandidatesViewManager.initView(softKeyboard, width, height);
        }
    }

    /** Resets the candidates view of the current mode. */
    public void resetCandidateView() {
        // The full-screen manager is resized only while it is in full view. MODE_HORIZONTAL_SCROLL
        // (0) is passed so it shrinks back to the scrolling layout.
        if (currentMode == MODE_FULL_SCREEN) {
            if (fullscreenCandidatesViewManager.mIsFullView) {
                fullscreenCandidatesViewManager.resizeCandidateView(MODE_HORIZONTAL_SCROLL);
            }
        } else {
            horizontalCandidatesViewManager.resizeCandidateView();
        }
    }

    /** Resets the candidate view layout to the normal view type. */
    private boolean setViewLayout() {
        // Scrolls back to the top and shows only the first list. The minimum height is one
        // candidate height per line: two lines in portrait, one in landscape. This method always
        // returns false.
        mViewType = VIEW_TYPE_NORMAL;

        mViewBodyScroll.scrollTo(0, 0);
        mViewCandidateList1st.setVisibility(View.VISIBLE);
        mViewCandidateList2nd.setVisibility(View.GONE);
        mViewCandidateBase.setMinimumHeight(ViewGroup.LayoutParams.FILL_PARENT);

        int num;
        if( mPortrait) {
            num = LINE_NUM_PORTRAIT;
        } else {
            num = LINE_NUM_LANDSCAPE;
        }

        // For example, with mCandidateMinimumHeight at 35, the minimum height is 70 in portrait
        // and 35 in landscape.
        mViewCandidateList1st.setMinimumHeight(getCandidateMinimumHeight() * num);
        return false;
    }

    /** Display candidates on the candidates view. */
    public void displayCandidates() {
        if (currentMode == MODE_FULL_SCREEN) {
            fullscreenCandidatesViewManager.displayCandidates();
        } else {
            horizontalCandidatesViewManager.displayCandidates();
        }
    }

    /** Returns the maximum number of lines of the 1st candidates list depending on the screen orientation.
     *
     * @return int the maximum number of lines.
     */
    private int get1stMaxLine() {
        // Always returns 2 in portrait and 1 in landscape, because num is always positive.
        int result = 1;
        int num;
        if( mPortrait) {
            num = 2;
            result = (num > 0) ? num : 2;
        } else {
            num = 1;
            result = (num > 0) ? num : 1;
        }
        return result;
    }

    /** Clears list of candidates. */
    public void clearCandidates() {
        if (currentMode == MODE_FULL_SCREEN) {
            fullscreenCandidatesViewManager.clearCandidates();
        } else {
            horizontalCandidatesViewManager.clearCandidates();
        }
    }

    /** Sets preferences for candidate view. */
    public void setPreferences(SharedPreferences sharedPref) {
        if (currentMode == MODE_FULL_SCREEN) {
            fullscreenCandidatesViewManager.setPreferences(sharedPref);
        } else {
            horizontalCandidatesViewManager.setPreferences(sharedPref);
        }
    }

    /** Vibrates through the current manager, which holds the vibrator that setPreferences set. */
    public void vibrate() {
        if (currentMode == MODE_FULL_SCREEN) {
            fullscreenCandidatesViewManager.vibrate();
        } else {
            horizontalCandidatesViewManager.vibrate();
        }
    }

    public void sound() {
        if (currentMode == MODE_FULL_SCREEN) {
            fullscreenCandidatesViewManager.sound();
        } else {
            horizontalCandidatesViewManager.sound();
        }
    }

    public void soundDelete() {
        if (currentMode == MODE_FULL_SCREEN) {
            fullscreenCandidatesViewManager.soundDelete();
        } else {
            horizontalCandidatesViewManager.soundDelete();
        }
    }

    public void soundSpace() {
        if (currentMode == MODE_FULL_SCREEN) {
            fullscreenCandidatesViewManager.soundSpace();
        } else {
            horizontalCandidatesViewManager.soundSpace();
        }
    }

    public void soundSelect() {
        if (mSoundSelect != null && !softKeyboard.isSilentMode) {
            try {
                mSoundSelect.seekTo(0);
                mSoundSelect.start();
            } catch( Exception e) {
            }
        }
    }

    /** Invokes the system to process the specified suggestion. */
    private void selectCandidate(int viewId) {
        // Resets the layout and gives feedback before the pick. The clicked view's id is what
        // identifies the chosen suggestion.
        setViewLayout();
        vibrate();
        soundSelect();
        softKeyboard.pickSuggestionManually(viewId);
    }

    /** Getter for mCandidateMinimumHeight.
     *
     * @return int value of minimum height for candidate.
     */
    private int getCandidateMinimumHeight() {
        return mCandidateMinimumHeight;
    }

    /** Listens when a candidate is clicked. */
    private View.OnClickListener mCandidateOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Clicks on candidate views that are not currently shown are ignored.
            if (!v.isShown()) {
                return;
            }

            if (v instanceof TextView) {
                int id = v.getId();
                selectCandidate(id);
            }
        }
    };

    /** Passes touch events on a candidate to the gesture detector. */
    private View.OnTouchListener mCandidateOnTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // mMotionEvent is non-null only while the gesture detector is handling an event.
            // Touches arriving during that time are consumed without being processed.
            if (mMotionEvent != null) {
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v instanceof TextView) {
                    Drawable drawable = v.getBackground();
                    if (drawable != null) {
                        // Clearing the drawable state on ACTION_UP removes the pressed highlight
                        // from the candidate.
                        drawable.setState(new int[]{});
                    }
                }
            }

            mMotionEvent = event;
            boolean ret = mGestureDetector.onTouchEvent(mMotionEvent);
            mMotionEvent = null;
            return ret;
        }
    };
}
