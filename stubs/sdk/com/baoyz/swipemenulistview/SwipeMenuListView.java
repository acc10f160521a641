// Stand-in for the SwipeMenuListView library's list: a plain ListView that keeps the menu creator and listeners.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    /**
     * What a user does by swiping row {@code position} open and tapping menu item {@code index}:
     * the swipe listener hears the swipe, the menu is built through the creator, and the
     * menu-item listener gets the tap. Returns false when there is no such row or item.
     */
    public boolean performMenuItemClick(int position, int index) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getCount()) {
            return false;
        }
        SwipeMenu menu = new SwipeMenu();
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        if (index < 0 || index >= menu.getMenuItems().size()) {
            return false;
        }
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeStart(position);
            onSwipeListener.onSwipeEnd(position);
        }
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
        return true;
    }
}
