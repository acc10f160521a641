/*
 * Draws a faint full ring, a white arc over it sweeping clockwise from the top in proportion to
 * progress, and the percentage text centred inside. setProgress clamps and stores the value, then
 * invalidates so the next onDraw repaints it; sizes are given in dp and passed through
 * Util.dpToPx.
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a ring with an arc for the progress (0-100) and the percentage in the middle.
 */
public class CircleProgressBar extends View {

    private int progress = 0;
    private final Paint ringPaint = new Paint();
    private final Paint arcPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final RectF oval = new RectF();
    private final int strokeWidth;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = Util.dpToPx(getResources(), 3);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.parseColor("#66FFFFFF"));
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Util.dpToPx(getResources(), 10));
    }

    /**
     * @param progress 0-100; values outside are clamped
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40 dp each way; resolveSize keeps that unless the parent's spec sets an exact
        // size or a smaller maximum.
        int size = Util.dpToPx(getResources(), 40);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Subtracting the stroke width keeps the whole ring inside the view, since a stroke is
        // drawn centred on the oval's edge and half of it would otherwise be clipped.
        float diameter = Math.min(getWidth(), getHeight()) - strokeWidth;
        float left = (getWidth() - diameter) / 2f;
        float top = (getHeight() - diameter) / 2f;
        oval.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Angle -90 is twelve o'clock; the sweep is progress as a share of 360, so 25 gives 90
        // degrees, a quarter turn clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
