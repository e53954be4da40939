/*
 * Shows candidate words from the keyboard's controller as a grid of text cells inside a horizontal
 * scroll view, and turns taps on those cells into suggestion picks with optional vibration and key
 * sounds. initView inflates the scroll view and builds a pool of 40 cells. displayCandidates first
 * resets the counters and hides every cell, then pulls words into cell 0, 1, 2 and so on, adding a
 * cell whenever the pool runs out. Each filled cell gets the id TEXTVIEW_ID_BASE plus its index;
 * later cells position themselves by that id, and the click listener uses it to recover the index
 * for pickSuggestionManually. Until setPreferences runs, the vibrator and player fields stay null,
 * so the feedback methods do nothing.
 */
package hk.velbevo;

import android.app.Service;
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Horizontal Candidates View Manager Class .
 * 
 */
public class HorizontalCandidatesViewManager {

    /**
     * The one-argument setTextSize reads this size as scaled pixels.
     */
    private static final int TEXT_SIZE_CANTONESE = 30;

    // textview id
    private static final int TEXTVIEW_ID_BASE = 2200;

    // Candidate rows per screen orientation
    public static final int LINE_NUM_PORTRAIT = 2;
    public static final int LINE_NUM_LANDSCAPE = 1;

    // Base candidate minimum width
    // Note, it should be measured in DP
    private static final int CANDIDATE_MINIMUM_WIDTH = 40;

    // Base candidate minimum height
    // Note, it should be measured in DP
    private static final int CANDIDATE_MINIMUM_HEIGHT = 50;

    public static final int LINE_HEIGHT = 34;

    /**
     * Size for every mode other than Cantonese, also in scaled pixels.
     */
    private static final int TEXT_SIZE_ENGLISH = 18;

    // screen width and height
    private int mViewWidth;

    @SuppressWarnings("unused")
    private int mViewHeight;

    // Body candidate minimum width change by Pixel
    private int mCandidateMinimumWidth;

    // Body candidate minimum height Change by Pixel
    private int mCandidateMinimumHeight;

    // each word length
    private int mLineLength = 0;

    // the candidate view rows
    private int mLineCount = 1;

    /**
     * Cell 0, kept by addCandidateView; its padding is added to every width that setCandidate
     * measures.
     */
    private TextView mTempCandidateTextView;

    /**
     * Root view handed back to the keyboard service; it also carries the touch listener.
     */
    private HorizontalScrollView mViewBodyScroll;

    /**
     * Holds the cells as children in creation order, so child i is cell i.
     */
    private RelativeLayout mCandidateLayout;

    /**
     * Cleared at the start of each displayCandidates and set once a pass drains the controller
     * without stopping at the row limit.
     */
    private boolean mCreateCandidateDone;

    /**
     * Owning service; it supplies resources, the candidate controller, the silent-mode flag and
     * the picking of suggestions.
     */
    private SoftKeyboard softKeyboard;

    /**
     * Index of the next cell to fill; clearCandidates sets it back to 0.
     */
    private int mWordCount;

    /**
     * Read from resources in initView and applied to each cell as setCandidate fills it.
     */
    private int mTextColor = 0;

    /**
     * Set once in initView; any orientation other than landscape counts as portrait, which gives 2
     * rows instead of 1.
     */
    private boolean mPortrait;

    private final DisplayMetrics mMetrics = new DisplayMetrics();
    {
        // The density from these metrics turns the dp constants into pixels in initView.
        mMetrics.setToDefaults();
    }

    /**
     * Non-null only while the vibrate preference is on.
     */
    protected Vibrator mVibrator = null;

    /**
     * This player and the next three are created together when sound is on and set to null
     * together when it is off.
     */
    protected MediaPlayer mSound = null;

    protected MediaPlayer mSoundDelete = null;

    protected MediaPlayer mSoundSpace = null;

    protected MediaPlayer mSoundSelect = null;

    /**
     * @return the view of the class
     */
    public View initView(SoftKeyboard softKeyboard, int width, int height) {
        this.softKeyboard = softKeyboard;
        mViewWidth = width;
        mViewHeight = height;

        // Converts dp to pixels and truncates; at density 2.0 a cell is at least 80 px wide and
        // 100 px tall.
        mCandidateMinimumWidth = (int) (CANDIDATE_MINIMUM_WIDTH * mMetrics.density);
        mCandidateMinimumHeight = (int) (CANDIDATE_MINIMUM_HEIGHT * mMetrics.density);

        mPortrait = softKeyboard.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        Resources res = this.softKeyboard.getResources();

        // Inflated with no parent, because the service attaches the returned view itself.
        mViewBodyScroll = (HorizontalScrollView) softKeyboard.getLayoutInflater().inflate(R.layout.horizontal_candidates, null);
        mViewBodyScroll.setOnTouchListener(mCandidateOnTouch);
        mCandidateLayout = mViewBodyScroll.findViewById(R.id.candidate_horizontal_relativelayout);
        // Room for one cell per row; in portrait at density 2.0 this is 2 × 100 = 200 px.
        mCandidateLayout.setMinimumHeight(mCandidateMinimumHeight * getMaxLineByScreenOrientation());

        // The cells are built before any of them has an id, so the position rules that refer to
        // ids only take effect once setCandidate assigns those ids.
        for (int i = 0; i < 40; i++) {
            addCandidateView(i);
        }
        mTextColor = res.getColor(R.color.candidate_text_normal);
        // Hides the candidate area if it is already on screen after building.
        this.closeCandidateView();
        if (mViewBodyScroll.isShown()) {
            this.softKeyboard.setCandidatesViewShown(false);
        }

        return mViewBodyScroll;
    }

    public View getCurrentView() {
        return mViewBodyScroll;
    }

    public void resizeCandidateView() {
        setViewLayout();
    }

    /**
     * Scrolls back to the left edge so a new list starts at its first word; the return value is
     * not used.
     */
    private boolean setViewLayout() {
        mViewBodyScroll.scrollTo(0, 0);
        mCandidateLayout.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * clearCandidates must come first so that filling starts at cell 0; cell 0 is then shown
     * before any words arrive.
     */
    public void displayCandidates() {
        mCreateCandidateDone = false;
        clearCandidates();
        setViewLayout();
        mTempCandidateTextView.setVisibility(View.VISIBLE);
        mTempCandidateTextView.setBackgroundResource(R.drawable.candidate_back);
        displayCandidates(true, getMaxLineByScreenOrientation());
    }

    private int getMaxLineByScreenOrientation() {
        return mPortrait ? LINE_NUM_PORTRAIT : LINE_NUM_LANDSCAPE;
    }

    /**
     * Pulls words from the controller until it has none, or, when autoNext is set, until
     * mLineCount passes maxLine. Does nothing without a controller.
     */
    private synchronized void displayCandidates(boolean autoNext, int maxLine) {

        // first fill the whole window
        if (softKeyboard.candidatesController == null) {
            return;
        }

        // Records whether the loop ended at the row limit rather than because the controller ran
        // out of words.
        boolean stop = false;

        while (softKeyboard.candidatesController.hasNextWord()) {
            setCandidate(softKeyboard.candidatesController.getNextWord());
            // The limit is checked after each word, so the word that crosses it has already been
            // placed.
            if (autoNext && maxLine < mLineCount) {
                stop = true;
                break;
            }
        }

        if (!stop && !mCreateCandidateDone) {
            mCreateCandidateDone = true;
        }
        // Asks the service to show the candidates whenever the scroll view is not on screen.
        if (!mViewBodyScroll.isShown()) {
            softKeyboard.setCandidatesViewShown(true);
        }
    }

    private void setCandidate(String word) {
        // Estimated width plus horizontal padding; "abc" gives 3 × 20 + 8 = 68, plus 6 + 6 = 80
        // px.
        int len = measureText(word);
        len += mTempCandidateTextView.getPaddingLeft() + mTempCandidateTextView.getPaddingRight();

        int max = mViewWidth;
        int wordLen = Math.max(len, mCandidateMinimumWidth);

        // On the first row the allowed width shrinks by one minimum cell; a 480 px view with 80 px
        // cells allows 400 px.
        if ((mLineCount) == 1)
            max = max - (mCandidateMinimumWidth);

        // Reuses the pooled cell at this index, or adds a cell when the index is past the pool,
        // for example at word 41.
        TextView tempTextView = (TextView) mCandidateLayout.getChildAt(mWordCount);
        if (tempTextView == null) {
            addCandidateView(mWordCount);
            tempTextView = (TextView) mCandidateLayout.getChildAt(mWordCount);
        }
        tempTextView.setText(word);
        tempTextView.setTextColor(mTextColor);

        // The id encodes the cell index; the click handler subtracts TEXTVIEW_ID_BASE to recover
        // it, e.g. id 2202 selects candidate 2.
        tempTextView.setId(mWordCount + TEXTVIEW_ID_BASE);// here is the id to select
        tempTextView.setVisibility(View.VISIBLE);
        tempTextView.setPressed(false);
        // Reads the static input mode from the service, so the text size follows the mode active
        // when the word is placed.
        if (SoftKeyboard.inputMode == InputMode.CANTONESE) {
            tempTextView.setTextSize(TEXT_SIZE_CANTONESE);
        } else {
            tempTextView.setTextSize(TEXT_SIZE_ENGLISH);
        }
        // Listeners and background are set again on every fill, because reused cells keep whatever
        // their last use left.
        tempTextView.setOnClickListener(mCandidateOnClick);
        tempTextView.setBackgroundResource(R.drawable.candidate_back);
        tempTextView.setOnTouchListener(mCandidateOnTouch);
        // Only a word wider than the allowed width is cut with an ellipsis; the setting is cleared
        // otherwise because cells are reused.
        if (max < wordLen) {
            tempTextView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            tempTextView.setEllipsize(null);
        }
        mWordCount++;
    }

    /**
     * Builds one cell in a column-first grid. Cell 0 is the top-left anchor, cells before the row
     * count sit under the view with id TEXTVIEW_ID_BASE, and every later cell sits level with and
     * right of the cell one column back; in portrait cell 5 follows cell 3. The anchor ids are
     * assigned in setCandidate, so the rules resolve only once cells are filled.
     */
    private void addCandidateView(int index) {
        TextView tempTextView = new TextView(mViewBodyScroll.getContext());
        tempTextView.setBackgroundResource(R.drawable.candidate_back);
        tempTextView.setGravity(Gravity.CENTER);
        tempTextView.setSingleLine();
        // Padding is in raw pixels, not dp, and matches the padding that setCandidate adds to each
        // measured width.
        tempTextView.setPadding(6, 4, 6, 4);
        // Replaces the drawable set two lines above; setCandidate puts the drawable back when the
        // cell is filled.
        tempTextView.setBackgroundColor(Color.TRANSPARENT);
        tempTextView.setMinHeight(mCandidateMinimumHeight);
        tempTextView.setMinimumWidth(mCandidateMinimumWidth);

        RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // In portrait, cell 1 goes below id 2200, which is cell 0.
        if (index > 0 && index < getMaxLineByScreenOrientation()) {
            layoutParms.addRule(RelativeLayout.BELOW, TEXTVIEW_ID_BASE);
        } else if (index >= getMaxLineByScreenOrientation()) {
            // In portrait, cell 2 aligns with and sits right of id 2200 (cell 0), and cell 3 does
            // the same with id 2201.
            layoutParms.addRule(RelativeLayout.ALIGN_TOP, index + TEXTVIEW_ID_BASE - getMaxLineByScreenOrientation());
            layoutParms.addRule(RelativeLayout.RIGHT_OF, index + TEXTVIEW_ID_BASE - getMaxLineByScreenOrientation());
        }
        mCandidateLayout.addView(tempTextView, layoutParms);

        if (index == 0) {
            mTempCandidateTextView = tempTextView;
        }
    }

    /**
     * Does nothing before initView has built the views.
     */
    public void clearCandidates() {
        if (mViewBodyScroll == null) {
            return;
        }
        for (int i = 0; i < mCandidateLayout.getChildCount(); i++) {
            // GONE rather than INVISIBLE, so the cleared cells take up no space in the layout.
            mCandidateLayout.getChildAt(i).setVisibility(View.GONE);
        }
        mLineCount = 1;
        mWordCount = 0;
        mLineLength = 0;
        this.setViewLayout();
        closeCandidateView();
    }

    public void closeCandidateView() {
    }

    private View.OnClickListener mCandidateOnClick = new View.OnClickListener() {
        public void onClick(View v) {

            // Ignores views that are not on screen.
            if (!v.isShown()) {
                return;
            }
            if (v instanceof TextView) {
                selectCandidate(v.getId() - TEXTVIEW_ID_BASE);
            }
        }
    };

    private View.OnTouchListener mCandidateOnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On release, clears the drawable's state so a cell stops looking pressed.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v instanceof TextView) {
                    Drawable d = v.getBackground();
                    if (d != null) {
                        d.setState(new int[] {});
                    }
                }
            }
            // Returning false leaves the event to the click handling and scrolling that follow.
            return false;
        }

    };

    public void setPreferences(SharedPreferences prefs) {
        // set vibrate
        try {
            // Fields are set when a preference is on and cleared when it is off. Failures are
            // swallowed and leave them null, as does a file MediaPlayer.create cannot load, and the
            // play methods check for null.
            if (prefs.getBoolean("vibrate_on", false)) {
                mVibrator = (Vibrator) softKeyboard.getSystemService(Service.VIBRATOR_SERVICE);
            } else {
                mVibrator = null;
            }
        } catch (Exception e) {

        }
        // set sound
        try {
            if (prefs.getBoolean("sound_on", false)) {
                mSound = MediaPlayer.create(softKeyboard, Uri.parse("/system/media/audio/ui/KeypressStandard.ogg"));
                mSoundDelete = MediaPlayer.create(softKeyboard, Uri.parse("/system/media/audio/ui/KeypressDelete.ogg"));
                mSoundSpace = MediaPlayer.create(softKeyboard, Uri.parse("/system/media/audio/ui/KeypressSpacebar.ogg"));
                mSoundSelect = MediaPlayer.create(softKeyboard, Uri.parse("/system/media/audio/ui/KeypressReturn.ogg"));
            } else {
                mSound = mSoundDelete = mSoundSpace = mSoundSelect = null;
            }
        } catch (Exception e) {
        }
    }

    public void vibrate() {
        if (mVibrator != null) {
            try {
                // Vibrates for 30 ms.
                mVibrator.vibrate(30);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each sound method rewinds to the start so that quick presses replay the whole clip; all of
     * them stay silent while the service is in silent mode.
     */
    public void sound() {
        if (mSound != null && !softKeyboard.isSilentMode) {
            try {
                mSound.seekTo(0);
                mSound.start();
            } catch (Exception e) {
            }
        }
    }

    public void soundDelete() {
        if (mSoundDelete != null && !softKeyboard.isSilentMode) {
            try {
                mSoundDelete.seekTo(0);
                mSoundDelete.start();
            } catch (Exception e) {
            }
        }
    }

    public void soundSpace() {
        if (mSoundSpace != null && !softKeyboard.isSilentMode)
            try {
                mSoundSpace.seekTo(0);
                mSoundSpace.start();
            } catch (Exception e) {
            }
    }

    public void soundSelect() {
        if (mSoundSelect != null && !softKeyboard.isSilentMode)
            try {
                mSoundSelect.seekTo(0);
                mSoundSelect.start();
            } catch (Exception e) {
            }
    }

    /**
     * Resets the scroll and gives feedback before handing the cell index to the service.
     */
    private void selectCandidate(int index) {
        setViewLayout();
        vibrate();
        soundSelect();
        softKeyboard.pickSuggestionManually(index);
    }

    public int measureText(String text) {
        // getBytes uses the platform's default charset, UTF-8 on Android, so one CJK character
        // counts as 3 bytes and gives 68 px.
        return text.getBytes().length * 20 + 8;
    }
}
