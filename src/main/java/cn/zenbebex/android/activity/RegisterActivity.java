package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * First registration step: checks the phone number and requests a code for it. On success it hands
 * the number to RegisterNextActivity.
 */
public class RegisterActivity extends Activity {
	private Button nextBt;
	private MApplication app;
	private ClearEditText sjhmEt;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		app = MApplication.getInstance();
		findView();

	}

	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.zhuce);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		nextBt = (Button) findViewById(R.id.next_bt);
		nextBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tel = sjhmEt.getText().toString();
				if (tel.length() == 0) {
					T.showShort(getApplicationContext(), "请输入手机号");
				} else if (!MUtil.isMobileNO(tel)) {
					T.showShort(getApplicationContext(), "请输入正确的手机号");
				} else {
					getCode(tel);
				}

			}
		});
		// Assigned after the click listener is set; this works because the listener reads sjhmEt
		// only when clicked.
		sjhmEt = (ClearEditText) findViewById(R.id.r_sjhm_et);
	}

	void getCode(final String tel) {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlString = URLManage.GetMobileCode();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("checkExits", "1");
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode,
					Header[] headers, String responseString,
					Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null)
					mDialog.dismiss();
				// Status 0 means no HTTP response arrived, so it is shown as a network failure.
				if (statusCode == 0) {
					T
							.showShort(getApplicationContext(),
									R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null)
					mDialog.dismiss();
				try {
					int resultcode = json.getInt("resultcode");
					// Read before resultcode is checked. A success reply without "msg" throws, is
					// only logged, and the next screen never opens.
					String msg = json.getString("msg");
					if (resultcode == 0) {
						Intent intent=new Intent(RegisterActivity.this,RegisterNextActivity.class);
						intent.putExtra("tel", tel);
						L.d("tel"+tel);
						startActivity(intent);
						// Finishing means Back from the next step does not return to this screen.
						finish();
					}else {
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
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// A response arriving after destroy finds no dialog to dismiss.
		mDialog = null;
	}
}
