/*
 * Lets the signed-in user move money to another account identified by an 11-digit phone number.
 * When the phone field loses focus with a number other than the user's own stored number, getName
 * looks up the account holder's name and fills cet_name. The amount and password fields send focus
 * back to the phone field while that number is invalid or is the user's own. The confirm button
 * checks every field in order, disables itself and hands the request to getData, which finishes
 * the screen on success. Both requests share the mDialog loading dialog, and onDestroy dismisses
 * it.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;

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
import cn.zenbebex.android.view.TitleView.OnLeftButtonClickListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UserTransferActivity extends Activity {
	/**
	 * cet_name is filled only by a successful name lookup and cleared on lookup failure, so the
	 * confirm check treats a non-empty value as proof that the entered phone belongs to an
	 * existing account.
	 */
	private ClearEditText cet_phone,cet_passwd,cet_money,cet_name;
	private Button btn_confirm_transferaccount;
	private MApplication app;
	private SharePreferenceUtil spUtil;
	/**
	 * Read once in initView from preferences and sent as "userId" with the transfer.
	 */
	private String userId; // 用户id
	/**
	 * Sent as "verifycode" with every transfer request.
	 */
	private String verifyCode;
	/**
	 * One loading dialog reference shared by getName and getData; each request replaces it with a
	 * new dialog, and its callbacks dismiss whichever one is current.
	 */
	private Dialog mDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_transfer);
		
		initView();
	}
	
	private void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		userId = spUtil.getUserid();
		verifyCode = spUtil.getkey();
		
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.user_transfer);
		mTitle.setLeftButton("",new OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
		cet_phone = (ClearEditText) findViewById(R.id.cet_phone);
		cet_passwd = (ClearEditText) findViewById(R.id.cet_passwd);
		cet_money = (ClearEditText) findViewById(R.id.cet_money);
		cet_name = (ClearEditText) findViewById(R.id.cet_name);
		EditTextUtil.setPricePoint(cet_money);
		
		cet_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The lookup runs only when focus leaves the field. A 10-digit entry gets the
				// "enter a correct phone number" prompt, and an entry equal to spUtil.getTel()
				// gets "enter the other party's number" and is never looked up.
				if (!hasFocus) {
					if ( cet_phone.getText().toString().length()==11 ) {
						if (spUtil.getTel().equals(cet_phone.getText().toString())) {
							T.showShort(getApplicationContext(), "请输入对方手机号");
						}else {
							getName(cet_phone.getText().toString());
						}
					}else {
						T.showShort(getApplicationContext(), "请输入正确的手机号");
					}
				}
			}
		});
		
		cet_money.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Blocks typing an amount before a usable recipient number exists by pulling focus
				// back to the phone field.
				if (hasFocus) {
					if (cet_phone.getText().toString().length()!=11) {
						cet_phone.requestFocus();
						T.showShort(getApplicationContext(), "请输入正确的手机号");
					}else {
						if (spUtil.getTel().equals(cet_phone.getText().toString())) {
							cet_phone.requestFocus();
							T.showShort(getApplicationContext(), "请输入对方手机号");
						}
					}
				}
			}
		});
		
		cet_passwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (cet_phone.getText().toString().length()!=11) {
						cet_phone.requestFocus();
						T.showShort(getApplicationContext(), "请输入正确的手机号");
					}else {
						if (spUtil.getTel().equals(cet_phone.getText().toString())) {
							cet_phone.requestFocus();
							T.showShort(getApplicationContext(), "请输入对方手机号");
						}
					}
				}
			}
		});
		
		btn_confirm_transferaccount = (Button) findViewById(R.id.btn_confirm_transferaccount);
		btn_confirm_transferaccount.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are checked in order: phone length, looked-up name, amount, password. The
				// first failure takes focus. A wrong-length phone also clears cet_name, so a fresh
				// lookup is needed before the name check can pass.
				if (cet_phone.getText().toString().length()!=11) {
					cet_phone.requestFocus();
					cet_name.setText("");
					T.showShort(getApplicationContext(), "请输入正确的手机号");
				}else {
					// An empty name means the lookup has not run for this number or it failed.
					if (cet_name.getText().toString().length()<=0) {
						cet_phone.requestFocus();
						T.showShort(getApplicationContext(), "请重新获取账户姓名");
					}else if (cet_money.getText().toString().length()<=0) {
						cet_money.requestFocus();
						T.showShort(getApplicationContext(), "请输入转入金额");
					}else if (cet_passwd.getText().toString().length()<=0) {
						cet_passwd.requestFocus();
						T.showShort(getApplicationContext(), "请输入支付密码");
					}else {
						// Disabled before the request so repeated taps cannot post a second
						// transfer; both getData callbacks turn it back on.
						btn_confirm_transferaccount.setEnabled(false);
						
						RequestParams params = new RequestParams();
						params.put("userId", userId);
						params.put("verifycode", verifyCode);
						params.put("toTel", cet_phone.getText().toString());
						// The amount is sent exactly as typed, with no numeric conversion here.
						params.put("money", cet_money.getText().toString());
						params.put("paypwd", cet_passwd.getText().toString());
						
						getData(params);
					}
				}
			}
		});
		
	}
	
	/**
	 * Sends a GET to the user-name endpoint with "telphone". resultcode 0 puts the "data" string
	 * into cet_name; any other code clears the name, refocuses the phone field and passes the
	 * server's "msg" to T.showShort.
	 */
	private void getName(String phone) {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		
		RequestParams params = new RequestParams();
		params.put("telphone", phone);
		
		String url = URLManage.GetUserName();
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, java.lang.String responseBody,
					java.lang.Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				cet_name.setText("");
				// A status code of 0 is treated as no reply from the server (http_failure); any
				// other code is treated as a server-side error (server_failure).
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			};
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// optInt yields 0 when "resultcode" is absent, so a reply without that key takes
				// the success branch.
				int resultcode = json.optInt("resultcode");
				if (resultcode ==0) {
					cet_name.setText(json.optString("data"));
				}else {
					cet_phone.requestFocus();
					cet_name.setText("");
					T.showShort(getApplicationContext(), json.optString("msg"));
				}
				
			}
			
		});
	}
	
	/**
	 * Posts the transfer parameters built by the confirm button to the transfer endpoint.
	 */
	private void getData(RequestParams params) {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		
		String url = URLManage.UserTransMoney();
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, org.apache.http.Header[] headers,
					java.lang.String responseBody, java.lang.Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				btn_confirm_transferaccount.setEnabled(true);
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
			};
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				
				int resultcode = json.optInt("resultcode");
				// Only resultcode 0 closes the screen; any other code keeps the form so the user
				// can correct it, and shows the server's "msg".
				if (resultcode == 0) {
					T.showShort(getApplicationContext(), "转账成功");
					finish();
				}else {
					T.showShort(getApplicationContext(), json.optString("msg"));
				}
				// Re-enabled in both branches, so a rejected transfer can be retried.
				btn_confirm_transferaccount.setEnabled(true);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a still-showing dialog here keeps it from outliving the activity's window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

}
