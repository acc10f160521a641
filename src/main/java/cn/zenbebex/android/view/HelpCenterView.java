/*
 * An ExpandableListView with no group indicator, scrollbar, dividers or visible selector; both
 * constructors apply the same setup through init().
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class HelpCenterView extends ExpandableListView {
	
	
	public HelpCenterView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setVerticalScrollBarEnabled(false);
		setGroupIndicator(null);
		setCacheColorHint(0);//CACHE颜色设为透明
		setDividerHeight(0); //分割线的高度  0为隐藏
		setChildrenDrawnWithCacheEnabled(false); 
		setGroupIndicator(null);//控制展开箭头
		
		// A colour of 0 is fully transparent, so pressed rows show no highlight.
		ColorDrawable color = new ColorDrawable(0);
		setSelector(color);
	}

	public HelpCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
}
