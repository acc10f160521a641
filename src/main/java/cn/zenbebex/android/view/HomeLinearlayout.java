/*
 * A LinearLayout that is its own touch listener: it pads itself by 8 px while pressed, drops the
 * padding on release or cancel, and reports a tap to OnTouchUpListener only when the finger moved
 * less than 100 px on both axes.
 */
package cn.zenbebex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class HomeLinearlayout extends LinearLayout implements
		View.OnTouchListener, View.OnFocusChangeListener {	
	private OnTouchUpListener mOnTouchUpListener;
	 
	float downX;
	float downY;
	float distance = 100;
	
	public interface OnTouchUpListener{
		public void onTouchUp(View view);
	}
	
	public HomeLinearlayout(Context context) {
		super(context);
		setOnTouchListener(this);
	}
	
	public HomeLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPadding(8, 8, 8, 8);
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_CANCEL:
			setPadding(0, 0, 0, 0);
			break;
		case MotionEvent.ACTION_UP:
			setPadding(0, 0, 0, 0);
			float upX = event.getX();
			float upY = event.getY();
			float xL = Math.abs(upX - downX);
			float yL = Math.abs(upY - downY);
			// For example, down at (10,10) and up at (60,150) gives 50 and 140, so no tap is
			// reported.
			if (xL < distance && yL < distance) {
				if(mOnTouchUpListener != null) mOnTouchUpListener.onTouchUp(this);
			}
			break;
		}
		// Consuming every event keeps the later events of the same gesture coming to this
		// listener.
		return true;
	}
	
	public void setOnTouchUpListener(OnTouchUpListener l){
		mOnTouchUpListener = l;
	}
}
