/*
 * Shows and edits the account details. On creation it fetches the user's profile with the stored
 * user id and key, and fills the name, nickname, sex, phone and email fields from the reply.
 * Tapping the phone row opens ForgetPwdActivity in phone-change mode; when it returns with result
 * code SUCCESS, the new number is shown, the check-code row appears and isChange makes a check
 * code mandatory. The save button checks the fields and sends them all, with sex coded as 1 or 0.
 * On success it stores the phone and name locally and closes. Both requests and onDestroy share
 * mDialog.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.ClearEditText;
import cn.zenbebex.android.view.CustomSinnper;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改个人信息
 * 这个页面为 账户信息页面，也可以从这里更换手机
 */
public class ChangePersonInfoActivity extends Activity implements
		View.OnClickListener {

	private Button btn_change_person_info;

	/**
	 * Request code for the phone-change screen; onActivityResult matches it together with SUCCESS
	 * as the result code.
	 */
	private static final int CHANGE_PHONE_NUM = 4;
	private static final int SUCCESS = 5;

	private SharePreferenceUtil spUtil;
	private MApplication app;

	/**
	 * iv_new and iv_next follow the stored has-clicked-change-phone flag: iv_new shows until the
	 * phone row has been tapped once, and iv_next shows afterwards.
	 */
	private ImageView iv_new;
	private ImageView iv_next;

	private RelativeLayout rl_phone_num;// 手机号布局

	private TextView tv_phone_num;// 手机号码

	private LinearLayout ll_sex;
	private CustomSinnper tv_sex;
	private LinearLayout ll_check_code;

	/**
	 * Set only in onActivityResult after a phone change; it makes the check code required and
	 * sends it on save.
	 */
	private boolean isChange = false;

	// 编辑框，自定义组件
	private ClearEditText cet_mail;// 邮箱
	private ClearEditText cet_name;// 姓名
	private ClearEditText cet_nickname;// 昵称

	private Dialog mDialog;

	private View view_check_code;
	private EditText et_check_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_person_info);
		initView();
	}

	private void initView() {

		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();

		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.account_detail);

		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});

		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_new = (ImageView) findViewById(R.id.iv_new);

		// Reads the persisted flag, so the icon state carries over to later openings of this
		// screen.
		if (spUtil.getHasClickChangePhone()) {
			iv_new.setVisibility(View.GONE);
			iv_next.setVisibility(View.VISIBLE);
		} else {
			iv_new.setVisibility(View.VISIBLE);
			iv_next.setVisibility(View.GONE);
		}

		// 自定义的编辑框组件，可以编辑，有清除按钮
		cet_name = (ClearEditText) findViewById(R.id.cet_name);

		cet_nickname = (ClearEditText) findViewById(R.id.cet_nickname);

		tv_sex = (CustomSinnper) findViewById(R.id.tv_sex);
		ll_sex = (LinearLayout) findViewById(R.id.ll_sex);

		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		rl_phone_num = (RelativeLayout) findViewById(R.id.rl_phone_num);

		view_check_code = findViewById(R.id.view_check_code);
		ll_check_code = (LinearLayout) findViewById(R.id.ll_check_code);
		et_check_code = (EditText) findViewById(R.id.et_check_code);

		cet_mail = (ClearEditText) findViewById(R.id.cet_mail);// 邮箱
		btn_change_person_info = (Button) findViewById(R.id.btn_change_person_info);
		btn_change_person_info.setOnClickListener(this);

		ll_sex.setOnClickListener(this);
		rl_phone_num.setOnClickListener(this);

		// The fetch starts before the sex adapter is set; its reply arrives later through the
		// callbacks and fills the fields, including tv_sex by text.
		getUserData();
		
		// These two labels are also the only texts changePersonInfo accepts when it codes sex as 1
		// or 0.
		final String[] sexData = { "男", "女" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.choose, sexData);
		tv_sex.setAdapter(adapter);
		tv_sex.setOnItemSeletedListener(new CustomSinnper.OnItemSeletedListener() {

			@Override
			public void onItemSeleted(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private void getUserData() {
		// 显示进度对话框
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();

		String url = URLManage.GetUserInfo();
		RequestParams params = new RequestParams();
		params.put("userid", spUtil.getUserid());
		params.put("verifyCode", spUtil.getkey());
		// Both onFailure and both onSuccess overloads are overridden. The JSONArray and
		// Throwable-only variants just dismiss the dialog, and onFinish dismisses it as well, so
		// the dialog is dismissed on every outcome.
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			// 连接失败
			@Override
			public void onFailure(Throwable arg0) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				T.showLong(getApplicationContext(),
						R.string.http_failure);
			}

			// 结束
			@Override
			public void onFinish() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			// 响应
			@Override
			public void onSuccess(JSONArray arg0) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Status 0 means no HTTP status came back and is shown as a connection failure;
				// other codes are shown as server failures.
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
					// Profile fields are read from data only when resultcode is 0; other codes
					// show the server's msg. Parse errors are only logged and leave the fields as
					// they were.
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						// 设置数据
						setData(json.getJSONObject("data"));
					} else {
						String msg = json.getString("msg");
						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}

		});

	}

	/**
	 * 数据显示
	 */
	void setData(JSONObject obj) {
		// optString gives an empty string for a missing key, so an absent field clears its view
		// instead of throwing.
		cet_mail.setText(obj.optString("Email"));
		cet_name.setText(obj.optString("Compname"));
		cet_nickname.setText(obj.optString("Username"));

		// sex arrives as the text true or false: true shows 男, false shows 女, and any other value
		// leaves tv_sex unchanged.
		if ("true".equals(obj.optString("sex"))) {
			tv_sex.setText("男");
		} else if ("false".equals(obj.optString("sex"))) {
			tv_sex.setText("女");
		}

		tv_phone_num.setText(obj.optString("Telphone"));
		cet_mail.setText(obj.optString("Email"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_phone_num:
			// 更换手机
			spUtil.setHasClickChangePhone(true);
			iv_new.setVisibility(View.GONE);
			iv_next.setVisibility(View.VISIBLE);
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			intent.putExtra("flag", "2");// flag 为 2 表示更换手机
			startActivityForResult(intent, CHANGE_PHONE_NUM);
			break;
		case R.id.btn_change_person_info:
			changePersonInfo();
			break;
		default:
			break;
		}

	}

	// 保存数据
	private void changePersonInfo() {
		String compname = cet_name.getText().toString();
		String nickname = cet_nickname.getText().toString();
		String strsex = tv_sex.getText().toString();
		String phone = tv_phone_num.getText().toString();
		String mail = cet_mail.getText().toString();
		String checkCode = et_check_code.getText().toString();

		// The checks run in order: name, nickname, sex, then the check code (only after a phone
		// change), then email. The first failure shows a toast and nothing is sent.
		if (TextUtils.isEmpty(compname)) {
			T.showShort(getApplicationContext(), "姓名不能为空");
		} else if (TextUtils.isEmpty(nickname)) {
			T.showShort(getApplicationContext(), "昵称不能为空");
		} else {

			// Maps the displayed label to the server code, e.g. 女 becomes "0"; any label other
			// than the two choices stops the save.
			if ("男".equals(strsex)) {
				strsex = "1";
			} else if ("女".equals(strsex)) {
				strsex = "0";
			} else {
				T.showShort(getApplicationContext(), "请选择性别");
				return;
			}

			if (isChange && TextUtils.isEmpty(checkCode)) {
				T.showShort(getApplicationContext(), "验证码不能为空");
			} else if (!TextUtils.isEmpty(mail) && !MUtil.isEmail(mail)) {
				T.showShort(getApplicationContext(), "邮箱格式不正确");
			} else {
				mDialog = DialogUtil.getLoadingDialog(this);
				mDialog.show();

				String url = URLManage.UpdateMyInfo();
				RequestParams params = new RequestParams();
				params.put("userid", spUtil.getUserid());

				params.put("compname", compname);
				params.put("nickname", nickname);
				params.put("strsex", strsex);

				// Without a phone change the check code is sent as an empty string.
				if (isChange) {
					params.put("checkCode", checkCode);
				} else {
					params.put("checkCode", "");
				}
				// phone is whatever tv_phone_num shows: either the fetched number or the one
				// returned from the phone-change screen.
				params.put("phone", phone);
				params.put("email", mail);

				params.put("verifyCode", spUtil.getkey());

				HttpUtil.get(url, params, new JsonHttpResponseHandler() {

					// 连接失败
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable e) {
						super.onFailure(statusCode, headers, responseBody, e);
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

					// 响应
					@Override
					public void onSuccess(JSONObject json) {
						L.i("json", json.toString());
						if (mDialog != null) {
							mDialog.dismiss();
						}
						try {
							int resultcode = json.getInt("resultcode");
							if (resultcode == 0) {
								T.showShort(getApplicationContext(),
										"保存成功");
								// The phone and name are written to preferences only after the
								// server accepts the save, so ChangePayPasswordActivity, which
								// reads getTel, then shows the new number.
								MApplication.getInstance().getmSpUtil()
										.setTel(phone);
								MApplication.getInstance().getmSpUtil()
										.setRealname(compname);
								finish();
							} else {
								String msg = json.getString("msg");
								T.showShort(getApplicationContext(),
										msg);
							}
						} catch (Exception e) {
							L.e(e.toString());
						}
					}

				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 4 returning result code 5 with a non-null intent counts; any other return
		// keeps the old number, and isChange stays as it was.
		if (requestCode == CHANGE_PHONE_NUM && resultCode == SUCCESS) {// 更换手机
			if (data != null) {
					view_check_code.setVisibility(View.VISIBLE);
					ll_check_code.setVisibility(View.VISIBLE);
					isChange = true;

					tv_phone_num.setText(data.getExtras().getString("phone_num"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-showing dialog before the activity goes away; setting mDialog to null
		// makes late callbacks skip their dismiss.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

}
