/*
 * Serves three modes chosen by the "flag" extra: "0" redeems a coupon serial, "1" charges a card
 * serial, and "2" transfers out an amount. In mode 2, initView switches the input to decimal
 * numbers of at most 8 characters and calls getTips to load the maximum allowed amount into money.
 * onClick builds the request parameters. Modes 0 and 1 post at once. Mode 2 first checks the
 * amount against money, then asks for a payment password. confirm posts the request behind a
 * loading dialog. A result code of 0 sets SUCCESS and finishes; any other code shows the server
 * message.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.EditTextUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.ClearEditText;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ConversionCouponActivity extends Activity implements View.OnClickListener{
	/**
	 * Result code returned to the caller after a successful request.
	 */
	protected static final int SUCCESS = 0x0005;
	private Button btn_conversion;
	private ClearEditText et_serial_number;
	private Dialog mDialog;
	private SharePreferenceUtil spUtil;
	/**
	 * Replaced from the launching intent, which must carry extras.
	 */
	private String flag = "0";
	private MApplication app;
	/**
	 * Maximum amount as returned by getTips. It stays null until that reply arrives.
	 */
	private String money;
	private TextView tv_tip,tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversion_coupon);
		initView();
	}
	
	private void initView(){
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		flag = getIntent().getExtras().getString("flag");
		btn_conversion = (Button) findViewById(R.id.btn_conversion);
		btn_conversion.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		et_serial_number = (ClearEditText) findViewById(R.id.et_serial_number);
		//title
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		// A flag other than "0", "1" or "2" keeps the layout's default hint and button text.
		if("1".equals(flag)){
			btn_conversion.setText("充值");
			et_serial_number.setHint("请输入充值卡序列号");
			mTitle.setTitle(R.string.pay_card_pay);
		}else if("0".equals(flag)){
			et_serial_number.setHint("请输入优惠券序列号");
			mTitle.setTitle(R.string.conversion_coupon);
			btn_conversion.setText("兑换");
		}else if("2".equals(flag)){
			et_serial_number.setHint("本次最多可转出0元");
			et_serial_number.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			EditTextUtil.setPricePoint(et_serial_number);
			//设置输入长度
			InputFilter[] filters = {new InputFilter.LengthFilter(8)};
			et_serial_number.setFilters(filters);
			btn_conversion.setText("确认转出");
			tv_title.setText("转出金额");
			mTitle.setTitle(R.string.to_recharge_account_title);
			 getTips();
		}
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_conversion:
			final String serial_number = et_serial_number.getText().toString();
			if (!TextUtils.isEmpty(serial_number)) {
				// Declared final so the password callback can add fields later.
				final RequestParams params = new RequestParams();
				String url = "";
				if("0".equals(flag)){
					url = URLManage.GetCoupon();
					params.put("userId", spUtil.getUserid());
					params.put("sn", serial_number);
					params.put("verifyCode", spUtil.getkey());
					confirm(params, url);
				}else if("1".equals(flag)){
					url = URLManage.GiftCardCharge();
					params.put("userId", spUtil.getUserid());
					params.put("sn", serial_number);
					params.put("verifyCode", spUtil.getkey());
					confirm(params, url);
				}else if("2".equals(flag)){
					// The check is skipped while money is still empty. For example, with money
					// "100.00", an input of "150" gives 150.0 > 100.0, so a toast is shown and
					// nothing is sent.
					if(!TextUtils.isEmpty(money) && Double.valueOf(serial_number) > Double.valueOf(money)){
						T.showShort(getApplicationContext(), "您的返现账户金额不足，请重新输入");
						break;
					}
					DialogUtil.getPayPwdDialog(this, new DialogUtil.OnClickButtonListener() {
						
						@Override
						public void ok(Bundle bundle) {
							String password = bundle.getString("password");
							// The password must be exactly 6 characters; otherwise a toast is
							// shown and no request is made.
							if(!TextUtils.isEmpty(password) && password.length() == 6){
								// This mode uses the keys "userid" and "checkcode", not the
								// "userId" and "verifyCode" used by modes 0 and 1.
								params.put("userid", spUtil.getUserid());
								params.put("money", serial_number);
								params.put("checkcode", spUtil.getkey());
								params.put("paypassword", password);
								confirm(params, URLManage.UserDrawalsTrans());
							}else{
								T.showShort(getApplicationContext(), "请输入正确的支付密码");
							}
						}
						
						@Override
						public void cancel() {
							
						}
					}).show();
				}
			} else {
				// An empty input gets a mode-specific toast, and focus returns to the field.
				if ("0".equals(flag)) {
					T.showShort(getApplicationContext(), "请输入优惠券序列号");
				} else if ("1".equals(flag)) {
					T.showShort(getApplicationContext(), "请输入充值卡序列号");
				}else if ("2".equals(flag)) {
					T.showShort(getApplicationContext(), "请输入转出金额");
				}
				et_serial_number.requestFocus();
			}
			break;

		default:
			break;
		}
	}
	
	private void confirm(final RequestParams params,String url){
		// Overwrites mDialog, so onDestroy and the callbacks only see the most recent dialog.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Status 0 is reported as a connection failure. Any other status is reported as a
				// server failure.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				int resultCode;
				try {
					// getInt throws if "resultcode" is missing. The catch below only logs it, so
					// the screen stays open with no message.
					resultCode = json.getInt("resultcode");
					if (resultCode == 0) {
						if("0".equals(flag)){
							T.showShort(getApplicationContext(), "兑换成功");
						}else if("1".equals(flag)){
							T.showShort(getApplicationContext(), "充值成功");
						}else if ("2".equals(flag)) {
							T.showShort(getApplicationContext(), "转出成功");
						}
						setResult(SUCCESS);
						finish();
					} else {
						// A non-zero code shows the server's message and refocuses the input so
						// the user can retry.
						String msg = json.getString("msg");
						et_serial_number.requestFocus();
						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 查询可以转出金额
	 */
	void getTips(){
		String url = URLManage.GetUserDrawalTips();
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("userid", spUtil.getUserid());
		params.put("checkcode", spUtil.getkey());
		
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// optInt gives 0 when the key is missing, so here a missing code counts as
				// success, unlike in confirm.
				int resultCode = json.optInt("resultcode");
				if(resultCode == 0){
					JSONObject data = json.optJSONObject("data");
					JSONObject tips = data.optJSONObject("tips");
					// Stored for the check in onClick. For example, money "50" makes the hint
					// state that at most 50 can be transferred.
					money = tips.optString("drawalmoney");
					String string = "本次最多可转出" + money + "元";
					// The tip text is rendered as HTML.
					tv_tip.setText(Html.fromHtml(tips.optString("transtips")));
					tv_tip.setVisibility(View.VISIBLE);
					et_serial_number.setHint(string);
				}else{
					T.showShort(getApplicationContext(), json.optString("msg"));
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed only if it is still showing; the reference is then cleared.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
