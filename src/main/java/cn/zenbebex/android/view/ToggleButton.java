package cn.zenbebex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: a sliding on/off switch. A click or toggle() flips it and tells the listener;
 * setDefaultToggle sets the state without telling it.
 */
public class ToggleButton extends View {

    private boolean toggleOn = false;
    private OnToggleChanged listener;
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    /**
     * Flips the state and tells the listener.
     */
    public void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setDefaultToggle(boolean on) {
        toggleOn = on;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Util.dpToPx(getResources(), 50);
        int height = Util.dpToPx(getResources(), 30);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        int border = Util.dpToPx(getResources(), 2);
        // Track: green when on, a grey outline when off.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(toggleOn ? Color.parseColor("#4EBB7F") : Color.parseColor("#DADBDA"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (!toggleOn) {
            paint.setColor(Color.WHITE);
            rect.set(border, border, w - border, h - border);
            canvas.drawRoundRect(rect, radius - border, radius - border, paint);
        }
        // Knob at the right end when on, the left end when off.
        float knobRadius = radius - border;
        float cx = toggleOn ? w - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knobRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.parseColor("#DADBDA"));
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }

    /**
     * 开关状态改变时回调
     */
    public interface OnToggleChanged {
        public void onToggle(boolean on);
    }
}
