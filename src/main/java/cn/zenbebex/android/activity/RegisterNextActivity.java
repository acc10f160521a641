/*
 * Second registration screen: it pre-fills the phone number passed in the "tel" extra, runs a
 * 60-second resend countdown on the code button as soon as it opens, requests an SMS code, and
 * posts the registration form. findView must run before startMins, because the countdown writes to
 * getcodeBt. The countdown is a TimerTask loop on a background thread that posts the seconds left
 * to mHandler, which redraws the button on the main thread; the loop and the handler share mins
 * and mTimerTask. Both requests show mDialog and dismiss it in each response callback, and a
 * successful registration closes the screen.
 */
package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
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

/**
 * 注册第二步
 */
public class RegisterNextActivity extends Activity {
	private MApplication app;
	private ClearEditText sjhmEt, pwdEt, pwd2Et, rnameEt, codeEt,cet_invite_tel;
	private Button getcodeBt, zhuceBt;
	/**
	 * mTimer and mTimerTask are replaced together by startMins; mTimerTask is volatile because the
	 * running task compares itself with it from the timer thread to learn whether it is still the
	 * current countdown.
	 */
	Timer mTimer;
	volatile TimerTask mTimerTask;
	/**
	 * Seconds left in the countdown; startMins sets it to 60 on the main thread and the timer
	 * thread decrements it.
	 */
	int mins = 60;
	private Dialog mDialog;
	private RadioGroup group;
	private RadioButton femaleRadioButton = null;
	private RadioButton maleRadioButton = null;
	/**
	 * Value sent as the sex parameter, "1" for the male button and "0" for female; it starts at
	 * the male value, so a value is sent even if the group is never touched.
	 */
	private String sex = "1";
	private CheckBox xieyi_cb;

	private TextView zhucexieyi_tv;
	String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_next_register);
		app = MApplication.getInstance();

		// Phone number carried over from the previous step; it is used only to pre-fill sjhmEt.
		tel = getIntent().getStringExtra("tel");

		findView();
		// The countdown starts on entry, so the code button stays disabled for the first 60
		// seconds.
		startMins();
	}

	// 获取组件
	void findView() {
		// 显示标题 并监听点击按钮事件
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.zhuce);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				RegisterNextActivity.this.finish();
			}
		});
		femaleRadioButton = (RadioButton) findViewById(R.id.radioFemale);
		maleRadioButton = (RadioButton) findViewById(R.id.radioMale);
		group = (RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == femaleRadioButton.getId()) {
					sex = "0";
				} else if (checkedId == maleRadioButton.getId()) {
					sex = "1";
				}
			}
		});

		sjhmEt = (ClearEditText) findViewById(R.id.r_sjhm_et);
		pwdEt = (ClearEditText) findViewById(R.id.r_pwd_et);
		pwd2Et = (ClearEditText) findViewById(R.id.r_pwd2_et);
		rnameEt = (ClearEditText) findViewById(R.id.r_rname_et);
		codeEt = (ClearEditText) findViewById(R.id.r_code_et);
		cet_invite_tel = (ClearEditText) findViewById(R.id.cet_invite_tel);
		xieyi_cb = (CheckBox) findViewById(R.id.xieyi_cb);
		zhucexieyi_tv = (TextView) findViewById(R.id.zhucexieyi_tv);

		sjhmEt.setText(tel);
		// 注册协议点击监听
		zhucexieyi_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterNextActivity.this,
						WebViewActivity.class);
				intent.putExtra("flag", "3");
				intent.putExtra("url",
						"http://m.rentapp.example/ClientCenterDetail.aspx?Type=29&Art=61");
				startActivity(intent);
			}
		});

		// 提交数据
		getcodeBt = (Button) findViewById(R.id.r_getcode_bt);
		zhuceBt = (Button) findViewById(R.id.r_zhuce_bt);

		getcodeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty and malformed numbers get different prompts; only a number accepted by
				// MUtil.isMobileNO reaches getCode.
				if (sjhmEt.getText().length() > 0) {
					if (false == MUtil.isMobileNO(sjhmEt.getText().toString())) {
						T.showShort(getApplicationContext(), "请输入正确的手机号码");
					} else {
						getCode(sjhmEt.getText().toString());
					}
				} else {
					T.showShort(getApplicationContext(), "请输入手机号码");
				}
			}
		});

		zhuceBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String sjhm = sjhmEt.getText().toString();
				String pwd = pwdEt.getText().toString();
				String pwd2 = pwd2Et.getText().toString();
				String rname = rnameEt.getText().toString();
				String code = codeEt.getText().toString();
				// This local tel is the inviter's number from cet_invite_tel and hides the field
				// of the same name.
				String tel = cet_invite_tel.getText().toString();

				// Checks run in this order and stop at the first failure, usually focusing the
				// offending field; for example, a 5-character password stops at the length check
				// even when pwd2 differs. The inviter number is optional and is only validated
				// when non-empty, and the agreement box is checked last.
				if (sjhm.length() == 0) {
					T.showShort(getApplicationContext(), "请输入手机号码");
				} else if (code.length() == 0) {
					codeEt.requestFocus();
					T.showShort(getApplicationContext(), "请输入验证码");
				} else if (pwd.length() == 0) {
					pwdEt.requestFocus();
					T.showShort(getApplicationContext(), "请输入密码");
				} else if (pwd.length() < 6) {
					pwdEt.requestFocus();
					T.showShort(getApplicationContext(), "密码长度太短");
				} else if (pwd2.length() == 0) {
					pwd2Et.requestFocus();
					T.showShort(getApplicationContext(), "请输入确认密码");
				} else if (!pwd.equals(pwd2)) {
					pwdEt.requestFocus();
					T.showShort(getApplicationContext(), "两次密码不一致");
				} else if (rname.length() == 0) {
					rnameEt.requestFocus();
					T.showShort(getApplicationContext(), "请输入您的姓名");
				} else if (rname.length() < 2) {
					rnameEt.requestFocus();
					T.showShort(getApplicationContext(), "姓名长度太短");
				} else if (false == MUtil.isMobileNO(sjhm)) {
					T.showShort(getApplicationContext(), "请输入正确的手机号码");
				} else if(!TextUtils.isEmpty(tel) && false == MUtil.isMobileNO(tel)){
					cet_invite_tel.requestFocus();
					T.showShort(getApplicationContext(), "请输入正确的邀请人手机号");
				} else if (!xieyi_cb.isChecked()){
					T.showLong(getApplicationContext(), "请同意并勾选快行注册协议");
				}else {
					// Both push ids are sent empty and devicetype is fixed at "3".
					register(sjhm, pwd, rname, code, "", "", "3",tel);

				}

			}
		});
	}

	// 获取短信验证码
	void getCode(String tel) {
		// Restarting here replaces any running countdown, so the button shows 60 again before the
		// request is even sent.
		startMins();// 开始计时
		mDialog = DialogUtil.getLoadingDialog(RegisterNextActivity.this);
		mDialog.show();
		String urlString = URLManage.GetMobileCode();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("checkExits", "1");
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (null != mDialog) {
					mDialog.dismiss();
				}
				// A status of 0 means no HTTP response arrived, so the network message is shown;
				// any other status is treated as a server error.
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
				if (null != mDialog) {
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					String msg = json.getString("msg");
					// Both branches show the server's msg, and the countdown keeps running
					// whatever resultcode is.
					if (resultcode == 0) {
						T.showShort(getApplicationContext(), msg);
					} else {
						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}

	/**
	 * 验证码注册
	 * 
	 * @param tel 账号
	 * @param pwd 密码
	 * @param realname 真实姓名
	 * @param checkCode 验证码
	 * @param baidu_channelid 百度推送id
	 * @param baidu_userid 百度推送用户id
	 * @param devicetype 设备类型
	 * @param usertel 邀请人手机号
	 */
	void register(String tel, String pwd, String realname, String checkCode,
			String baidu_channelid, String baidu_userid, String devicetype,String usertel) {
		mDialog = DialogUtil.getLoadingDialog(RegisterNextActivity.this);
		mDialog.show();
		String urlString = URLManage.RegisterInvite();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("pwd", pwd);
		params.put("realname", realname);
		params.put("checkCode", checkCode);
		params.put("sex", sex);
		params.put("baidu_channelid", baidu_channelid);
		params.put("baidu_userid", baidu_userid);
		params.put("devicetype", devicetype);
		params.put("usertel", usertel);
		HttpUtil.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (null != mDialog) {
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
				if (null != mDialog) {
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					String msg = json.getString("msg");
					// Only resultcode 0 closes the screen; otherwise the server's msg is shown and
					// the form stays open for correction.
					if (resultcode == 0) {
				
						T.showShort(getApplicationContext(), msg);
							finish();
					} else {

						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					// A missing resultcode or msg ends here with a log entry and no toast.
					L.e(e.toString());
				}
			}
		});
	}

	// 验证码按钮 时间。
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the seconds left: any positive value keeps the button disabled and
			// shows the count, and 0, the last value the loop sends, re-enables it and restores
			// black text.
			int mins = msg.arg1;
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

	void startMins() {
		// Grey text marks the disabled state; the handler turns it back to black when the count
		// reaches 0.
		getcodeBt.setTextColor(0xff939393);
		mins = 60;
		if (mTimer != null) {
			// Timer.cancel does not stop a task that is already running, which is why the loop
			// below also checks that it is still mTimerTask.
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs once, one second after scheduling, and sends 61 messages from 60 down to 0,
				// one second apart; it ends early when startMins or onDestroy replaces mTimerTask.
				while (mins >= 0 && mTimerTask == this) {
					Message message = Message.obtain(mHandler);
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
		mTimer.schedule(mTimerTask, 1000);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Clearing mTimerTask makes a running loop exit at its next check, and removing pending
		// messages keeps the handler from touching the button after destruction.
		mTimerTask = null;
		mHandler.removeCallbacksAndMessages(null);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	} 
	
}
