/*
 * Member login screen. It checks the phone number and password locally, then posts them along with
 * push channel ids and a device type. On success it stores the returned user fields and verify
 * code in shared preferences and tells the main activity if one is registered. It then returns
 * LOGINSUCCESS_CODE with name, phone and stored address, and finishes. The screen also links to
 * forgot-password and registration and lets the user show or hide the password.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.RegisterActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.ClearEditText;
import cn.zenbebex.android.view.TitleView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginAcActivity extends Activity {
	/**
	 * Result code passed to setResult on a successful login, for callers that started this screen
	 * for a result.
	 */
	public static final int LOGINSUCCESS_CODE = 111;
	private Button registerBt, btnlogin, forgetPwdBt;
	private ClearEditText telEt, pwdEt;
	private CheckBox show_pwd_cb;
	private TitleView mTitle;
	private Dialog mDialog;
	SharePreferenceUtil spUtil;
	private MApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		app=MApplication.getInstance();
		spUtil=app.getmSpUtil();

		mTitle = (TitleView) findViewById(R.id.title);
		btnlogin = (Button) findViewById(R.id.btnlogin);
		forgetPwdBt = (Button) findViewById(R.id.l_forgetpwd_bt);
		registerBt = (Button) findViewById(R.id.l_register_bt);
		telEt = (ClearEditText) findViewById(R.id.l_tel_et);
		pwdEt = (ClearEditText) findViewById(R.id.l_pwd_et);
		show_pwd_cb = (CheckBox) findViewById(R.id.show_pwd_cb);
		// Prefills the phone field with the last number saved in preferences.
		telEt.setText(spUtil.getTel());
		mTitle.setTitle("会员登录");

		btnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel=telEt.getText().toString();
				String pwd=pwdEt.getText().toString();
				// Checks run in order: both fields must be non-empty, then MUtil.isMobileNO must
				// accept the phone. For example, a phone with an empty password gets the first
				// toast and no request is sent.
				if(tel.length()==0||pwd.length()==0){
					T.showShort(LoginAcActivity.this,"请输入手机号和密码");
				}else if(!MUtil.isMobileNO(tel)){
					T.showShort(LoginAcActivity.this,"请输入正确的手机号");
				}else{
					// The push channel and user ids come from preferences; the device type is
					// always "3".
					login(tel,pwd,app.getmSpUtil().getBaiduChannelId(),app.getmSpUtil().getBaiduUserId(),"3");
				}
			}
		});
		
		forgetPwdBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginAcActivity.this, ForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		registerBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginAcActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		show_pwd_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					// Checked shows the password as plain text; unchecked restores the password
					// variation, which masks it.
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
				}else{
					pwdEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	private void login(String tel,String pwd,String baidu_channelid,String baidu_userid,String devicetype){
        // The dialog is created on the first attempt and reused for later ones.
        if(mDialog==null)mDialog=DialogUtil.getLoadingDialog(LoginAcActivity.this);
        mDialog.show();
		String urlString=URLManage.Login();
		RequestParams params=new RequestParams();
		params.put("mobile", tel);
		params.put("pwd",pwd);
		params.put("baidu_channelid",baidu_channelid);
		params.put("baidu_userid",baidu_userid);
		params.put("devicetype",devicetype);
		HttpUtil.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog!=null)mDialog.dismiss();
				// Unlike the invoice list screen, a failure leaves this screen open so the user
				// can try again.
				if(statusCode==0)T.showShort(getApplicationContext(), R.string.http_failure);
				else T.showShort(getApplicationContext(), R.string.server_failure);
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog!=null)mDialog.dismiss();
				try {
					int resultcode = json.getInt("resultcode");
					// msg is read before resultcode is branched on, so a response without msg
					// throws into the catch below even when resultcode is 0.
					String msg = json.getString("msg");
					if (resultcode == 0) {
						// Missing fields default to ""; the one-argument optString used for
						// username also returns "" when the key is missing.
						String realname = json.optString("realname", "");
						String tel = json.optString("tel", "");
						String userid = json.optString("userid", "");
						String username = json.optString("username");
						String verifycode = json.optString("verifycode", "");
						// Saves the session. The stored userid and verifycode (as key) are what
						// InvoiceManageActivity later sends as userId and verifyCode.
						spUtil.setLogin(true);
						spUtil.setFirst(false);
						spUtil.setTel(tel);
						spUtil.setRealname(realname);
						spUtil.setUserid(userid);
						spUtil.setUsername(username);
						spUtil.setKey(verifycode);
						// Notified only when the application holds a main activity reference.
						if(app.mainActivity!=null)app.mainActivity.login();
						Intent intent = new Intent();
						intent.putExtra("rname", realname);
						intent.putExtra("tel", tel);
						// The address comes from preferences, not from the login response.
						intent.putExtra("address",spUtil.getAddress());
						setResult(LOGINSUCCESS_CODE, intent);
						finish();
					}else {
						T.showShort(LoginAcActivity.this,msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}
	@Override
	protected void onResume() {
		// Page statistics calls are paired, with onResume and onPause each reporting to
		// StatService.
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-showing dialog so it does not outlive the window, then drops the
		// reference.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
