/*
 * A clickable TextView that builds one ListPopupWindow on its first click, anchored under itself,
 * and reuses it on later clicks. The popup's item click writes the chosen string into the view,
 * dismisses the popup and forwards the position to the listener.
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

/**
 * 下拉选择框: a TextView used in place of a Spinner. A click drops down the adapter's items below
 * it; picking one sets this view's text to that item and tells the listener.
 */
public class CustomSinnper extends TextView {

    private ArrayAdapter<String> adapter;
    private OnItemSeletedListener listener;
    private ListPopupWindow popup;

    public CustomSinnper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setAdapter(ArrayAdapter<String> adapter) {
        this.adapter = adapter;
        // A popup already built holds its own adapter reference, so it has to be updated here as
        // well.
        if (popup != null) {
            popup.setAdapter(adapter);
        }
    }

    public void setOnItemSeletedListener(OnItemSeletedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener first; the dropdown opens in addition to it,
        // and nothing opens while no adapter is set.
        boolean handled = super.performClick();
        showDropDown();
        return handled;
    }

    private void showDropDown() {
        if (adapter == null) {
            return;
        }
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setText(adapter.getItem(position));
                    popup.dismiss();
                    if (listener != null) {
                        listener.onItemSeleted(parent, view, position, id);
                    }
                }
            });
        }
        // Width follows this view's current width each time it opens; before layout the width is
        // 0, so the popup sizes to its content instead.
        popup.setWidth(getWidth() > 0 ? getWidth() : ListPopupWindow.WRAP_CONTENT);
        popup.show();
    }

    /**
     * 选中某一项时回调
     */
    public interface OnItemSeletedListener {
        public void onItemSeleted(AdapterView<?> parent, View view, int position, long id);
    }
}
