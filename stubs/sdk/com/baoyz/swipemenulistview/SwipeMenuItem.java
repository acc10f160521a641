// Stand-in for the SwipeMenuListView library's SwipeMenuItem: one button of a swipe menu (nothing is drawn).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
    }

    public void setWidth(int width) {
    }

    public void setIcon(int resId) {
    }
}
