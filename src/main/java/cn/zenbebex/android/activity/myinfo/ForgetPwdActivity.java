/*
 * The first step of phone verification. It validates a phone number and asks the server to send a
 * code to it, with the checkExits value chosen by the optional "flag" extra. After the server
 * accepts, flags "1" and "2" return the number to the caller as result SUCCESS; any other flag
 * opens ForgetPwd2Activity with the number. In every success case this screen then finishes. The
 * title also depends on the flag.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.zenbebex.android.R;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.ClearEditText;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPwdActivity extends Activity {

	private Button nextBt;
	private ClearEditText telEt;
	private Dialog mDialog;
	/**
	 * Stays empty when the extra is absent, which selects the forgot-password title and checkExits
	 * "3".
	 */
	private String flag = "";
	/**
	 * The result code passed to setResult; callers compare their result against 5.
	 */
	protected static final int SUCCESS = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		if (getIntent().hasExtra("flag")) {
			flag = getIntent().getExtras().getString("flag");
		}
		findView();

	}

	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		if ("2".equals(flag)) {
			mTitle.setTitle(R.string.change_phone_num);
		} else {
			mTitle.setTitle(R.string.forgerpwd);
		}
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		telEt = (ClearEditText) findViewById(R.id.tel_et);
		nextBt = (Button) findViewById(R.id.next_bt);
		nextBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tel = telEt.getText().toString();
				// An empty number is reported before a badly formatted one.
				if (tel.length() == 0) {
					T.showShort(getApplicationContext(), "请输入手机号");
				} else if (!MUtil.isMobileNO(tel)) {
					T.showShort(getApplicationContext(), "请输入正确的手机号");
				} else {
					getCode(tel);
				}
			}
		});
	}

	/**
	 * Declared final so the response callback can put it into the result or the next Intent.
	 */
	void getCode(final String tel) {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlString = URLManage.GetMobileCode();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		// Any flag other than "1" or "2", including the default "", falls through to "3".
		if ("1".equals(flag)) {
			params.put("checkExits", "1");
		} else if ("2".equals(flag)) {
			params.put("checkExits", "2");// 修改联系电话
		} else {
			params.put("checkExits", "3");// 忘记密码流程
		}

		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// The dialog is nulled in onDestroy, so a response that arrives late skips the
				// dismiss.
				if (mDialog != null)
					mDialog.dismiss();
				if (statusCode == 0) {
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null)
					mDialog.dismiss();
				try {
					int resultcode = json.getInt("resultcode");
					String msg = json.getString("msg");
					// Only resultcode 0 counts as success; any other value shows the server
					// message and keeps the screen open for another try.
					if (resultcode == 0) {
						T.showShort(getApplicationContext(), "验证码已发送至您的手机");
						// The number goes back under "phone_num" and is only seen by a caller that
						// started this screen for a result.
						if ("1".equals(flag)) {
							Intent data = new Intent();
							data.putExtra("phone_num", tel);
							setResult(SUCCESS, data);
							finish();
						} else if ("2".equals(flag)) {
							Intent data = new Intent();
							data.putExtra("phone_num", tel);
							setResult(SUCCESS, data);
							// 变更手机号码
							finish();
						} else {
							// ForgetPwd2Activity reads the number from "tel" in onCreate;
							// finishing here means pressing back from step two skips this screen.
							Intent intent = new Intent(ForgetPwdActivity.this, ForgetPwd2Activity.class);
							intent.putExtra("tel", tel);
							startActivity(intent);
							finish();
						}
					} else {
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
		// Dismisses a loading dialog still showing if the screen is destroyed while a request is
		// pending.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

}
