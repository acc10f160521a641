/*
 * Lists three password actions and routes each tap from onClick. Resetting the payment password
 * goes through a confirmation dialog and then an HTTP request. The two change actions open their
 * own screens. The reset request carries the user id and key stored in the application's
 * preference helper. The loading dialog in mDialog is shown before the request and dismissed by
 * whichever callback runs, and again in onDestroy.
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
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.CommonItemView;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 密码管理
 */
public class ManagePasswdActivity extends Activity implements
		View.OnClickListener {
	
	private CommonItemView civ_find_pay_passwd;
	private CommonItemView civ_change_pay_passwd;
	private CommonItemView civ_change_login_passwd;
	
	private Dialog mDialog;
	private MApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_passwd);
		initView();
	}
	
	private void initView(){
		// app must be set here before any tap, because getPaypassword reads the preference helper
		// through it.
		app = MApplication.getInstance();	
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.manage_passwd);
		mTitle.setLeftButton("",new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				ManagePasswdActivity.this.finish();				
			}
		});
		
		civ_find_pay_passwd = (CommonItemView) findViewById(R.id.civ_find_pay_passwd);
		civ_find_pay_passwd.setOnClickListener(this);
		civ_change_pay_passwd = (CommonItemView) findViewById(R.id.civ_change_pay_passwd);
		civ_change_pay_passwd.setOnClickListener(this);
		civ_change_login_passwd = (CommonItemView) findViewById(R.id.civ_change_login_passwd);
		civ_change_login_passwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.civ_find_pay_passwd:
			// Only the OK button starts the reset; cancel does nothing.
			DialogUtil.getTipsDialog(this, "提示",
					"支付密码会以短信的方式发送到您的手机，确认重置支付密码？", new DialogUtil.OnClickButtonListener() {

						@Override
						public void ok(Bundle args) {		
							getPaypassword();
						}

						@Override
						public void cancel() {

						}
					}).show();

			break;
		case R.id.civ_change_pay_passwd:
			Intent intent_change_pay_passwd = new Intent(this, ChangePayPasswordActivity.class);
			this.startActivity(intent_change_pay_passwd);
			break;
		case R.id.civ_change_login_passwd:
			Intent intent = new Intent(this, ChangeLoginPasswordActivity.class);
			this.startActivity(intent);
			break;

		}
	}

	/**
	 * Sends a GET with the stored verify key and user id; the reply only decides which toast is
	 * shown.
	 */
	void getPaypassword() {

		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlString = URLManage.GetPaypassword();
		RequestParams params = new RequestParams();
		params.put("verifycode", app.getmSpUtil().getkey());
		params.put("userId", app.getmSpUtil().getUserid());

		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status code of 0 means no HTTP response was received and is shown as a network
				// failure; any other code is shown as a server failure.
				if (statusCode == 0) {
					T.showShort(ManagePasswdActivity.this, R.string.http_failure);
				} else {
					T.showShort(ManagePasswdActivity.this, R.string.server_failure);
				}
			}

			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {

					// resultcode 0 means success; any other value shows the server's msg text,
					// which optString turns into an empty string when absent.
					int resultcode = json.getInt("resultcode");
					String msg = json.optString("msg");
					if (resultcode == 0) {
						// Masks the stored phone number, keeping the first three characters and
						// everything from index 7, so 12345678901 becomes 123****8901; a number
						// shorter than seven characters throws and only reaches the log.
						String phone = app.getmSpUtil().getTel();
						phone = phone.substring(0, 3) + "****"
								+ phone.substring(7);
						T.showLong(ManagePasswdActivity.this, "支付密码已发送至"
								+ phone);
					} else {
						T.showShort(ManagePasswdActivity.this, msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the screen closes, then clears the field.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	
	}
}
