/*
 * Lets a signed-in user change the payment password. The reset button checks the three fields in
 * order. Only when all checks pass does resetPasswd post the new and old passwords, with the
 * stored user id and key, to the server. The loading dialog created there is held in mDialog so
 * that the response callbacks and onDestroy can dismiss it. A zero resultcode closes the screen;
 * any other value keeps it open and shows the server's message.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.ClearEditText;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/** 修改支付密码 */
public class ChangePayPasswordActivity extends Activity {
	private TextView tv_phone_num;//手机号码
	
	private ClearEditText et_orginal_passwd = null;	//原始密码
	private ClearEditText et_new_passwd = null;		//新密码
	private ClearEditText et_confir_passwd = null;	//确认密码
	
	private Button btn_reset_passwd; 
	
	private MApplication app;
	private SharePreferenceUtil spUtil;
	
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pay_password);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		findView();
	}

	/** 查找控件 */
	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		et_orginal_passwd = (ClearEditText) findViewById(R.id.et_orginal_passwd);
		et_new_passwd = (ClearEditText) findViewById(R.id.et_new_passwd);
		et_confir_passwd = (ClearEditText) findViewById(R.id.et_confir_passwd);
		
		mTitle.setTitle(R.string.change_pay_passwd);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		btn_reset_passwd = (Button) findViewById(R.id.btn_reset_passwd);
		btn_reset_passwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String orginal_passwd = et_orginal_passwd.getText().toString();
				String new_passwd = et_new_passwd.getText().toString();
				String confirm_passwd = et_confir_passwd.getText().toString();
				
				// Checks run top to bottom and stop at the first failure, which focuses the field
				// concerned and shows a toast; e.g. an empty original password is reported even if
				// both new fields are also empty.
				if (TextUtils.isEmpty(orginal_passwd)) {
					et_orginal_passwd.requestFocus();
					T.showShort(getApplicationContext(), "请输入原密码");
				} else if (TextUtils.isEmpty(new_passwd)) {
					et_new_passwd.requestFocus();
					T.showShort(getApplicationContext(), "请输入新密码");
				} else if (TextUtils.isEmpty(confirm_passwd)) {
					et_confir_passwd.requestFocus();
					T.showShort(getApplicationContext(), "请输入确认密码");
				} else if (new_passwd.length()<6) {
					et_new_passwd.requestFocus();
					T.showShort(getApplicationContext(), "新密码太短");
				} else if (new_passwd.length()>6) {
					et_new_passwd.requestFocus();
					T.showShort(getApplicationContext(), "新密码太长");
				}else if (!new_passwd.equals(confirm_passwd)) {
					T.showShort(getApplicationContext(), "两次密码不一致");
				} else {
					// Argument order is new then old, matching resetPasswd's parameters.
					resetPasswd(new_passwd,orginal_passwd);
				}
			}
		});
		tv_phone_num.setText(spUtil.getTel());
	}
	
	void resetPasswd(String newPasswd, String oldPasswd) {
		// 显示进度对话框
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String userId = spUtil.getUserid();
		// The stored key is sent as verifyCode next to userId with the two passwords.
		String verifyCode = spUtil.getkey();
		String urlString = URLManage.ModifyPayPassword();
		
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("newPassword", newPasswd);
		params.put("oldPassword", oldPasswd);
		params.put("verifyCode", verifyCode);
		
		HttpUtil.post(urlString, params, new JsonHttpResponseHandler() {

			// 连接失败
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Status 0 means no HTTP status came back, so it is reported as a connection
				// failure; any other code is reported as a server failure.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			// 响应
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					// A missing resultcode or msg throws a JSONException that is only logged; the
					// dialog is already dismissed and the screen stays open.
					int resultcode = json.getInt("resultcode");
					String msg = json.getString("msg");
					if (resultcode == 0) {
						T.showShort(getApplicationContext(), msg);
						finish();
					} else {
						// On a nonzero result the screen stays open with focus on the original
						// password field and the server's message shown.
						et_orginal_passwd.requestFocus();
						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}

		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog before the activity goes away, so no dialog stays attached to it;
		// setting mDialog to null makes later callbacks skip their dismiss.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
