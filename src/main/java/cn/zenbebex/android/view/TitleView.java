/*
 * A title bar that inflates a layout with a back image button, a right text button, a left label,
 * a title and a "new" indicator. Clicks on the two buttons are routed to listener interfaces the
 * caller sets. The three-argument constructor does all inflation and lookup, and the shorter
 * constructors chain into it. The title and right button start invisible and are revealed by their
 * setters. The remove methods also drop the stored listener, while hide and show only toggle
 * visibility.
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.util.DensityUtil;

public class TitleView extends FrameLayout implements View.OnClickListener {

	/** 左侧按钮点击事件监听器 */
	private OnLeftButtonClickListener mOnLeftButtonClickListener;
	/** 右侧按钮点击事件监听器 */
	private OnRightButtonClickListener mOnRightButtonClickListener;

	/** 设置左侧按钮 */
	public void setLeftButton(String text,
			OnLeftButtonClickListener onRightButtonClickListener) {
		ib_back.setVisibility(View.VISIBLE);
		this.mOnLeftButtonClickListener = onRightButtonClickListener;
	}

	/** 设置左侧按钮 */
	public void setLeftButton(int stringID,
			OnLeftButtonClickListener onRightButtonClickListener) {
		ib_back.setVisibility(View.VISIBLE);
		this.mOnLeftButtonClickListener = onRightButtonClickListener;
	}

	/** 移除左侧按钮 */
	public void removeLeftButton() {
		ib_back.setVisibility(View.INVISIBLE);
		this.mOnLeftButtonClickListener = null;
	}

	/** 隐藏左侧按钮 右侧按钮还存在 */
	public void hiddenLeftButton() {
		ib_back.setVisibility(View.INVISIBLE);
	}

	/** 显示左侧按钮 */
	public void showLeftButton() {
		ib_back.setVisibility(View.VISIBLE);
	}

	/** 设置右侧按钮 */
	public void setRightButton(String text,
			OnRightButtonClickListener onRightButtonClickListener) {
		mRightBtn.setText(text);
		mRightBtn.setBackgroundResource(R.drawable.titleview_button_selector);
		// Fixes the height at 48 dp, converted to pixels for the current screen density.
		mRightBtn.setHeight(DensityUtil.dip2px(context, 48));
		mRightBtn.setVisibility(View.VISIBLE);
		this.mOnRightButtonClickListener = onRightButtonClickListener;

	}

	/** 设置右侧按钮 */
	public void setRightButton(int stringID,
			OnRightButtonClickListener onRightButtonClickListener) {
		mRightBtn.setText(stringID);
		mRightBtn.setBackgroundResource(R.drawable.titleview_button_selector);
		mRightBtn.setHeight(DensityUtil.dip2px(context, 48));
		mRightBtn.setVisibility(View.VISIBLE);
		this.mOnRightButtonClickListener = onRightButtonClickListener;
	}

	/** 设置右侧按钮 */
	public void setRightButton(String text, int resid,
			OnRightButtonClickListener onRightButtonClickListener) {
		// This overload uses the caller's background resource and leaves the height as a previous
		// call set it.
		mRightBtn.setBackgroundResource(resid);
		mRightBtn.setText(text);
		
		mRightBtn.setVisibility(View.VISIBLE);
		this.mOnRightButtonClickListener = onRightButtonClickListener;
	}

	/** 移除右侧按钮 */
	public void removeRightButton() {
		// Clearing the text as well as the listener means a later showRightButton shows an empty,
		// inert button.
		mRightBtn.setText("");
		mRightBtn.setVisibility(View.INVISIBLE);
		this.mOnRightButtonClickListener = null;
	}

	/** 隐藏右侧按钮 左侧按钮还存在 */
	public void hiddenRightButton() {
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	/** 显示右侧按钮 */
	public void showRightButton() {
		mRightBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Assigned in the three-argument constructor, which the others chain into. The setters use it
	 * to load resources and convert dp.
	 */
	private Context context;

	public TitleView(Context context) {
		this(context, null);
		this.context = context;
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	private ImageButton ib_back;
	private Button mRightBtn;
	private TextView tv_left;
	private TextView mTitle;
	private ImageView iv_right_new;

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.title_view, this, true);

		mRightBtn = (Button) findViewById(R.id.right_btn);
		// Hidden until a setRightButton overload or showRightButton makes it visible. It is still
		// wired to this view's onClick.
		mRightBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setOnClickListener(this);

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);

		tv_left = (TextView) findViewById(R.id.tv_left);

		mTitle = (TextView) findViewById(R.id.title_text);
		// Stays hidden until either setTitle overload runs.
		mTitle.setVisibility(View.INVISIBLE);
		
		iv_right_new = (ImageView)findViewById(R.id.iv_right_new);
	}
	
	public void setIvNewVisibility(int visibility){
		iv_right_new.setVisibility(visibility);
	}

	/**
	 * 标题
	 */
	public void setTitle(String text) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(text);
	}

	public void setTitle(int stringID) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(stringID);
	}

	/**
	 * 右边按钮 文字
	 */
	public void setRightText(String text) {
		mRightBtn.setText(text);
	}

	/** 右边按钮 图标 */
	@SuppressWarnings("deprecation")
	public void setRightIco(int res) {
		// setCompoundDrawables draws nothing without explicit bounds. The left edge starts at 5,
		// so a drawable 40 px wide spans 5..45.
		Drawable drawable = context.getResources().getDrawable(res);
		drawable.setBounds(5, 0, 5 + drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mRightBtn.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this handler and are told apart by id. Any other id is ignored, and a
		// click with no listener set does nothing.
		switch (view.getId()) {
		case R.id.ib_back:
			if (mOnLeftButtonClickListener != null) {
				mOnLeftButtonClickListener.onClick(view);
			}
			break;
		case R.id.right_btn:
			if (mOnRightButtonClickListener != null) {
				mOnRightButtonClickListener.onClick(view);
			}
			break;
		}
	}

	public interface OnLeftButtonClickListener {
		void onClick(View view);
	}

	public interface OnRightButtonClickListener {
		void onClick(View view);
	}

	public void setLeftText(String string) {
		tv_left.setText(string);
		tv_left.setVisibility(View.VISIBLE);
		// The label takes the back button's place with GONE. setLeftButton or showLeftButton makes
		// the button visible again but leaves the label shown.
		ib_back.setVisibility(View.GONE);
	}
}
