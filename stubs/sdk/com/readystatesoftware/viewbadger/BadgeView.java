// Stand-in for the android-viewbadger library's BadgeView: a small label laid over a corner or side of its target view.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private int badgePosition = 2;

    /**
     * Puts the badge next to the target: the target's place in its parent goes to a frame
     * holding the target and, on top of it, the badge. Without a parent the badge stays
     * unattached.
     */
    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int padH = (int) (6 * density);
        int padV = (int) (2 * density);
        setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(8 * density);
        setBackground(background);
        setVisibility(View.GONE);

        if (target != null) {
            ViewParent parent = target.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                int index = group.indexOfChild(target);
                ViewGroup.LayoutParams targetParams = target.getLayoutParams();
                group.removeView(target);
                FrameLayout frame = new FrameLayout(context);
                frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, gravityOf(badgePosition)));
                if (targetParams != null) {
                    group.addView(frame, index, targetParams);
                } else {
                    group.addView(frame, index);
                }
            }
        }
    }

    /** 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre, any other: right side, centred vertically. */
    public void setBadgePosition(int position) {
        this.badgePosition = position;
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.gravity = gravityOf(position);
            setLayoutParams(lp);
        }
    }

    private static int gravityOf(int position) {
        switch (position) {
            case 1:
                return Gravity.TOP | Gravity.LEFT;
            case 2:
                return Gravity.TOP | Gravity.RIGHT;
            case 3:
                return Gravity.BOTTOM | Gravity.LEFT;
            case 4:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case 5:
                return Gravity.CENTER;
            default:
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
