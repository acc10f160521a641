/*
 * Loads invitation text from the server, shows its HTML introduction, and keeps its content text
 * in body for sharing. Both buttons send body, one as a prefilled SMS and one as a WeChat text
 * message to a chat session. The WeChat API handle is created and registered in onCreate, before
 * any click can use it. While body is empty, either button starts the request again instead of
 * sharing. Each request shows a loading dialog that the callbacks and onDestroy dismiss.
 */
package cn.zenbebex.android.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

public class InviteFriendsActivity extends Activity implements View.OnClickListener {

	/**
	 * Minimum value that getWXAppSupportAPI must report before the WeChat share is attempted.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	TitleView mTitle;

	SharePreferenceUtil spUtil;

	private IWXAPI api;
	private MApplication app;
	private Dialog mDialog;
	private Button btn_sms;
	private Button btn_weixin;

	private TextView tv_tip;
	/**
	 * Stays null until a successful reply; both click branches test it to decide between sharing
	 * and reloading.
	 */
	private String body;// 其中短信和微信内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		initView();
		getData();
	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.invite_friends);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		btn_sms = (Button) findViewById(R.id.btn_sms);
		btn_sms.setOnClickListener(this);

		btn_weixin = (Button) findViewById(R.id.btn_weixin);
		btn_weixin.setOnClickListener(this);

		tv_tip = (TextView) findViewById(R.id.tv_tip);

	}

	void getData() {
		String urlStr = URLManage.InviteIntroduction();
		getDataByHttp(urlStr);
	}

	/**
	 * Assigns a new loading dialog to mDialog for each call, then fills tv_tip and body from
	 * data.introduction and data.content on a zero resultcode.
	 */
	void getDataByHttp(String urlString) {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		HttpUtil.get(urlString, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());

				if (mDialog != null)
					mDialog.dismiss();

				// A missing resultcode makes getInt throw, and a missing data object ends in the
				// catch as well; both leave body unset, so the next button press reloads.
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {

						tv_tip.setText(Html.fromHtml(json.optJSONObject("data")
								.optString("introduction")));

						body = json.optJSONObject("data").optString("content");
					} else {
						T.showShort(getApplicationContext(),
								json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable error) {
				super.onFailure(statusCode, headers, responseString, error);
				if (mDialog != null)
					mDialog.dismiss();

				// Status code zero selects the http_failure message; any other code selects
				// server_failure.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_sms:
			// The smsto: URI carries no recipient, so the messaging app opens with only the
			// sms_body extra filled in and the user picks the contact.
			if (!TextUtils.isEmpty(body)) {
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
						smsToUri);
				intent.putExtra("sms_body", body);
				startActivity(intent);
			} else {
				getData();
			}
			break;
		case R.id.btn_weixin:
			if (!TextUtils.isEmpty(body)) {
				// A missing WeChat install and a reported API level below the constant both fail
				// this test and lead to the toast.
				boolean registerApp = api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
				if (registerApp) {
					// 初始化一个WXTextObject对象
					WXTextObject textObj = new WXTextObject();
					textObj.text = body;
					// 用WXTextObject对象初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = body;
					// 构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
					req.message = msg;
					// 调用api接口发送数据到微信
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				} else {
					T.showShort(getApplicationContext(), "您尚未安装微信或版本太低");
				}
			}else{
				getData();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	/**
	 * Joins the type with the current milliseconds to make the transaction id, for example type
	 * "text" at time 12345 gives "text12345", and a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
