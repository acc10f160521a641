package cn.zenbebex.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bottom tab bar of MainActivity: four tabs (home, orders, mine, more). setIndicator only
 * highlights a tab; showing the matching fragment is the listener's job, or the caller's when a
 * fragment switches tabs itself (OrderFragment/DiscountFragment going back home).
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {

    private static final String[] TAB_TEXTS = { "首页", "订单", "我的", "更多" };
    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#FF8800");

    /** The tabs of the live tab bar, for the static setIndicator. */
    private static TextView[] mTabs;

    private OnIndicateListener mOnIndicateListener;

    public interface OnIndicateListener {
        void onIndicate(View v, int which);
    }

    public FragmentIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        TextView[] tabs = new TextView[TAB_TEXTS.length];
        for (int i = 0; i < TAB_TEXTS.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(TAB_TEXTS[i]);
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(COLOR_NORMAL);
            tab.setOnClickListener(this);
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[i] = tab;
        }
        mTabs = tabs;
    }

    /**
     * Highlights tab which (0 home, 1 orders, 2 mine, 3 more) and clears the others.
     */
    public static void setIndicator(int which) {
        if (mTabs == null) {
            return;
        }
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == which);
            mTabs[i].setTextColor(i == which ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    public void setOnIndicateListener(OnIndicateListener listener) {
        mOnIndicateListener = listener;
    }

    @Override
    public void onClick(View v) {
        int which = (Integer) v.getTag();
        setIndicator(which);
        if (mOnIndicateListener != null) {
            mOnIndicateListener.onIndicate(v, which);
        }
    }
}
