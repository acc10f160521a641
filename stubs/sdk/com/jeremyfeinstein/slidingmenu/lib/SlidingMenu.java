// Stand-in for the SlidingMenu library's SlidingMenu: a frame holding the content and, above it when shown, the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout above;
    private final FrameLayout behind;

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        // The menu covers the content while it is shown; taps on it stay in the menu.
        behind.setClickable(true);
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.LEFT));
    }

    /** The container of the activity's content view. */
    public ViewGroup getContent() {
        return above;
    }

    /** The container of the menu view. */
    public ViewGroup getMenu() {
        return behind;
    }

    public void setMode(int mode) {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        behind.setLayoutParams(lp);
    }

    public void setShadowDrawable(int resId) {
    }

    public void setShadowWidthRes(int resId) {
    }

    /** The content keeps this much of the screen visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        int offset = getResources().getDimensionPixelSize(resId);
        setBehindWidth(getResources().getDisplayMetrics().widthPixels - offset);
    }

    public void setBehindWidthRes(int resId) {
        setBehindWidth(getResources().getDimensionPixelSize(resId));
    }

    private void setBehindWidth(int width) {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.width = Math.max(width, 0);
        behind.setLayoutParams(lp);
    }

    public void setTouchModeAbove(int touchMode) {
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        behind.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
    }
}
