/*
 * Draws 27 labels stacked evenly over the view's padded height and maps a touch's Y position to
 * one of them. onTouchEvent sets the chosen index, updates the overlay TextView and calls the
 * listener only when that index changes, then invalidates so onDraw paints the chosen label blue
 * and bold. Release or cancel clears the choice and hides the overlay.
 */
package cn.zenbebex.android.view;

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
 * 字母导航条: a vertical "#", A-Z bar. Touching or sliding over it reports the letter under the
 * finger and shows it in the given TextView, which is hidden again on release.
 */
public class AlphabetScrollBar extends View {

    /**
     * "#" comes first, as the contacts it stands for sort before every letter.
     */
    private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnTouchBarListener listener;
    private TextView textView;
    /**
     * Index into LETTERS of the highlighted label, or -1 while no finger is down; onDraw compares
     * each label's index against it.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public AlphabetScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchBarListener(OnTouchBarListener listener) {
        this.listener = listener;
    }

    /**
     * The overlay that shows the touched letter.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float itemHeight = (float) height / LETTERS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            // Centres each label in its slot: the slot middle minus half of (ascent + descent)
            // puts the text's vertical middle there, as ascent is negative. With a 540 px tall
            // area each slot is 20 px, so label 2 ("B") centres 50 px below the top padding.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            setBackgroundColor(Color.parseColor("#22000000"));
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            // A view not yet laid out has no height, and the index below would divide by it.
            if (height <= 0) {
                return true;
            }
            // Same slot arithmetic as onDraw: in a 540 px area a touch 95 px below the top padding
            // gives 95 / 540 * 27 = 4.75, so index 4, "D"; touches above or below the bar clamp to
            // "#" or "Z".
            int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
            if (index < 0) {
                index = 0;
            } else if (index >= LETTERS.length) {
                index = LETTERS.length - 1;
            }
            // Moves within one slot change nothing, so the listener hears each letter once per
            // entry, not on every move event.
            if (index != choose) {
                choose = index;
                if (textView != null) {
                    textView.setText(LETTERS[index]);
                    textView.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onTouch(LETTERS[index]);
                }
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            invalidate();
            return true;
        default:
            return true;
        }
    }

    /**
     * 触摸字母时回调，参数为 "#" 或 "A".."Z"
     */
    public interface OnTouchBarListener {
        public void onTouch(String letter);
    }
}
