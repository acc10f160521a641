/*
 * A settings row with a title, a toggle button and a divider, whose title text follows the toggle
 * state. Each state's title can come from a resource id (-1 for none) or a plain string, and the
 * id wins when both are set. A click anywhere on the row toggles the button; the button's callback
 * first notifies the outside listener, then swaps the title. The attribute constructor reads the
 * titles, the starting state and the divider flag, then calls open() or close() to set both the
 * title and the button.
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;

public class CommonToggleItemView extends RelativeLayout {
	private RelativeLayout rl_toggle;
	private TextView tv_title;
	private ToggleButton btn_toggle;
	private View divider_line;

	/**
	 * -1 marks "no resource id", so the matching string field is used instead.
	 */
	private int on_title = -1; // 开关打开时的提示信息
	private int off_title = -1; // 开关关闭时的提示信息
	private String on_tips;
	private String off_tips;
	
	private OnToggleChanged listener;		//选择开关事件

	private void initView(Context context) {
		View.inflate(context, R.layout.view_common_toggle_item, this);
		rl_toggle = (RelativeLayout) findViewById(R.id.rl_toggle);
		tv_title = (TextView) findViewById(R.id.tv_title);
		divider_line = findViewById(R.id.divider_line);

		btn_toggle = (ToggleButton) findViewById(R.id.btn_toggle);
		btn_toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// The outside listener runs before the title text is swapped.
				if(listener!=null){
					listener.onToggle(on);
				}
				if (on) {
					if (!(on_title == -1)) {
						// 设置开
						setTitle(on_title);
					} else if (!TextUtils.isEmpty(on_tips)) {
						setTitle(on_tips);
					}
				} else {
					if (!(off_title == -1)) {
						// 设置关
						 setTitle(off_title);
					} else if (!TextUtils.isEmpty(off_tips)) {
						setTitle(off_tips);
					}
				}
			}
		});

		rl_toggle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_toggle.toggle();	//将点击事件停留在此处消费掉，不向上告知父控件
			}
		});
	}

	public CommonToggleItemView(Context context) {
		super(context);
		initView(context);
	}

	public CommonToggleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		// on_title and off_title are each read twice below: as a resource id, and as raw text that
		// is used when the XML gives a literal string rather than a resource reference.
		String nameSpace = "http://schemas.android.com/apk/res/cn.zenbebex.android";

		/**	开关打开时的提示信息  */
		on_title = attrs
				.getAttributeResourceValue(nameSpace, "on_title", -1);
		/**	开关关闭时的提示信息  */
		off_title = attrs.getAttributeResourceValue(nameSpace, "off_title",
				-1);

		/**	开关打开时的提示文字  */
		on_tips = attrs.getAttributeValue(nameSpace, "on_title");
		/**	开关关闭时的提示文字  */
		off_tips = attrs.getAttributeValue(nameSpace, "off_title");

		boolean default_toggle = attrs.getAttributeBooleanValue(nameSpace,
				"default_toggle", false);
		// Unlike CommonItemView, a missing divider attribute hides the divider here.
		boolean dividerLine_visibility = attrs.getAttributeBooleanValue(
				nameSpace, "divider_line_visibility", false);

		if (dividerLine_visibility) {
			/**	设定分割线显示or隐藏  */
			setDividerLineVisibility(View.VISIBLE);
		} else {
			setDividerLineVisibility(View.GONE);
		}

		if (default_toggle) {	/**	设定开关开or关  */
			// Runs after all tips are read, so the starting title matches the starting state.
			open();
		} else {
			close();
		}
	}

	/**
	 * This constructor ignores the XML attributes. The title fields keep their default of -1 here.
	 */
	public CommonToggleItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void close() {
		/**	 设定提示信息  */
		if (!(off_title == -1)) {
			setTitle(off_title);
		} else if (!TextUtils.isEmpty(off_tips)) {
			setTitle(off_tips);
		}
		btn_toggle.setDefaultToggle(false);
	}

	private void open() {
		/**	设定提示信息  */
		if (!(on_title == -1)) {
			setTitle(on_title);
		} else if (!TextUtils.isEmpty(on_tips)) {
			setTitle(on_tips);
		}
		btn_toggle.setDefaultToggle(true);
	}

	/**	 开启时显示的提示文字  */
	public void setOnTips(int resid) {
		// Only stores the id; the shown title changes at the next toggle or setDefaultToggle call.
		on_title = resid;
	}
	
	/**	 开启时显示的提示文字  */
	public void setOnTips(String resid) {
		on_tips = resid;
	}

	/**	 关闭时显示的提示文字  */
	public void setOffTips(int resid) {
		off_title = resid;
	}
	
	/**	 关闭时显示的提示文字  */
	public void setOffTips(String resid) {
		off_tips = resid;
	}

	/**	 设定文字  */
	private void setTitle(int resid) {
		tv_title.setText(resid);
	}
	
	/**	 设定文字  */
	private void setTitle(String resid) {
		tv_title.setText(resid);
	}
	
	/**	设定分割线显示or隐藏  */
	public void setDividerLineVisibility(int resid){
		divider_line.setVisibility(resid);
	}
	
	public void setOnToggleChanged(OnToggleChanged listener){
		this.listener = listener;
	}
	
	public interface OnToggleChanged{
		//选中事件
		public void onToggle(boolean isChecked);
	}
	
	/**	设定默认开关状态  */
	public void setDefaultToggle(boolean resid){
		if (resid) {
			open();
		} else {
			close();
		}
	}
}
