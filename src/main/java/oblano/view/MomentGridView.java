package oblano.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of its rows instead of scrolling, for use inside a
 * scrolling list row.
 */
public class MomentGridView extends GridView {

    public MomentGridView(Context context) {
        super(context);
    }

    public MomentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MomentGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a MeasureSpec can carry lets the grid measure every row,
        // so its height covers all items and it never scrolls itself. The top two bits hold the
        // mode, hence the shift by 2.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
