/*
 * A settings row with a title, a divider line, a next arrow and a "new" badge, inflated from
 * view_common_item by every constructor. The two-argument constructor also reads item_title and
 * divider_line_visibility from the app's XML namespace. The arrow and the badge are driven as a
 * pair: setting either one to GONE makes the other VISIBLE, and any other value hides the other.
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;

public class CommonItemView extends RelativeLayout {
	
	private TextView tv_title;		// 标题
	private View divider_line;      //分割线
	private ImageView iv_next;      //小箭头
	private ImageView iv_new; 		//新图
	
	private void initView(Context context) {
		View.inflate(context, R.layout.view_common_item, this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		divider_line = findViewById(R.id.divider_line);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_new = (ImageView) findViewById(R.id.iv_new);
		
		
	}

	public CommonItemView(Context context) {
		super(context);
		initView(context);
	}
	
	public CommonItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// -1 means no title resource was given, so the title is set only when the attribute holds
		// a resource reference; a missing divider attribute leaves the divider shown.
		int title = attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/cn.zenbebex.android","item_title", -1);
		boolean dividerLine_visibility = attrs.getAttributeBooleanValue(
				"http://schemas.android.com/apk/res/cn.zenbebex.android","divider_line_visibility", true);
		if (dividerLine_visibility) {
			/*	设定分割线显示or隐藏  */
			setDividerLineVisibility(View.VISIBLE);
		} else {
			setDividerLineVisibility(View.GONE);
		}
		if (title != -1) {	/**	设定标题  */
			setTitle(title);
		}
	}
	
	/**
	 * Reads no attributes, so title and divider keep whatever the layout file sets.
	 */
	public CommonItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public void setTitle(int resid){
		tv_title.setText(resid);
	}
	
	public void setTitle(String resid){
		tv_title.setText(resid);
	}
	
	/**	设定分割线显示or隐藏  */
	public void setDividerLineVisibility(int resid){
		divider_line.setVisibility(resid);
	}
	
	/**	设定小箭头显示or隐藏  */
	public void setIvNextVisibility(int resid){
		iv_next.setVisibility(resid);
		// Any value other than GONE hides the badge; for example View.INVISIBLE leaves the arrow
		// invisible and the badge gone, so neither shows.
		if (resid == View.GONE) {
			iv_new.setVisibility(View.VISIBLE);
		} else {
			iv_new.setVisibility(View.GONE);
		}
	}
	
	/**	设定新图显示or隐藏  */
	public void setIvNewVisibility(int resid){
		iv_new.setVisibility(resid);
		if (resid == View.GONE) {
			iv_next.setVisibility(View.VISIBLE);
		} else {
			iv_next.setVisibility(View.GONE);
		}
	}
}
