package oblano.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import oblano.barrierfree.R;

/**
 * Title bar with a title, a left button and two right buttons (right: share, second right:
 * favourite), over the views of the included layout view_title_bar inside the given root. Inflates
 * nothing, so a second instance over the same root changes the same buttons.
 */
public class TitleBarThreeButtons {

    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton secondRightButton;

    /**
     * The root must hold all four ids. A missing one leaves its field null, and its setters then
     * throw NullPointerException.
     */
    public TitleBarThreeButtons(View root) {
        titleText = (TextView) root.findViewById(R.id.titleText);
        leftButton = (ImageButton) root.findViewById(R.id.titleLeft);
        rightButton = (ImageButton) root.findViewById(R.id.titleRight);
        // Same layout as TitleBar plus titleSecondRight, so a TitleBar over the same root changes
        // the same title, left and right views.
        secondRightButton = (ImageButton) root.findViewById(R.id.titleSecondRight);
    }

    public TitleBarThreeButtons setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBarThreeButtons setLeftIcon(int resId) {
        leftButton.setImageResource(resId);
        leftButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Setting a listener never changes visibility; only the icon setters make a button visible.
     */
    public TitleBarThreeButtons setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        return this;
    }

    public TitleBarThreeButtons setRightIcon(int resId) {
        rightButton.setImageResource(resId);
        rightButton.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBarThreeButtons setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Until this runs the second button keeps the visibility from the layout, so pages without it
     * show only one right button.
     */
    public TitleBarThreeButtons setSecondRightIcon(int resId) {
        secondRightButton.setImageResource(resId);
        secondRightButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Sets the listener only; the button stays hidden without setSecondRightIcon.
     */
    public TitleBarThreeButtons setSecondRightClickListener(View.OnClickListener listener) {
        secondRightButton.setOnClickListener(listener);
        return this;
    }
}
