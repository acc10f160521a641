/*
 * The second step of a password reset. It shows the phone number passed in from the first step,
 * runs a 60-second countdown on the get-code button so a new code can only be requested after it
 * ends, and sends the new password together with the verification code. A Timer thread counts down
 * through the shared `mins` field and posts each value to `mHandler`, which updates the button on
 * the main thread. `startMins` restarts the countdown; `onDestroy` stops the timer and drops
 * queued messages.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPwd2Activity extends Activity {

	private EditText telEt;
	private ClearEditText pwdEt, pwd2Et, codeEt;
	private Button getcodeBt, okBt;
	private Dialog mDialog;

	private String tel;
	Timer mTimer;
	TimerTask mTimerTask;
	/**
	 * Seconds left in the countdown, reset to 60 by startMins and decremented on the timer thread.
	 */
	int mins = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forger_pwd2);
		// Filled by ForgetPwdActivity under the "tel" key after the server has already sent a
		// code, so the countdown starts at once.
		tel = getIntent().getStringExtra("tel");
		findView();
		startMins();
	}

	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.newpwd);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		getcodeBt = (Button) findViewById(R.id.r_getcode_bt);
		telEt = (EditText) findViewById(R.id.sjhm_et);
		pwdEt = (ClearEditText) findViewById(R.id.pwd_et);
		pwd2Et = (ClearEditText) findViewById(R.id.pwd2_et);
		codeEt = (ClearEditText) findViewById(R.id.code_et);
		okBt = (Button) findViewById(R.id.ok_bt);

		getcodeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field is checked before the format, so each case gets its own message.
				if (telEt.getText().length() > 0) {
					if (!MUtil.isMobileNO(telEt.getText().toString())) {
						T.showShort(getApplicationContext(), "请输入正确的手机号码");
					} else {
						getCode(telEt.getText().toString());
					}
				} else {
					T.showShort(getApplicationContext(), "请输入手机号码");
				}
			}
		});

		// Only prefills the field; getCode and forgetPwd read the possibly edited field, not the
		// tel field.
		telEt.setText(tel);
		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = pwdEt.getText().toString();
				String pwd2 = pwd2Et.getText().toString();
				String code = codeEt.getText().toString();
				// The first failing check shows its message and stops, so the password match is
				// only compared once all three fields are filled.
				if (pwd.length() == 0) {
					T.showShort(getApplicationContext(), "请输入密码");
				} else if (pwd2.length() == 0) {
					T.showShort(getApplicationContext(), "请输入确认密码");
				} else if (code.length() == 0) {
					T.showShort(getApplicationContext(), "请输入验证码");
				} else if (!pwd.equals(pwd2)) {
					T.showShort(getApplicationContext(), "两次密码不一致");
				} else {
					forgetPwd(telEt.getText().toString(), pwd, code);
				}
			}
		});
	}

	void getCode(String tel) {

		// The countdown restarts before the request goes out, so the button stays locked for 60
		// seconds even if the request fails.
		startMins();
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlString = URLManage.GetMobileCode();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		// Same checkExits value that ForgetPwdActivity sends when no flag is given.
		params.put("checkExits", "3");
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (mDialog != null)
					mDialog.dismiss();
				// A status of 0 shows the http_failure text; any other status shows
				// server_failure.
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
				// If "resultcode" or "msg" is missing, the JSONException is only logged and no
				// message is shown; the dialog is already dismissed.
				try {
					int resultcode = json.getInt("resultcode");
					String msg = json.getString("msg");
					if (resultcode == 0) {
						T.showShort(getApplicationContext(), "验证码已发送至您的手机");
					} else {
						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}

	void startMins() {
		// Grey while counting down; black is restored only when the handler receives 0.
		getcodeBt.setTextColor(0xff939393);

		// Cancelling does not stop a task already running its loop; the identity check in run()
		// does that.
		if (mTimer != null)
			mTimer.cancel();
		mins = 60;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			// The task is scheduled once and loops by itself. It stops when mins drops below 0, or
			// when mTimerTask no longer refers to it because startMins installed a new task or
			// onDestroy cleared the field.
			@Override
			public void run() {
				// Counts down once per second, posting each value to the handler
				while (mins >= 0 && mTimerTask == this) {
					Message message = Message.obtain(mHandler);
					// arg1 carries a snapshot, so the handler does not read the field as it
					// changes.
					message.arg1 = mins;
					mHandler.sendMessage(message);
					mins--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// The first value, 60, is posted after one second and 0 about a minute later, giving 61
		// posts in all.
		mTimer.schedule(mTimerTask, 1000);
	}

	/**
	 * Created with the Activity on the main thread, so handleMessage runs there and can touch the
	 * button.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int mins = msg.arg1;
			// For example, arg1 = 60 keeps the button disabled with "(60)" in its text, and arg1 =
			// 0 enables it again.
			if (mins > 0) {
				getcodeBt.setEnabled(false);
				getcodeBt.setText("重新获取(" + mins + ")");
			} else {
				getcodeBt.setEnabled(true);
				getcodeBt.setTextColor(Color.BLACK);
				getcodeBt.setText("重新获取");
			}
		}
	};

	void forgetPwd(String tel, String pwd, String code) {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlString = URLManage.ForgetPwd();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("pwd", pwd);
		params.put("checkCode", code);
		HttpUtil.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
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
					// On success the server message is shown and this screen closes.
					if (resultcode == 0) {
						T.showShort(getApplicationContext(), msg);
						finish();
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
		// Clearing mTimerTask ends a running loop through its identity check, and removing
		// messages stops queued counts from reaching the button after destroy.
		if (mTimer != null)
			mTimer.cancel();
		mTimerTask = null;
		mHandler.removeCallbacksAndMessages(null);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

}
