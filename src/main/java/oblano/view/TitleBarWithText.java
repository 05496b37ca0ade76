package oblano.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import oblano.barrierfree.R;

/**
 * Title bar with a title, a left button and a text button on the right, over the views of the
 * included layout view_title_bar inside the given root. Inflates nothing.
 */
public class TitleBarWithText {

    private TextView titleText;
    private ImageButton leftButton;
    private TextView rightText;

    /**
     * The root must hold all three ids; a missing one makes its setters throw
     * NullPointerException.
     */
    public TitleBarWithText(View root) {
        titleText = (TextView) root.findViewById(R.id.titleText);
        leftButton = (ImageButton) root.findViewById(R.id.titleLeft);
        // The right side here is the TextView titleRightText, not the image button titleRight, so
        // a TitleBar over the same root changes a different view.
        rightText = (TextView) root.findViewById(R.id.titleRightText);
    }

    public TitleBarWithText setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBarWithText setLeftIcon(int resId) {
        leftButton.setImageResource(resId);
        leftButton.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBarWithText setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Until this runs the text keeps the visibility from the layout.
     */
    public TitleBarWithText setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        return this;
    }

    // 点击右侧文字
    public TitleBarWithText setRightClickListener(View.OnClickListener listener) {
        // Sets the listener only; the text stays hidden unless setRightText has been called.
        rightText.setOnClickListener(listener);
        return this;
    }
}
