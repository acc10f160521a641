/*
 * A reusable info-list row that inflates a fixed layout into itself, holding an icon, a title, a
 * value text, a divider and two trailing indicators that exclude each other. The XML constructor
 * reads custom attributes from the app namespace to set the icon, title, divider and value
 * visibility. The other constructors only inflate, and callers then configure the row through the
 * setters.
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;

public class MyInfoItemWithValueView extends RelativeLayout{
	private ImageView iv,iv_new;
	private TextView tv_title,tv_value;
	private ImageView iv_next;
	private View divider_line;
	
	/**
	 * Every constructor runs this first, because every setter uses the child views looked up here.
	 */
	private void initView(Context context) {
		View.inflate(context, R.layout.view_myinfo_item_with_value, this);

		iv = (ImageView) findViewById(R.id.iv);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_value = (TextView) findViewById(R.id.tv_value);
		divider_line = findViewById(R.id.divider_line);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		
	}

	public MyInfoItemWithValueView(Context context) {
		super(context);
		initView(context);
	}

	public MyInfoItemWithValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

		// Resource attributes default to -1, and -1 makes the matching setter below be skipped.
		// They are read by raw namespace URI and attribute name.
		int title = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/cn.zenbebex.android",
				"myinfo_title", -1);
		int resId = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/cn.zenbebex.android",
				"myinfo_img", -1);
		if (resId != -1)
			setIvResource(resId);
		
		// Boolean attributes default to true, so an omitted attribute shows the element. False
		// maps to GONE, so the hidden divider or value gives up its space.
		boolean visibility = attrs.getAttributeBooleanValue(
				"http://schemas.android.com/apk/res/cn.zenbebex.android",
				"myinfo_divider_line_visibility", true);
		if (visibility)
			setDividerLineVisibility(View.VISIBLE);
		else
			setDividerLineVisibility(View.GONE);
		
		boolean valueVisibility = attrs.getAttributeBooleanValue(
				"http://schemas.android.com/apk/res/cn.zenbebex.android",
				"myinfo_value_visibility", true);
		if (valueVisibility)
			setValueVisibility(View.VISIBLE);
		else
			setValueVisibility(View.GONE);
		
		if (title != -1)
			setTitle(title);
	}

	/**
	 * Unlike the two-argument constructor, this one applies none of the custom attributes.
	 */
	public MyInfoItemWithValueView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void setIvResource(int resId){
		iv.setImageResource(resId);
	}

	public void setTitle(int resid) {
		tv_title.setText(resid);
	}

	public void setTitle(String resid) {
		tv_title.setText(resid);
	}
	
	public void setValue(int resid) {
		tv_value.setText(resid);
	}

	public void setValue(String resid) {
		tv_value.setText(resid);
	}
	
	public void setValueVisibility(int visibility) {
		tv_value.setVisibility(visibility);
	}
	
	public void setDividerLineVisibility(int visibility){
		divider_line.setVisibility(visibility);
	}
	
	/**
	 * Making this indicator VISIBLE hides the other one with GONE. Any other value changes only
	 * this one, so at most one indicator is shown by these setters.
	 */
	public void setIvNextVisibility(int visibility){
		if(visibility == View.VISIBLE)
			iv_new.setVisibility(View.GONE);
		iv_next.setVisibility(visibility);
	}
	
	/**
	 * The same rule holds here, with the roles of the two indicators swapped.
	 */
	public void setIvNewVisibility(int visibility){
		if(visibility == View.VISIBLE)
			iv_next.setVisibility(View.GONE);
		iv_new.setVisibility(visibility);
	}
}
