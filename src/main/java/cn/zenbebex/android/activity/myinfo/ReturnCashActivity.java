/*
 * Builds a menu screen whose five item rows each open another screen, some passing a "flag" extra,
 * and on creation asks the server for a withdrawal tip. onCreate loads the layout, caches the
 * application and preference helper, wires the rows to the shared onClick, then calls getTips.
 * getTips shows a loading dialog kept in mDialog, and both response callbacks dismiss it. On
 * resultcode 0 the tip text from "data" appears in a result dialog; otherwise the server's "msg"
 * is passed to T.showShort.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.CommonItemView;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 账户返现
 * */
public class ReturnCashActivity extends Activity implements View.OnClickListener {

	// 转换账面金额
	private CommonItemView civ_to_recharge_account;
	// 提现
	private CommonItemView civ_withdraw_cash;
	// 账户流水
	private CommonItemView civ_cash_water;
	// 提现记录
	private CommonItemView civ_withdraw_cash_record;
	// 银行卡
	private CommonItemView civ_my_card;

	/**
	 * Assigned in onCreate before initView and getTips run.
	 */
	private SharePreferenceUtil spUtil;
	private MApplication app;

	/**
	 * Loading dialog created by getTips and dismissed by whichever response callback fires.
	 */
	private Dialog mDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById only searches the current
		// content view; without it every lookup returns null and the first setOnClickListener
		// throws.
		setContentView(R.layout.activity_return_cash);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		initView();
		// Runs on every onCreate, so a re-created activity asks for the tip and shows it again.
		getTips();
	}

	private void initView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.return_cash_account);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				ReturnCashActivity.this.finish();
			}
		});

		civ_to_recharge_account = (CommonItemView) this
				.findViewById(R.id.civ_to_recharge_account);
		civ_to_recharge_account.setOnClickListener(this);

		civ_withdraw_cash = (CommonItemView) this
				.findViewById(R.id.civ_withdraw_cash);
		civ_withdraw_cash.setOnClickListener(this);

		civ_cash_water = (CommonItemView) this.findViewById(R.id.civ_cash_water);
		civ_cash_water.setOnClickListener(this);

		civ_withdraw_cash_record = (CommonItemView) this
				.findViewById(R.id.civ_withdraw_cash_record);
		civ_withdraw_cash_record.setOnClickListener(this);
		
		civ_my_card = (CommonItemView) this
				.findViewById(R.id.civ_my_card);
		civ_my_card.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All five rows registered in initView share this listener, so the row is told apart by
		// its view id.
		switch (v.getId()) {
		case R.id.civ_to_recharge_account:
			Intent intent =new Intent(ReturnCashActivity.this ,ConversionCouponActivity.class);
			// The target screen receives "flag" as the string "2" here, while the account-water
			// row sends "1".
			intent.putExtra("flag", "2");
			startActivity(intent);
			break;
			
		case R.id.civ_withdraw_cash:
			Intent intent1 =new Intent(ReturnCashActivity.this ,WithdrawCashActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.civ_withdraw_cash_record:
			startActivity(new Intent(this, WithdrawCashRecordActivity.class));
			break;
			
		case R.id.civ_cash_water:
			Intent intent2 =new Intent(ReturnCashActivity.this ,AccountWaterActivity.class);
			intent2.putExtra("flag","1");
			startActivity(intent2);
			break;
		case R.id.civ_my_card:
		    // The flag is kept in preferences, so only the first tap ever enters this block and
		    // makes the row's next indicator visible; the card screen opens on every tap either
		    // way.
		    if (!app.getmSpUtil().getHasClickMyCard()) {
				app.getmSpUtil().setHasClickMyCard(true);
				civ_my_card.setIvNextVisibility(View.VISIBLE);
			}
			startActivity(new Intent(ReturnCashActivity.this,
					WithdrawCashCardActivity.class));
			break;
		default:
			break;
		}

	}
/**
* 提现提示接口
*/
private void getTips(){
	String url=URLManage.GetWithDrawalTips();
	mDialog = DialogUtil.getLoadingDialog(this);
	mDialog.show();
	HttpUtil.get(url, new JsonHttpResponseHandler(){
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseBody, Throwable e) {
			super.onFailure(statusCode, headers, responseBody, e);
			if (mDialog != null) {
				mDialog.dismiss();
			}
			// A status of 0 is treated as no response received and picks the http_failure text;
			// any other code picks server_failure.
			if(statusCode == 0){
				T.showShort(getApplicationContext(), R.string.http_failure);
			}else{
				T.showShort(getApplicationContext(), R.string.server_failure);
			}
			
		}

		@Override
		public void onSuccess(JSONObject json) {
			L.i("json", json.toString());
			if (mDialog != null) {
				mDialog.dismiss();
			}
			// optInt gives 0 when "resultcode" is missing or not numeric, so such a reply takes
			// the success branch.
			int resultcode = json.optInt("resultcode");
			if(resultcode==0){
				// Both button callbacks are empty, so pressing either button starts no further
				// work here.
				DialogUtil.getResultDialog(ReturnCashActivity.this,"提示", json.optString("data"), new DialogUtil.OnClickButtonListener() {
					
					@Override
					public void ok(Bundle bundle) {
					}
					
					@Override
					public void cancel() {
					}
				}).show();
			}else{
				T.showShort(getApplicationContext(), json.optString("msg"));
			}
		}
		
	});
}
}
