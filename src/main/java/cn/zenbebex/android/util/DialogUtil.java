/*
 * Builds configured dialogs for the app and leaves showing them to the caller: a loading message,
 * number and list wheel pickers, pay-password entry, tip and result messages, and two-choice
 * menus. Most builders inflate a layout into a Dialog styled with R.style.Dialog, set a title
 * through DialogTitleView, and size the window to a fraction of the screen width that
 * getScreenWidth measures. Each cancel_bt and ok_bt handler dismisses the dialog first and then
 * reports to the caller's OnClickButtonListener. Picked values go in a Bundle under "value" or
 * "password", and null is passed when there is nothing to return.
 */
package cn.zenbebex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.HandletwicepayActivity;
import cn.zenbebex.android.activity.zuche.OrderSuccessActivity;
import cn.zenbebex.android.view.DialogTitleView;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 
 * 对话框工具
 *
 */
public class DialogUtil {
	/**
	 * Builds the loading dialog shown while a request runs. A tap outside does not close it, but the back key still can.
	 * None of the factory methods here call show(), so the caller must.
	 */
	public static Dialog getLoadingDialog(Activity context){
		Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.firset_dialog_view);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is 60% of the screen width, truncated to int, so 1080 px gives 648; it is
		// written into the window's layout params object.
		lp.width = (int)(0.6*getScreenWidth(context));


		// tvLoad must exist in firset_dialog_view, otherwise findViewById returns null and setText
		// throws NullPointerException.
		TextView tvLoad = dialog.findViewById(R.id.tvLoad);
		tvLoad.setText(R.string.first_start_dialog_text);
		return dialog;
	}

	/**
	 * Returns a styled Dialog with no content view, so the caller must call setContentView and
	 * wire its own views.
	 */
	public static Dialog getCustomDialog(Activity context){
		Dialog dialog = new Dialog(context,R.style.Dialog);
		return dialog;
	}

	/**
	 * Takes a plain Context rather than an Activity because the window type set below is a
	 * system-level window that is not tied to an Activity's window.
	 */
	public static Dialog getWinDialog(Context context){
		Dialog dialog = new Dialog(context,R.style.Dialog);
		// The window type must be set before show(); Android only lets this window type appear
		// when the app holds the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		return dialog;
	}

	/**
	 * 屏幕宽度（像素）
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Activity context){
		// Fills a new DisplayMetrics from the activity's default display; widthPixels follows the
		// current orientation, so the value changes after a rotation.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	public static int getScreenHeight(Activity context){
		// Uses the same measurement as getScreenWidth but returns heightPixels.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Hour picker whose wheel shows 1 to 8 and reports the chosen hour to ok() as an int under
	 * "value".
	 */
	public static Dialog getUseTimePick(Activity context, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.usetime_pick_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Uses 90% of the screen width, so 1080 px gives 972; the other builders below use the
		// same factor.
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle("用时");
		final WheelView hours = dialog.findViewById(R.id.hour);
		// The adapter spans 1..8, so wheel indexes run 0..7 and index i shows i+1.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context,1,8);
		hourAdapter.setItemResource(R.layout.wheel_text_item_usetime);
		hourAdapter.setItemTextResource(R.id.text);
		hourAdapter.setTextSize(16);
		hourAdapter.setTextColor(0xff3e3e3e);
		hours.setViewAdapter(hourAdapter);
		hours.setVisibleItems(7);
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissal comes before the callback, so the dialog is already closing when the
				// listener runs; back-key dismissal calls neither callback.
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle bundle = new Bundle();
				// Converts the zero-based index back to the hour shown on the wheel: index 0 gives
				// 1 and index 7 gives 8.
				bundle.putInt("value", hours.getCurrentItem()+1);
				buttonListener.ok(bundle);
			}
		});
		return dialog;
	}

	/**
	 * Passenger-count picker whose wheel shows 1 to num, where num sets the largest count offered.
	 */
	public static Dialog getPassengerNum(Activity context, final OnClickButtonListener buttonListener, int num){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.passengernum_pick_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle("乘车人数");
		// The wheel is looked up under R.id.hour because passengernum_pick_view uses that id, even
		// though the wheel holds counts.
		final WheelView numWheelView = dialog.findViewById(R.id.hour);
		NumericWheelAdapter numAdapter = new NumericWheelAdapter(context,1,num);
		numAdapter.setItemResource(R.layout.wheel_text_item_usetime);
		numAdapter.setItemTextResource(R.id.text);
		numWheelView.setVisibleItems(7);
		numWheelView.setViewAdapter(numAdapter);
		numAdapter.setTextSize(16);
		numAdapter.setTextColor(0xff3e3e3e);
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle bundle = new Bundle();
				// Adds 1 to get the count, so the fourth item (index 3) reports 4.
				bundle.putInt("value", numWheelView.getCurrentItem()+1);
				buttonListener.ok(bundle);
			}
		});
		return dialog;
	}

	/**
	 * Pay-password prompt whose forgot-password title button calls OrderSuccessActivity; the other
	 * two overloads differ only in where that button leads.
	 */
	public static Dialog getPayPwdDialog(Activity context, final OrderSuccessActivity orderSuccessActivity, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.dialog_paypwd_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle("支付密码");
		// The title's right button does not dismiss the dialog, so the prompt stays open while
		// orderSuccessActivity.getPaypassword() runs.
		mTitle.setRightButton("忘记密码", new DialogTitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				orderSuccessActivity.getPaypassword();
			}
		});
		final EditText pwdEt = dialog.findViewById(R.id.password_et);
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle bundle = new Bundle();
				// Passes the text as typed, so an empty field yields an empty string rather than
				// null.
				bundle.putString("password", pwdEt.getText().toString());
				buttonListener.ok(bundle);
			}
		});
		return dialog;
	}

	/**
	 * Builds the same prompt, with forgot-password routed to
	 * HandletwicepayActivity.getPaypassword().
	 */
	public static Dialog getPayPwdDialog(Activity context, final HandletwicepayActivity handletwicepayActivity, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.dialog_paypwd_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle("支付密码");
		mTitle.setRightButton("忘记密码", new DialogTitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				handletwicepayActivity.getPaypassword();
			}
		});
		final EditText pwdEt = dialog.findViewById(R.id.password_et);
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("password", pwdEt.getText().toString());
				buttonListener.ok(bundle);
			}
		});
		return dialog;
	}

	/**
	 * Builds the same prompt, with forgot-password handled by PasswordUtil.getPayPasswd on the
	 * context; context is final because the inner listener captures it.
	 */
	public static Dialog getPayPwdDialog(final Activity context, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.dialog_paypwd_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle("支付密码");
		mTitle.setRightButton("忘记密码", new DialogTitleView.OnRightButtonClickListener() {
			@Override
			public void onClick(View button) {
				PasswordUtil.getPayPasswd(context);
			}
		});
		final EditText pwdEt = dialog.findViewById(R.id.password_et);
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("password", pwdEt.getText().toString());
				buttonListener.ok(bundle);
			}
		});
		return dialog;
	}

	/**
	 * Two-button message dialog whose ok() receives null, so listeners must not read the bundle
	 * here.
	 */
	public static Dialog getTipsDialog(Activity context, String title,String content, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.dialog_tip_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle(title);
		TextView text = dialog.findViewById(R.id.text);
		text.setText(content);
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.ok(null);
			}
		});
		return dialog;
	}

	/**
	 * One-button result dialog; back and outside touch are both disabled, so ok_bt is the only way
	 * out and cancel() is never called.
	 */
	public static Dialog getResultDialog(Activity context, String title,String content, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.dialog_result_view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle(title);
		TextView text = dialog.findViewById(R.id.text);
		text.setText(content);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.ok(null);
			}
		});
		return dialog;
	}

	/**
	 * Works like getTipsDialog except that cancel_bt shows cancelStr; ok_bt keeps its layout
	 * label.
	 */
	public static Dialog getTipsDialogButton(Activity context, String title,String content, String cancelStr, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.dialog_tip_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle(title);
		TextView text = dialog.findViewById(R.id.text);
		text.setText(content);
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		cancelBt.setText(cancelStr);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.ok(null);
			}
		});
		return dialog;
	}

	/**
	 * Two-choice menu built on the ok/cancel callbacks: cancel() means the recharge-card option on
	 * cancel_bt was picked and ok() means the other-methods option on ok_bt, so cancel() here is a
	 * selection, not an abort.
	 */
	public static Dialog getChooseRechargeDialog(Activity context, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.fix_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle("充值");
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		cancelBt.setText("充值卡");
		Button okBt = dialog.findViewById(R.id.ok_bt);
		okBt.setText("其它方式");
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.ok(null);
			}
		});
		return dialog;
	}

	/**
	 * Uses the same two-choice pattern: cancel() reports the camera option on cancel_bt and ok()
	 * reports the photo-album option on ok_bt.
	 */
	public static Dialog getChooseHeadImgDialog(Activity context, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.fix_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle("上传头像");
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		cancelBt.setText("相机拍摄");
		Button okBt = dialog.findViewById(R.id.ok_bt);
		okBt.setText("手机相册");
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.ok(null);
			}
		});
		return dialog;
	}

	/**
	 * Generic wheel picker over a caller-built adapter; unlike the numeric pickers, ok() receives
	 * the raw zero-based index under "value", which the caller maps back to its own items.
	 */
	public static Dialog getListDialog(String title, Activity context,ArrayWheelAdapter<String> adapter, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.passengernum_pick_view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle(title);
		final WheelView flightWheelView = dialog.findViewById(R.id.hour);
		// Styles the adapter here, so the item layout, text size and colour of the one passed in
		// are overwritten.
		adapter.setItemResource(R.layout.wheel_text_item_usetime);
		adapter.setItemTextResource(R.id.text);
		flightWheelView.setVisibleItems(7);
		flightWheelView.setViewAdapter(adapter);
		adapter.setTextSize(16);
		adapter.setTextColor(0xff3e3e3e);
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putInt("value", flightWheelView.getCurrentItem());
				buttonListener.ok(bundle);
			}
		});
		return dialog;
	}

	/**
	 * Two-choice dialog titled for a password change; the buttons keep their labels from
	 * fix_dialog, and the caller decides what cancel() and ok() mean.
	 */
	public static Dialog getChoosePwdDialog(Activity context, final OnClickButtonListener buttonListener){
		final Dialog dialog = new Dialog(context,R.style.Dialog);
		dialog.setContentView(R.layout.fix_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int)(0.9*getScreenWidth(context));
		DialogTitleView mTitle = dialog.findViewById(R.id.title);
		mTitle.setTitle("修改密码");
		Button cancelBt = dialog.findViewById(R.id.cancel_bt);
		Button okBt = dialog.findViewById(R.id.ok_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.ok(null);
			}
		});
		return dialog;
	}


	/**
	 * Callback contract for the builders that take a listener: cancel() fires from cancel_bt, and
	 * ok() fires from ok_bt with a Bundle or null.
	 */
	public interface OnClickButtonListener{
		void cancel();
		void ok(Bundle bundle);
	}


	void setTime(WheelView day, WheelView mins, WheelView hors){

	}
}
