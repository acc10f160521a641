/*
 * Signs the user in with a phone number and password, and fills in the number saved in
 * preferences. onActivityCreated binds the views and listeners. The login button validates the
 * input and calls login, which posts the credentials together with the stored push ids and a fixed
 * device type. A successful reply is written to SharePreferenceUtil and passed on through
 * app.mainActivity. Other buttons open the forget-password and register screens, and the checkbox
 * switches the password between shown and hidden.
 */
package cn.zenbebex.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.RegisterActivity;
import cn.zenbebex.android.activity.myinfo.ForgetPwdActivity;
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

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

	private View mParent;
	private FragmentActivity mActivity;

	private Button btnlogin;
	private ClearEditText telEt;
	private ClearEditText pwdEt;
	private Button forgetPwdBt;
	private CheckBox show_pwd_cb;
	private Button registerBt;// 注册按钮

	SharePreferenceUtil spUtil;
	private MApplication app;

	private Dialog mDialog;
	private TitleView mTitle;

	/**
	 * Stores index in the arguments so getShownIndex can read it back.
	 */
	public static LoginFragment newInstance(int index) {
		LoginFragment f = new LoginFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	/**
	 * Needs the fragment to have arguments, as newInstance provides; without them getArguments
	 * returns null and this call throws.
	 */
	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = MApplication.getInstance();
		mParent = getView();
		mActivity = getActivity();

		spUtil = app.getmSpUtil();

		mTitle = (TitleView) mParent.findViewById(R.id.title);
		btnlogin = (Button) mParent.findViewById(R.id.btnlogin);// 登录按钮
		forgetPwdBt = (Button) mParent.findViewById(R.id.l_forgetpwd_bt);// 忘记密码按钮
		registerBt = (Button) mParent.findViewById(R.id.l_register_bt);// 注册按钮

		telEt = (ClearEditText) mParent.findViewById(R.id.l_tel_et);// 电话号码
		pwdEt = (ClearEditText) mParent.findViewById(R.id.l_pwd_et);// 密码
		show_pwd_cb = (CheckBox) mParent.findViewById(R.id.show_pwd_cb);// 显示密码

		telEt.setText(spUtil.getTel());// 显示电话号码

		mTitle.setTitle("会员登录");
		
		btnlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tel = telEt.getText().toString();
				String pwd = pwdEt.getText().toString();
				// Checks run in order and stop at the first failure: empty number, number rejected
				// by MUtil.isMobileNO, then empty password. A request is sent only when all three
				// pass.
				if (TextUtils.isEmpty(tel)) {
					T.showShort(mActivity, "请输入手机号");
					return;
				}

				if (!MUtil.isMobileNO(tel)) {
					T.showShort(mActivity, "请输入正确的手机号");
					return;
				}

				if (TextUtils.isEmpty(pwd)) {
					T.showShort(mActivity, "请输入密码");
					return;
				}

				// 登陆请求
				login(
						tel,
						pwd,
						app.getmSpUtil().getBaiduChannelId(),
						app.getmSpUtil().getBaiduUserId(), "3");
			}
		});

		// 点击忘记密码
		forgetPwdBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, ForgetPwdActivity.class));
			}
		});

		// 点击注册
		registerBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, RegisterActivity.class);
				startActivity(intent);
			}
		});

		show_pwd_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {// 显示
							// The text class alone shows the characters; adding the password
							// variation masks them again.
							pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
						} else {// 隐藏
							pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
	}

	/***********************************************************************
	 * 登陆
	 ***********************************************************************/
	private void login(String tel, String pwd, String baidu_channelid,
			String baidu_userid, String devicetype) {
		// The loading dialog is created once and reused; both callbacks below dismiss it.
		if (mDialog == null) {
			mDialog = DialogUtil.getLoadingDialog(mActivity);
		}
		mDialog.show();

		// The push channel and user ids come from preferences, and the caller passes "3" as
		// devicetype.
		String urlString = URLManage.Login();

		RequestParams params = new RequestParams();
		params.put("mobile", tel);
		params.put("pwd", pwd);
		params.put("baidu_channelid", baidu_channelid);
		params.put("baidu_userid", baidu_userid);
		params.put("devicetype", devicetype);

		HttpUtil.post(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if(mDialog!=null){
		    		mDialog.dismiss();
		    	} 
				// Status 0 shows the network-failure text; any other status shows the
				// server-failure text.
				if(statusCode==0){
					T.showShort(mActivity, R.string.http_failure);
				}else{
					T.showShort(mActivity, R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				// 响应中含有verifycode，不记录完整内容
				L.i("json", "resultcode " + json.optInt("resultcode"));
				
				if(mDialog!=null){
		    		mDialog.dismiss();
		    	} 
				try {
					int resultcode = json.getInt("resultcode");
					// getString throws when msg is missing. That skips the whole block, so even a
					// resultcode of 0 is then not stored; the exception is only logged.
					String msg = json.getString("msg");

					// 成功操作
					if (resultcode == 0) {
						// 获取json数据
						String realname = json.optString("realname", "");
						String tel = json.optString("tel", "");
						String userid = json.optString("userid", "");
						String username = json.optString("username");
						String verifycode = json.optString("verifycode", "");

						// On success the password field is cleared and the id, names, phone and
						// returned verify code are saved. The evaluation list later sends that
						// code as its verifyCode parameter.
						pwdEt.setText("");
						// 存入登陆状态到sp
						spUtil.setLogin(true);
						spUtil.setFirst(false);
						spUtil.setTel(tel);
						spUtil.setRealname(realname);
						spUtil.setUserid(userid);
						spUtil.setUsername(username);
						spUtil.setKey(verifycode);

						// When mainActivity is null, saving the login state to preferences is the
						// only effect.
						if (app.mainActivity != null) {
							app.mainActivity.login();
						}
					} else {
						T.showShort(mActivity, msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}

}
