/*
 * Lets the user pick a coupon for one rental order from a wheel dialog. show() stores the activity
 * and listener, then getCoupons() shows a loading dialog and requests the user's coupons for the
 * rental id. On result code 0 the reply is parsed into couponBeans, and getCouponPick() builds and
 * shows the picker. OK returns the chosen coupon's cost, name and id in a Bundle, or null if none
 * is chosen. Cancel calls the listener's cancel. context and buttonListener are set only by
 * show(), so show() must run before getCouponPick().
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
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.view.DialogTitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponPick {
	
	/**
	 * Loading dialog is kept in a field so either response callback can dismiss it.
	 */
	private Dialog mDialog;
	
	private String rentcatId;
	
	/**
	 * Filled from the network response and null until the first successful fetch.
	 */
	ArrayList<CouponBean> couponBeans;
	Activity context;
	
	DialogUtil.OnClickButtonListener buttonListener;
	
	public CouponPick(String rentcatId){
		this.rentcatId = rentcatId;
	}
	
	public void show(Activity context, DialogUtil.OnClickButtonListener buttonListener){
		this.buttonListener = buttonListener;
		this.context = context;
		getCoupons();
	}

	public Dialog getCouponPick(){
		// Null guard lets the picker be built with only the placeholder entry.
		if(couponBeans == null){
			couponBeans = new ArrayList<CouponBean>();
		}
		//1、得到Dialog
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		//2、设置布局
		dialog.setContentView(R.layout.invoice_pick_view);
		//3、设置Window属性
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (DialogUtil.getScreenWidth(context) * 0.9); //宽度为屏幕的90%
		//设置对话框标题
		DialogTitleView dialogTitle = (DialogTitleView)dialog.findViewById(R.id.title);
		dialogTitle.setTitle("选择优惠券");
		
		// Slot 0 holds the "please select" placeholder, so coupon i sits at wheel index i+1; for
		// example, 2 coupons give a 3-item array.
		String[] invoiceArr = new String[couponBeans.size() + 1];
		invoiceArr[0] = "请选择";
		for(int i = 0; i < couponBeans.size(); i++){
			// Label is the name, then the cost, then the yuan unit; for example, name "A" with
			// cost 10 gives "A10元".
			invoiceArr[i+1] = couponBeans.get(i).getName() + couponBeans.get(i).getCost() + "元";
		}
		
		final WheelView province = (WheelView)dialog.findViewById(R.id.invoice);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, invoiceArr);   
		province.setViewAdapter(adapter); 
		adapter.setItemResource(R.layout.wheel_text_item_invoice);   
		adapter.setItemTextResource(R.id.text);  
		province.setVisibleItems(7);
		Button cancelBt = (Button)dialog.findViewById(R.id.cancel_bt);
		Button okBt = (Button)dialog.findViewById(R.id.ok_bt);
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
				// Index 0 is the placeholder, so only a positive index picks a coupon, read from
				// couponBeans at that index minus one.
				if(couponBeans.size() > 0 && province.getCurrentItem() > 0){
					Bundle bundle = new Bundle();
					bundle.putString("cost", couponBeans.get(province.getCurrentItem() - 1).getCost() + "");
					bundle.putString("name", couponBeans.get(province.getCurrentItem() - 1).getName() + "");
					bundle.putString("id", couponBeans.get(province.getCurrentItem() - 1).getId() + "");
					buttonListener.ok(bundle);
				}else{
					// Null tells the listener that no coupon was chosen.
					buttonListener.ok(null);
				}
			}
		});
		
		return dialog;
	
	}
	
	
	/**
	 * 获取优惠券
	 */
	void getCoupons(){
		mDialog = DialogUtil.getLoadingDialog(context);
		mDialog.show();
		MApplication app = MApplication.getInstance();
		final String urlString = URLManage.GetCouponForOrderNew();
		RequestParams params = new RequestParams();
		params.put("userid", app.getmSpUtil().getUserid());
		params.put("verifycode", app.getmSpUtil().getkey());
		// rentcatId from the constructor is sent as the rentcarid parameter, along with the stored
		// user id and verify code.
		params.put("rentcarid", this.rentcatId);
		
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog != null){
					mDialog.dismiss();
				}
				// Status 0 shows the network-failure message, and any other status shows the
				// server-failure message.
				if(statusCode == 0){
					T.showShort(context, R.string.http_failure);
				}else{
					T.showShort(context, R.string.server_failure);
				}
			}
			
			@Override
			public void onSuccess(JSONObject json){
				L.i("json", json.toString());
				if(mDialog != null){
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					// Only result code 0 builds a new list and opens the picker; any other code
					// shows a "no usable coupon" toast and leaves the list unchanged.
					if(resultcode ==  0){
						couponBeans = new ArrayList<CouponBean>();
						JSONArray jsonArr = json.getJSONArray("data");
						for(int i = 0; i < jsonArr.length(); i++){
							JSONObject jo = jsonArr.getJSONObject(i);
							CouponBean couponBean = new CouponBean();
							// optInt and optString fill missing fields with 0 or an empty string
							// instead of throwing.
							couponBean.setCost(jo.optInt("cost"));
							couponBean.setDeadline(jo.optString("deadline"));
							couponBean.setId(jo.optInt("id"));
							couponBean.setName(jo.optString("name"));
							couponBean.setOrderid(jo.optString("orderid"));
							couponBean.setRestrictions(jo.optInt("restrictions"));
							couponBean.setSn(jo.optString("sn"));
							couponBean.setStartdate(jo.optString("startdate"));
							couponBean.setStatus(jo.optInt("status"));
							couponBean.setUserid(jo.optInt("userid"));
							couponBeans.add(couponBean);
							}
						getCouponPick().show();
					}else{
						T.showLong(context, "无可用优惠券");
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}
}
