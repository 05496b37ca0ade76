package oblano.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import oblano.barrierfree.R;

/**
 * Title bar with a title, a left button and a right button. It works on the views of the included
 * layout view_title_bar found inside the given root (a decor view or a fragment's view) and
 * inflates nothing. Setting an icon or text makes that view visible.
 */
public class TitleBar {

    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;

    /**
     * The root must contain these ids. A missing one leaves its field null, and the matching
     * setter then throws NullPointerException.
     */
    public TitleBar(View root) {
        titleText = (TextView) root.findViewById(R.id.titleText);
        leftButton = (ImageButton) root.findViewById(R.id.titleLeft);
        rightButton = (ImageButton) root.findViewById(R.id.titleRight);
    }

    /**
     * Every setter returns this so calls can be chained. Parts keep the visibility the layout
     * gives them until their setter runs.
     */
    public TitleBar setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public TitleBar setLeftIcon(int resId) {
        leftButton.setImageResource(resId);
        leftButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Only sets the listener; the button stays hidden unless setLeftIcon has been called.
     */
    public TitleBar setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        return this;
    }

    public TitleBar setRightIcon(int resId) {
        rightButton.setImageResource(resId);
        rightButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Does not change visibility; setRightIcon is what shows the button.
     */
    public TitleBar setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
        return this;
    }
}
