/*
 * A title bar for dialogs with a centred title and optional left and right buttons. Every
 * constructor reaches the three-argument one, which inflates dialog_title_view and starts with
 * both buttons and the title INVISIBLE. The setters make a part visible and store a click
 * listener; the view itself listens to both buttons and forwards each click by id to the stored
 * listener, dropping it when none is set. remove methods clear text and listener, while hidden and
 * show methods change only visibility and keep the listener.
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.util.DensityUtil;

public class DialogTitleView extends FrameLayout implements View.OnClickListener{

	private Button mLeftBtn, mRightBtn;
	private TextView mTitle;
	private OnLeftButtonClickListener mOnLeftButtonClickListener;
	private OnRightButtonClickListener mOnRightButtonClickListener;
    
	public interface OnLeftButtonClickListener{
		public void onClick(View view);
	}
	
	public interface OnRightButtonClickListener{
		public void onClick(View view);
	}
	
	public void setLeftButton(String text, OnLeftButtonClickListener l){
		mLeftBtn.setText(text);
		mLeftBtn.setVisibility(View.VISIBLE);
		mOnLeftButtonClickListener = l;
	}
	
	public void setLeftButton(int stringID, OnLeftButtonClickListener l){
		mLeftBtn.setText(stringID);
		mLeftBtn.setVisibility(View.VISIBLE);
		mOnLeftButtonClickListener = l;
	}
	
	public void removeLeftButton(){
		mLeftBtn.setText("");
		mLeftBtn.setVisibility(View.INVISIBLE);
		mOnLeftButtonClickListener = null;
	}
	
	public void hiddenLeftButton(){
		mLeftBtn.setVisibility(View.INVISIBLE);
	}

	public void showLeftButton(){
		mLeftBtn.setVisibility(View.VISIBLE);
	}
	
	public void setRightButton(String text, OnRightButtonClickListener l){
		mRightBtn.setText(text);
		mRightBtn.setBackgroundResource(R.drawable.titleview_button_selector);
		// 40 dp is converted to pixels for the current screen density, using the context stored by
		// the constructor.
		mRightBtn.setHeight(DensityUtil.dip2px(context, 40));
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = l;
	}
	
	public void setRightButton(int stringID, OnRightButtonClickListener l){
		mRightBtn.setText(stringID);
		mRightBtn.setBackgroundResource(R.drawable.titleview_button_selector);
		mRightBtn.setHeight(DensityUtil.dip2px(context, 40));
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = l;
	}
	
	/**
	 * Uses the caller's background and leaves the button height unchanged.
	 */
	public void setRightButton(String text,int resid,OnRightButtonClickListener l){
		mRightBtn.setBackgroundResource(resid);
		mRightBtn.setText(text);
		mRightBtn.setVisibility(View.VISIBLE);
		mOnRightButtonClickListener = l;
	}
	
	public void removeRightButton(){
		mRightBtn.setText("");
		mRightBtn.setVisibility(View.INVISIBLE);
		mOnRightButtonClickListener = null;
	}

	public void hiddenRightButton(){
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	public void showRightButton(){
		mRightBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Set in the three-argument constructor; the other constructors assign the same context again
	 * after delegating.
	 */
	private Context context;
	public DialogTitleView(Context context) {
		this(context, null);
		this.context = context;
	}

	public DialogTitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}
	
	public DialogTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_title_view, this, true);
		
		mLeftBtn = (Button) findViewById(R.id.left_btn);
		// INVISIBLE, not GONE, keeps each part's space in the layout while hidden.
		mLeftBtn.setVisibility(View.INVISIBLE);
		mLeftBtn.setOnClickListener(this);
		mRightBtn = (Button)findViewById(R.id.right_btn);
		mRightBtn.setVisibility(View.INVISIBLE);
		mRightBtn.setOnClickListener(this);
		mTitle = (TextView)findViewById(R.id.title_text);
		mTitle.setVisibility(View.INVISIBLE);
	}
	
	public void setTitle(String text) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(text);
	}
	
	public void setTitle(int stringID) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(stringID);
	}
	
	//设置右标题栏文字
	public void setRightText(String text) {
		// Changes only the text; the button stays hidden unless a setRightButton or
		// showRightButton call made it visible.
		mRightBtn.setText(text);
	}
	
	public void setRightIco(int res){
		Drawable drawable = context.getResources().getDrawable(res);
		// The drawable spans x=5 to 5 plus its minimum width, so a 40 px icon is drawn 40 px wide.
		drawable.setBounds(5, 0, 5 + drawable.getMinimumWidth(),drawable.getMinimumHeight());
		mRightBtn.setCompoundDrawables(null, null, drawable, null);
	}
	
	// 设置标题头左边文字
	public void setLeftText(String text) {
		// Leaves the left listener as it was, so clicks go to any listener set earlier or are
		// dropped.
		mLeftBtn.setBackgroundResource(R.color.color_hei_8);
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setText(text);
	}
	
	
	@Override
	public void onClick(View view) {
		// Clicks from any other view id are ignored.
		switch (view.getId()) {
			case R.id.left_btn:
				if(mOnLeftButtonClickListener != null){
					mOnLeftButtonClickListener.onClick(view);
				}
				break;
			case R.id.right_btn:
				if(mOnRightButtonClickListener != null){
					mOnRightButtonClickListener.onClick(view);
				}
				break;	
		}
	}
}
