package hk.velbevo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * This class is used to customize key popup layout.
 * 
 */
public class KeyPopup extends PopupWindow {

    View popupView;

    /**
     * @param context
     *            - the context used to create popup.
     * @param view
     *            - the view of popup, this view will be display in popup area.
     * @param key
     *            - key. it will be used to get key width/height and key code.
     */
    public KeyPopup(Context context, View view, Keyboard.Key key) {
        super(context);

        this.popupView = view;

        // One key wide and three keys tall, one band each for the up, middle and down characters.
        this.setWidth(key.width);
        this.setHeight(key.height * 3);

        setContentView(view);

        GradientDrawable background = new GradientDrawable();
        background.mutate();
        background.setVisible(true, true);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#660000FF")); // the color in middle.
        background.setStroke(40, Color.parseColor("#66F000DC")); // the stroke color and width.
        background.setCornerRadius(5.5f); // round corner.
        this.setBackgroundDrawable(background);

        int[] viewIds = { R.id.flick_up_view, R.id.flick_middle_view, R.id.flick_down_view };
        TextView tv;
        LinearLayout.LayoutParams params;

        for (int i = 0; i < viewIds.length; i++) {
            tv = view.findViewById(viewIds[i]);
            // The cast requires the three views to sit in a LinearLayout.
            params = (LinearLayout.LayoutParams) tv.getLayoutParams();
            params.width = key.width;
            params.height = 0; // we want the layout resize regardless of the value set in xml
            // Equal weights split the popup height evenly, e.g. a 60 pixel key gives a 180 pixel
            // popup with 60 pixel bands.
            params.weight = 1;
            tv.setLayoutParams(params);
            // The popup and all three views share one drawable instance, so changing it changes
            // all of them.
            tv.setBackground(background);
        }

        updateKeyLabels(key);

        setTouchable(true);

        // Even this flag is disabled, onTouch event still can be delivered to other component.
        setFocusable(false);
    }

    /**
     * This method will change the flick keys label.
     * 
     * @param key
     *            - the key of keyboard.
     */
    public void updateKeyLabels(final Keyboard.Key key) {
        // Only the key's first code is used.
        CharSequence[] keys = getFlickChars(key.codes[0]);
        int[] viewIds = { R.id.flick_up_view, R.id.flick_middle_view, R.id.flick_down_view };
        TextView tv;
        for (int idx = 0; idx < viewIds.length; idx++) {
            tv = popupView.findViewById(viewIds[idx]);
            tv.setText(keys[idx]);
        }
    }

    /**
     * This method will get the flick key code.
     * 
     * @param keyCode
     *            - the key code
     * @return the flick key codes: up, middle and down.
     */
    private CharSequence[] getFlickChars(int keyCode) {
        // Up is the FLICK_UP_CODES entry at the index where ALPHABETS matches the key; with no
        // match it stays null and that label shows empty. Middle is the key itself and down its
        // upper case.
        CharSequence[] c = new CharSequence[3];
        for (int i = 0; i < FlickChecker.ALPHABETS.length; i++) {
            if ((char) keyCode == FlickChecker.ALPHABETS[i]) {
                c[0] = Character.toString(FlickChecker.FLICK_UP_CODES[i]);
                break;
            }
        }
        c[1] = Character.toString((char) keyCode);
        c[2] = Character.toString(Character.toUpperCase((char) keyCode));
        return c;
    }
}
