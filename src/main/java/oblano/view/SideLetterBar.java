/*
 * Draws the labels stacked from top to bottom and turns a vertical touch position into a label
 * index. Drawing and touch handling share the chosen field. A touch sets it, invalidate() repaints
 * with that label bold in the highlight colour, and release() sets it back. The overlay and the
 * listener are optional and each is set through its own setter, so either may stay null.
 */
package oblano.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical index bar of the city list: "定位", "热门" and A–Z (the section keys of
 * SectionIndexUtils), each taking an equal share of the height. Touching or sliding over it reports
 * the letter under the finger and shows it in the overlay; releasing hides the overlay.
 */
public class SideLetterBar extends View {

    private static final String[] LETTERS = {"定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_CHOSEN = Color.parseColor("#2B9BF4");

    /**
     * The value -1 means no label is highlighted. Any value from 0 to LETTERS.length - 1 marks the
     * label under the finger.
     */
    private int chosen = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView overlay;
    private OnLetterChangedListener onLetterChangedListener;

    public SideLetterBar(Context context) {
        super(context);
        init();
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideLetterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.onLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        // Each of the 28 labels gets an equal share of the height. With a height of 560 px, each
        // cell is 20 px.
        float cell = (float) height / LETTERS.length;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the text box between ascent and descent in its cell. Ascent is negative and
        // descent is positive. With cell 20, ascent -11 and descent 3, the offset is (20 + 11 - 3)
        // / 2 = 14, so the glyphs run from 3 to 17 px inside the cell.
        float baselineOffset = (cell - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? COLOR_CHOSEN : COLOR_NORMAL);
            paint.setFakeBoldText(i == chosen);
            canvas.drawText(LETTERS[i], width / 2f, cell * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        if (height <= 0) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Scales Y to a label index. With height 560, y = 45 gives 45 / 560 * 28 = 2.25, which
        // truncates to 2 ("A"). A finger dragged above or below the bar gives an index out of
        // range, which the clamp below limits to 0 or 27.
        int index = (int) (event.getY() / height * LETTERS.length);
        if (index < 0) {
            index = 0;
        } else if (index >= LETTERS.length) {
            index = LETTERS.length - 1;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The listener and the overlay are updated only when the index changes, so a slide
                // within one cell reports its letter once.
                if (index != chosen) {
                    chosen = index;
                    String letter = LETTERS[index];
                    if (onLetterChangedListener != null) {
                        onLetterChangedListener.onLetterChanged(letter);
                    }
                    if (overlay != null) {
                        overlay.setText(letter);
                        overlay.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // On lift the view counts as clicked before the highlight and the overlay are
                // cleared. A cancel only clears them.
                performClick();
                release();
                break;
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
            default:
                break;
        }
        return true;
    }

    private void release() {
        // Resetting to -1 makes the next touch report its letter again, even if it lands on the
        // same label.
        chosen = -1;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
        invalidate();
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
