/*
 * Fetches the current user's vouchers from the server and lets them pick one on a wheel dialog,
 * reporting the choice through a DialogUtil.OnClickButtonListener. show() stores the activity and
 * listener, then calls getVouchers(), which shows a loading dialog and sends a GET with the user
 * id and verify code. On success the JSON is parsed into the shared result field, and only a
 * resultcode of 0 leads to getVoucherPick() building and showing the picker. getVoucherPick()
 * reads result, so it can only run after a response has been parsed.
 */
package cn.zenbebex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.CouponBean;
import cn.zenbebex.android.bean.VoucherBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.view.DialogTitleView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONObject;

public class VouchersPick {

	DialogUtil.OnClickButtonListener buttonListener;
	Activity context;
	private Dialog mDialog;
	/**
	 * Holds the last parsed response, overwritten on each successful request and read by both the
	 * picker builder and its OK handler.
	 */
	private VoucherBean result;
	ArrayList<CouponBean> couponBeans;
	public void show(final Activity context ,DialogUtil.OnClickButtonListener buttonListener) {
		this.buttonListener = buttonListener;
		this.context = context;
		getVouchers();
	}
	public Dialog getVoucherPick(){
		 final Dialog dialog = new Dialog(context,R.style.Dialog);
		 dialog.setContentView(R.layout.invoice_pick_view);
		 Window window = dialog.getWindow();
		 WindowManager.LayoutParams lp = window.getAttributes();
		 // Width is 90% of the screen width, truncated to int; for example a 1080 px screen gives
		 // 972.
		 lp.width = (int)(DialogUtil.getScreenWidth(context)*0.9);
		 ((DialogTitleView) dialog.findViewById(R.id.title)).setTitle("选择代金券");
		 // One slot longer than the voucher list: slot 0 is the "please choose" placeholder and
		 // voucher i sits in slot i+1, so two vouchers give three wheel entries.
		 String[] invoiceArr = new String[result.data.size()+1];
		 invoiceArr[0] = "请选择(代金券不找零)";
		 for (int i = 0; i < result.data.size(); i++) {
			 invoiceArr[i+1] = result.data.get(i).Cost+"元(剩余"+result.data.get(i).Num+"张可用)";
		 }
		 final WheelView invoiceWheel = (WheelView) dialog.findViewById(R.id.invoice);
		 final ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,invoiceArr);
		 invoiceWheel.setViewAdapter(adapter);
		 adapter.setItemResource(R.layout.wheel_text_item_invoice);
		 adapter.setItemTextResource(R.id.text);
		 invoiceWheel.setVisibleItems(7);
		 Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		 Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		 cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				buttonListener.cancel();
			}
		});
		 okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Wheel index 0 is the placeholder, so only an index above 0 maps to a voucher, at
				// index minus 1; for example item 2 gives data.get(1). An empty list or the
				// placeholder sends ok(null), meaning no voucher was chosen.
				if(result.data.size() > 0 && invoiceWheel.getCurrentItem() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("cost", result.data.get(invoiceWheel.getCurrentItem()-1).Cost);
					bundle.putString("id", String.valueOf(result.data.get(invoiceWheel.getCurrentItem()-1).Id));
					buttonListener.ok(bundle);
				}else{
					buttonListener.ok(null);
				}
			}
		});
		 return dialog;
  }

	void getVouchers(){
		// Kept in a field so that both response callbacks can dismiss it.
		mDialog =DialogUtil.getLoadingDialog(context);
	    mDialog.show();
		MApplication app = MApplication.getInstance();
		String urlString = URLManage.GetVouchersForOrder();
		RequestParams params = new RequestParams();
		params.put("userid", app.getmSpUtil().getUserid());			
		params.put("verifycode", app.getmSpUtil().getkey());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				/**
				 * 借口请求错误
				 */
				if(mDialog != null){
					mDialog.dismiss();
				}
				// A status of 0 means no HTTP response arrived, so the network message is shown;
				// any other code gets the server message.
				if (0 == statusCode) {
					T.showShort(context, R.string.http_failure);
				} else {
					T.showShort(context, R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json",json.toString());
				if(mDialog != null){
					mDialog.dismiss();
				}
				Gson gson = new Gson();
				result = gson.fromJson(json.toString(), VoucherBean.class );
				try {
					// A null result or any nonzero resultcode shows the "no usable voucher"
					// message instead of the picker; an exception while building or showing the
					// dialog is only logged.
					if (null != result && 0 == result.resultcode) {
						getVoucherPick().show();
					} else {
						T.showLong(context, "无可用代金券");
					}	
				} catch (Exception e) {
					L.e(e.toString());;
				}
			}
		});
	}
}
