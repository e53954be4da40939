/*
 * Builds the keyboard's candidate strip and fills it with words. It has a normal view of two lines
 * in portrait or one in landscape, and a scrollable full view below it that holds the overflow.
 * The public displayCandidates pulls words from the keyboard's candidatesController, and
 * setCandidate packs each word into a reused TextView, calling createNextLine when the word would
 * not fit on the current line. mLineCount, mLineLength, mWordCount and mNormalViewWordCountOfLine
 * carry the packing position between calls, and clearCandidates resets them. initView must run
 * first, because it stores the keyboard and builds the views. The read-more button and up or down
 * flings switch between the two views through resizeCandidateView.
 */
package hk.velbevo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * Fullscreen candidateView handler
 */
public class FullscreenCandidatesViewManager implements GestureDetector.OnGestureListener {

    /**
     * Root view inflated by initView and returned from it; clearCandidates does nothing while this
     * is still null.
     */
    public ViewGroup mViewBody;

    private ViewGroup mViewCandidateBase;

    private LinearLayout mViewCandidateList1st;

    private LinearLayout mViewCandidateList2nd;

    private TextView mViewCandidateTemplate1st;

    private TextView mReadMoreButton;

    private ScrollView mViewBodyScroll;

    private GestureDetector mGestureDetector;

    private ArrayList<String> mStringArray;

    private SoftKeyboard softKeyboard;

    /**
     * Running width in pixels of the line being filled; reset to 0 whenever createNextLine starts
     * a new line.
     */
    private int mLineLength = 0;

    /**
     * Number of lines in use, counting from 1 across both views; a value above get1stMaxLine()
     * means later words go into the full view.
     */
    private int mLineCount = 1;

    /**
     * Number of candidates placed since the last clear; it is also the id of the next TextView and
     * its index in mStringArray, so it maps a tap back to a word position.
     */
    private int mWordCount;

    /**
     * Index of the next TextView slot within the current line, in either view; createNextLine
     * resets it to 0.
     */
    private int mNormalViewWordCountOfLine;

    private boolean mAutoHideMode;

    private boolean mPortrait;

    private boolean mIsScaleUp = false;

    public static final int VIEW_TYPE_NORMAL = 0;

    public static final int VIEW_TYPE_FULL = 1;

    private int mViewType;

    public static final int ATTRIBUTE_NONE = 0;

    public static final int ATTRIBUTE_HISTORY = 1;

    public static final int ATTRIBUTE_BEST = 2;

    public static final int ATTRIBUTE_AUTO_GENERATED = 4;

    public static final int LINE_HEIGHT = 34;

    public static final int LINE_NUM_PORTRAIT = 2;

    public static final int LINE_NUM_LANDSCAPE = 1;

    /**
     * Pixel length below which a finished normal-view line gets weight 0, so its words sit at the
     * left instead of stretching across the width.
     */
    private static final int CANDIDATE_LEFT_ALIGN_THRESHOLD = 120;

    /**
     * Whether the full candidate view is shown
     */
    public boolean mIsFullView = false;

    /**
     * Density-independent size, multiplied by mMetrics.density in initView before use.
     */
    private static final int CANDIDATE_MINIMUM_WIDTH = 40;

    private static final int CANDIDATE_MINIMUM_HEIGHT = 50;

    private int mCandidateMinimumWidth;

    private int mCandidateMinimumHeight;

    private static final int TEXT_SIZE_ENGLISH = 18;

    private static final int TEXT_SIZE_CANTONESE = 30;

    /**
     * Set once displayCandidates has closed the last line after every word fit, so later calls do
     * not close it again.
     */
    private boolean mCreateCandidateDone;

    /**
     * Non-null only while an event is inside the gesture detector; a touch arriving through this
     * listener during that time is consumed, so the detector is not fed twice.
     */
    private MotionEvent mMotionEvent = null;

    /**
     * Maximum number of candidates to place; -1 means no limit.
     */
    private int mDisplayLimit;

    private int mViewHeight;

    private int mViewWidth;

    private int mDisplayEndOffset = 0;

    /**
     * True when displayCandidates stopped early because the normal view was full, so more words
     * may still be waiting in the controller.
     */
    private boolean mCanReadMore = false;

    private int mTextColor = 0;

    private final DisplayMetrics mMetrics = new DisplayMetrics();

    protected Vibrator mVibrator = null;

    protected MediaPlayer mSound = null;

    protected MediaPlayer mSoundDelete = null;

    protected MediaPlayer mSoundSpace = null;

    protected MediaPlayer mSoundSelect = null;

    public FullscreenCandidatesViewManager() {
        // -1 disables the display limit checked in displayCandidates.
        this(-1);
    }

    public FullscreenCandidatesViewManager(int displayLimit) {
        mDisplayLimit = displayLimit;
        mStringArray = new ArrayList<String>();
        mAutoHideMode = true;
        mMetrics.setToDefaults();
    }

    /**
     * With auto-hide on, an empty result hides the candidate view, and clearCandidates also drops
     * the base view's minimum height.
     */
    public void setAutoHide(boolean isAutoHide) {
        mAutoHideMode = isAutoHide;
    }

    public View initView(SoftKeyboard softKeyboard, int width, int height) {
        this.softKeyboard = softKeyboard;
        mViewWidth = width;
        mViewHeight = height;
        // Converts the minimums to pixels; for example, a density of 2.0 gives slots at least 80
        // px wide and 100 px tall.
        mCandidateMinimumWidth = (int) (CANDIDATE_MINIMUM_WIDTH * mMetrics.density);
        mCandidateMinimumHeight = (int) (CANDIDATE_MINIMUM_HEIGHT * mMetrics.density);

        // Any orientation other than landscape, including undefined, is treated as portrait and
        // gets two normal lines.
        mPortrait = (softKeyboard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);

        Resources r = softKeyboard.getResources();

        mViewBody = (ViewGroup) softKeyboard.getLayoutInflater().inflate(R.layout.fullscreen_candidates, null);
        mViewBodyScroll = mViewBody.findViewById(R.id.candview_scroll);
        mViewBodyScroll.setOnTouchListener(mCandidateOnTouch);

        mViewCandidateBase = mViewBody.findViewById(R.id.candview_base);

        // Must run after mViewBodyScroll and mViewWidth are set, because it sizes and creates the
        // slot views from them.
        createNormalCandidateView();

        mViewCandidateList2nd = mViewBody.findViewById(R.id.candidates_2nd_view);
        mTextColor = r.getColor(R.color.candidate_text_normal);
        mReadMoreButton = mViewBody.findViewById(R.id.read_more_text);

        // Only refreshes the arrow text; returning false lets the click listener below still
        // receive the tap.
        mReadMoreButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN :
                        if (mIsFullView) {
                            mReadMoreButton.setText("↙");
                        } else {
                            mReadMoreButton.setText("↗");
                        }
                        break;
                    case MotionEvent.ACTION_UP :
                        if (mIsFullView) {
                            mReadMoreButton.setText("↙");
                        } else {
                            mReadMoreButton.setText("↗");
                        }
                        break;
                }
                return false;
            }
        });

        mReadMoreButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Ignores clicks that arrive while the button is hidden.
                if (!v.isShown()) {
                    return;
                }

                if (mIsFullView) {
                    mIsFullView = false;
                    resizeCandidateView(VIEW_TYPE_NORMAL);
                    vibrate();
                    soundSpace();
                } else {
                    mIsFullView = true;
                    resizeCandidateView(VIEW_TYPE_FULL);
                    vibrate();
                    soundSpace();
                }
            }
        });

        // Starts collapsed, and hides the candidate area until displayCandidates has words to
        // show.
        closeCandidateView();
        if (mViewBody.isShown()) {
            softKeyboard.setCandidatesViewShown(false);
        }

        mGestureDetector = new GestureDetector(this);
        // With long press disabled, a held finger does not trigger onLongPress, and fling stays
        // the only gesture handled.
        mGestureDetector.setIsLongpressEnabled(false);
        return mViewBody;
    }

    /**
     * Pre-builds one row per normal line, each with width divided by the minimum width empty
     * slots; for example, 720 px and an 80 px minimum give 9 slots. The first row also gets one
     * extra weighted, centered slot that is kept as mViewCandidateTemplate1st. setCandidate
     * reserves room for it and reads its padding.
     */
    private void createNormalCandidateView() {
        mViewCandidateList1st = mViewBody.findViewById(R.id.candidates_1st_view);
        mViewCandidateList1st.setOnTouchListener(mCandidateOnTouch);
        mViewCandidateList1st.setOnClickListener(mCandidateOnClick);

        int width = mViewWidth;

        for (int i = 0; i < get1stMaxLine(); i++) {
            LinearLayout lineLayout = new LinearLayout(mViewBodyScroll.getContext());
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            for (int j = 0; j < width / getCandidateMinimumWidth(); j++) {
                lineLayout.addView(createCandidateView());
            }

            if (i == 0) {
                TextView t = createCandidateView();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                lp.gravity = Gravity.CENTER;
                t.setLayoutParams(lp);
                lineLayout.addView(t);
                mViewCandidateTemplate1st = t;
            }
            mViewCandidateList1st.addView(lineLayout);
        }

        createFullCandidateView();
    }

    private void createFullCandidateView() {
        mViewCandidateList2nd = mViewBody.findViewById(R.id.candidates_2nd_view);
        mViewCandidateList2nd.setOnTouchListener(mCandidateOnTouch);
        mViewCandidateList2nd.setOnClickListener(mCandidateOnClick);
    }

    public View getCurrentView() {
        return mViewBody;
    }

    /**
     * For the full view, setViewLayout returns true and displayCandidates resumes pulling words
     * with autoNext false, so it runs until the controller is empty or the limit is hit. For the
     * normal view, mIsFullView is cleared, and with mDisplayEndOffset at 0 only the button is
     * refreshed.
     */
    public void resizeCandidateView(int viewType) {

        if (setViewLayout(viewType)) {
            displayCandidates(false, -1);
        } else {
            mIsFullView = false; // fall back to normal candidate view
            if (mDisplayEndOffset > 0) {
                displayCandidates(false, get1stMaxLine());
            } else {
                setReadMore();
            }
        }
    }

    /**
     * @return true if the candidates need to be displayed again (full view)
     */
    private boolean setViewLayout(int viewType) {

        // Recorded so onFling only expands when the normal layout is showing.
        mViewType = viewType;

        // The normal layout scrolls back to the top and hides the full list; its minimum height is
        // lines times slot height, for example 2 × 100 = 200 px in portrait.
        if (viewType == VIEW_TYPE_NORMAL) {
            mViewBodyScroll.scrollTo(0, 0);
            mViewCandidateList1st.setVisibility(View.VISIBLE);
            mViewCandidateList2nd.setVisibility(View.GONE);
            mViewCandidateBase.setMinimumHeight(-1);

            int lineCount;
            if (mPortrait) {
                lineCount = LINE_NUM_PORTRAIT;
            } else {
                lineCount = LINE_NUM_LANDSCAPE;
            }

            mViewCandidateList1st.setMinimumHeight(getCandidateMinimumHeight() * lineCount);

            return false;
        } else {
            // The first list stays visible, and the base grows to mViewHeight so the scroll view
            // has room for the overflow lines.
            mViewCandidateList2nd.setVisibility(View.VISIBLE);
            mViewCandidateBase.setMinimumHeight(mViewHeight);
            return true;
        }
    }

    /**
     * Collapses the base to its content height; clearCandidates calls this when auto-hide is on.
     */
    public void closeCandidateView() {
        mViewCandidateBase.setMinimumHeight(-1);
    }

    /**
     * Starts a fresh pass: all state is reset and the views are cleared, then only the normal-view
     * lines are filled, stopping at the first word that spills past get1stMaxLine().
     */
    public void displayCandidates() {

        mCanReadMore = false;
        mDisplayEndOffset = 0;
        mIsFullView = false;
        mCreateCandidateDone = false;
        mNormalViewWordCountOfLine = 0;
        clearCandidates();
        setViewLayout(VIEW_TYPE_NORMAL);
        mViewCandidateTemplate1st.setVisibility(View.VISIBLE);
        mViewCandidateTemplate1st.setBackgroundResource(R.drawable.candidate_back);
        displayCandidates(true, get1stMaxLine());
    }

    private int get1stMaxLine() {
        return mPortrait ? LINE_NUM_PORTRAIT : LINE_NUM_LANDSCAPE;
    }

    /**
     * Display candidates
     */
    private synchronized void displayCandidates(boolean autoNext, int nextlinelimit) {
        if (softKeyboard.candidatesController == null) {
            return;
        }
        boolean hasSetReadmore = false;

        // Example for portrait with nextlinelimit 2: when a word wraps onto a third line,
        // mLineCount becomes 3 > 2 and the loop stops with mCanReadMore set. That word has already
        // been placed in the hidden full view, and the remaining words are pulled later by
        // resizeCandidateView.
        while (softKeyboard.candidatesController.hasNextWord() && (mDisplayLimit == -1 || mWordCount < mDisplayLimit)) {
            setCandidate(softKeyboard.candidatesController.getNextWord());
            if (autoNext && nextlinelimit < mLineCount) {
                hasSetReadmore = true;
                mCanReadMore = true;
                break;
            }
        }

        // When every word fit, createNextLine closes the last line so its left-align check runs;
        // the flag keeps later calls from doing it again.
        if (!hasSetReadmore && !mCreateCandidateDone) { // does not need extra candidate line
            createNextLine();
            mCreateCandidateDone = true;
        }

        // No words at all: either hide the whole view, or keep it shown with the normal layout and
        // no read-more state.
        if (mWordCount < 1) {
            if (mAutoHideMode) {
                softKeyboard.setCandidatesViewShown(false);
                return;
            } else {
                mCanReadMore = false;
                mIsFullView = false;
                setViewLayout(VIEW_TYPE_NORMAL);
            }
        }

        setReadMore();

        // Shows the candidate area only if it is hidden.
        if (!mViewBody.isShown()) {
            softKeyboard.setCandidatesViewShown(true);
        }
    }

    /**
     * Set candidate text in area
     */
    private void setCandidate(String text) {

        int width = measureText(text);
        TextView textView;
        int maxWidth;

        width += mViewCandidateTemplate1st.getPaddingLeft() + mViewCandidateTemplate1st.getPaddingRight();
        maxWidth = mViewWidth;
        width = Math.max(width, getCandidateMinimumWidth()); // for min width

        // The full branch is taken once the view is expanded or once mLineCount has passed the
        // normal line count.
        if (mIsFullView || get1stMaxLine() < mLineCount) { // full view
            // prepare new line if needed.
            if (maxWidth < mLineLength + width && mWordCount != 0) {
                createNextLine();
                mLineLength = width;
            } else {
                mLineLength += width;
            }
            // In portrait, mLineCount 3 maps to row 0 of the full list; getLineView adds rows as
            // needed.
            textView = getTextViewOfLine(getLineView(mViewCandidateList2nd, getFullViewLineIndex()));
            mNormalViewWordCountOfLine++;
        } else {// normal view
            // the first line leaves room for the template view
            if (mLineCount == 1) {
                maxWidth -= getCandidateMinimumWidth();
            }

            if (maxWidth < mLineLength + width && mWordCount != 0) {
                createNextLine();
                // After wrapping past the last normal line, the recursive call takes the full
                // branch, because get1stMaxLine() < mLineCount is now true.
                if (get1stMaxLine() < mLineCount) {
                    // normal view is full, continue in the full view
                    setCandidate(text);
                    return;
                }
                mLineLength = width;
            } else {
                mLineLength += width;
            }
            textView = getTextViewOfLine(getLineView(mViewCandidateList1st, mLineCount - 1));
            mNormalViewWordCountOfLine++;
        }

        // apply candidate text style
        textView.setText(text);
        textView.setTextColor(mTextColor);
        // The id is the word's position, which mCandidateOnClick passes to selectCandidate.
        textView.setId(mWordCount);
        textView.setVisibility(View.VISIBLE);
        textView.setPressed(false);
        if (SoftKeyboard.inputMode == InputMode.CANTONESE) textView.setTextSize(TEXT_SIZE_CANTONESE);
        else textView.setTextSize(TEXT_SIZE_ENGLISH);
        // listener also for touch event used in "onTouch(View v, MotionEvent event)"
        textView.setOnClickListener(mCandidateOnClick);
        textView.setBackgroundResource(R.drawable.candidate_back);
        textView.setOnTouchListener(mCandidateOnTouch);
        // A word wider than the whole line is shown truncated with an ellipsis.
        if (maxWidth < width) {
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            textView.setEllipsize(null);
        }
        // The index always equals the list size, because the list and mWordCount are cleared
        // together in clearCandidates.
        mStringArray.add(mWordCount, text);
        mWordCount++;
    }

    /**
     * Maps the overall line number to a row of the full list; for example, in landscape (1 normal
     * line), mLineCount 2 gives row 0.
     */
    private int getFullViewLineIndex() {
        return mLineCount - 1 - get1stMaxLine();
    }

    /**
     * Reuses the slot at mNormalViewWordCountOfLine, appending a new TextView when the index
     * equals the child count; this relies on slots being filled in order without gaps.
     */
    private TextView getTextViewOfLine(LinearLayout mViewCandidateLine) {
        if (mNormalViewWordCountOfLine == mViewCandidateLine.getChildCount()) {
            mViewCandidateLine.addView(createCandidateView());
        }
        return (TextView) mViewCandidateLine.getChildAt(mNormalViewWordCountOfLine);
    }

    /**
     * The weight of 1 shares leftover width evenly among a line's words, and the minimum sizes
     * keep short words tappable.
     */
    private TextView createCandidateView() {
        TextView text = new TextView(mViewBodyScroll.getContext());
        text.setBackgroundResource(R.drawable.candidate_back);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setPadding(4, 4, 4, 4);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        text.setBackgroundColor(Color.TRANSPARENT);
        text.setMinHeight(getCandidateMinimumHeight());
        text.setMinimumWidth(getCandidateMinimumWidth());
        return text;
    }

    /**
     * Set Read More button image
     */
    private void setReadMore() {
        if (mIsFullView) {
            mReadMoreButton.setVisibility(View.VISIBLE);
            mReadMoreButton.setText("↙");
        } else if (mCanReadMore) {
            mReadMoreButton.setVisibility(View.VISIBLE);
            mReadMoreButton.setText("↗");
        } else {
            mReadMoreButton.setVisibility(View.GONE);
            mViewCandidateTemplate1st.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every word slot of the normal view, but keeps the slots and rows so setCandidate can
     * reuse them.
     */
    private void clearNormalViewCandidate() {
        // for all LinearLayout of line, clear all words and setVisibility(View.GONE)
        int linenum = (mViewCandidateList1st == null) ? 0 : mViewCandidateList1st.getChildCount();
        for (int i = 0; i < linenum; i++) {
            LinearLayout l = (LinearLayout) mViewCandidateList1st.getChildAt(i);
            int wordnum = l.getChildCount();
            for (int j = 0; j < wordnum; j++) {
                l.getChildAt(j).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clear the candidates view: hide all candidate items
     */
    public void clearCandidates() {

        if (mViewBody == null) return;

        clearNormalViewCandidate();

        LinearLayout view = mViewCandidateList2nd;
        for (int i = 0; i < view.getChildCount(); i++) {
            ViewGroup l = (ViewGroup) view.getChildAt(i);
            for (int j = 0; j < l.getChildCount(); j++) {
                l.getChildAt(j).setVisibility(View.GONE);
            }
            l.setVisibility(View.GONE);
        }

        mLineCount = 1;
        mWordCount = 0;
        mStringArray.clear();
        mLineLength = 0;
        mIsFullView = false;
        setViewLayout(VIEW_TYPE_NORMAL);

        if (mAutoHideMode) closeCandidateView();

        mCanReadMore = false;
        setReadMore();
    }

    /**
     * Each exception is swallowed, leaving a field unchanged. MediaPlayer.create returns null when
     * a sound cannot be loaded, and the sound methods skip a null player.
     */
    public void setPreferences(SharedPreferences sp) {
        try {
            // The vibrator is fetched only when the preference is on. Otherwise mVibrator is
            // null and vibrate() does nothing.
            if (sp.getBoolean("vibrate_on", false)) {
                mVibrator = (Vibrator) softKeyboard.getSystemService(Context.VIBRATOR_SERVICE);
            } else {
                mVibrator = null;
            }
        } catch (Exception e) {}

        try {
            if (sp.getBoolean("sound_on", false)) {
                mSound = MediaPlayer.create(softKeyboard, Uri.parse("/system/media/audio/ui/KeypressStandard.ogg"));
                mSoundDelete =
                        MediaPlayer.create(softKeyboard, Uri.parse("/system/media/audio/ui/KeypressDelete.ogg"));
                mSoundSpace =
                        MediaPlayer.create(softKeyboard, Uri.parse("/system/media/audio/ui/KeypressSpacebar.ogg"));
                mSoundSelect = MediaPlayer.create(softKeyboard, Uri.parse("/system/media/audio/ui/KeypressReturn.ogg"));
            } else {
                mSound = mSoundDelete = mSoundSpace = mSoundSelect = null;
            }
        } catch (Exception e) {}
    }

    /**
     * A 30 ms pulse, only when setPreferences fetched a vibrator.
     */
    public void vibrate() {
        if (mVibrator != null) {
            try {
                mVibrator.vibrate(30);
            } catch (Exception e) {}
        }
    }

    /**
     * Rewinds to the start so rapid taps replay the click; it is skipped in silent mode or without
     * a player.
     */
    public void sound() {
        if (mSound != null && softKeyboard.isSilentMode == false) {
            try {
                mSound.seekTo(0);
                mSound.start();
            } catch (Exception e) {}
        }
    }

    public void soundDelete() {
        if (mSoundDelete != null && softKeyboard.isSilentMode == false) {
            try {
                mSoundDelete.seekTo(0);
                mSoundDelete.start();
            } catch (Exception e) {}
        }
    }

    public void soundSpace() {
        if (mSoundSpace != null && softKeyboard.isSilentMode == false) {
            try {
                mSoundSpace.seekTo(0);
                mSoundSpace.start();
            } catch (Exception e) {}
        }
    }

    public void soundSelect() {
        if (mSoundSelect != null && softKeyboard.isSilentMode == false) {
            try {
                mSoundSelect.seekTo(0);
                mSoundSelect.start();
            } catch (Exception e) {}
        }
    }

    /**
     * Shared by the scroll view, both lists and every candidate slot. On ACTION_UP, a TextView's
     * background drawable state is emptied so its pressed look clears, and each event is then
     * passed to the gesture detector.
     */
    private View.OnTouchListener mCandidateOnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mMotionEvent != null) {
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v instanceof TextView) {
                    Drawable background = v.getBackground();
                    if (background != null) {
                        background.setState(new int[] {});
                    }

                }
            }

            mMotionEvent = event;
            boolean result = mGestureDetector.onTouchEvent(mMotionEvent);
            mMotionEvent = null;
            return result;
        }
    };

    /**
     * Only TextViews that are shown count, and their id gives the word position.
     */
    private View.OnClickListener mCandidateOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!v.isShown()) {
                return;
            }

            if (v instanceof TextView) {
                selectCandidate(v.getId());
            }
        }
    };

    /**
     * Collapses to the normal layout and gives feedback before handing the position to the
     * keyboard.
     */
    private void selectCandidate(int index) {
        setViewLayout(VIEW_TYPE_NORMAL);
        vibrate();
        soundSelect();
        softKeyboard.pickSuggestionManually(index);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * An upward fling expands only from the normal layout when more words wait. Any other fling,
     * including one with a null event, collapses to normal, but only when the scroll view is at
     * the top, so a downward fling inside a scrolled list does not collapse it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mIsScaleUp) return false;

        if (e2 != null && e1 != null && e2.getY() < e1.getY()) { // flingup
            if (mViewType == VIEW_TYPE_NORMAL && mCanReadMore) {
                if (mVibrator != null) {
                    try {
                        mVibrator.vibrate(30);
                    } catch (Exception e) {}
                }

                mIsFullView = true;
                resizeCandidateView(VIEW_TYPE_FULL);
                return true;
            }
        } else if (mViewBodyScroll.getScrollY() == 0) { // flingdown
            if (mVibrator != null) {
                try {
                    mVibrator.vibrate(30);
                } catch (Exception e) {}
            }
            mIsFullView = false;
            resizeCandidateView(VIEW_TYPE_NORMAL);
            return true;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Estimate the candidate width from the byte length of the text.
     */
    public int measureText(String text) {
        byte[] textbyte = text.getBytes();
        // 20 per byte plus 8 padding
        return 20 * (textbyte.length) + 8;
    }

    /**
     * Appends a new row when the index equals the row count, so rows must be requested in order;
     * the row is always made visible, because clearCandidates hides full-view rows.
     */
    private LinearLayout getLineView(LinearLayout list, int index) {
        if (index == list.getChildCount()) {
            LinearLayout lineLayout = new LinearLayout(mViewBodyScroll.getContext());
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            list.addView(lineLayout);
        }
        list.getChildAt(index).setVisibility(View.VISIBLE);
        return (LinearLayout) list.getChildAt(index);
    }

    /**
     * Closes the current line and advances mLineCount. A normal-view line shorter than 120 px gets
     * weight 0 on every slot except the template, so its words sit at the left; for example, a
     * single 80 px word is left-aligned. On the first line this also hides the template slot.
     * Full-view lines only reset the counters.
     */
    private void createNextLine() {
        if (mIsFullView == false) {
            if (get1stMaxLine() < mLineCount) {
                mLineLength = 0;
                mNormalViewWordCountOfLine = 0;
            } else {
                // to check the lastline for all weight = 0 (therefore left align it).
                LinearLayout tmpLineview = (LinearLayout) mViewCandidateList1st.getChildAt(mLineCount - 1);

                LinearLayout.LayoutParams param;
                if (mLineLength < CANDIDATE_LEFT_ALIGN_THRESHOLD) {
                    if (mLineCount == 1) mViewCandidateTemplate1st.setVisibility(View.GONE);
                    param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
                } else {
                    param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                }

                int textviewnum = tmpLineview.getChildCount();
                for (int j = 0; j < textviewnum; j++) {
                    View t = tmpLineview.getChildAt(j);

                    if (t != mViewCandidateTemplate1st) {
                        t.setLayoutParams(param);
                    }
                }

                mLineLength = 0;
                mNormalViewWordCountOfLine = 0;
            }
        } else {
            mLineLength = 0;
            mNormalViewWordCountOfLine = 0;
        }
        mLineCount++;
    }

    private int getCandidateMinimumWidth() {
        return mCandidateMinimumWidth;
    }

    private int getCandidateMinimumHeight() {
        return mCandidateMinimumHeight;
    }
}
