/*
 * Shows the current share-for-lottery article loaded from the server, and lets the user open it or
 * post it to the WeChat timeline. onCreate registers a local broadcast receiver, creates the
 * WeChat API object, builds the views and starts one GET request. The request's success handler
 * fills the fields title, url, imgurl, id and time, which the click handler and the receiver read
 * later. Sharing downloads a thumbnail on a background thread and sends the request through the
 * API. When the share-success broadcast arrives, the receiver opens PrisentDishActivity with id
 * and time and closes this screen; onDestroy unregisters the receiver.
 */
package cn.zenbebex.android.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.WebViewActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.prisent.PrisentDishActivity;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.util.TimeUtil;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShareRewardActivity extends Activity implements View.OnClickListener {
	Dialog mDialog;
	TitleView mTitle;
	private LinearLayout ll_share_article;
	private ImageView img_rent_car_life;
	private TextView tv_title, tv_create_time, tv_tip;
	private Button btn_share;
	private MApplication app;
	private IWXAPI api;
	/**
	 * These stay null until the request succeeds, so onClick uses TextUtils.isEmpty on title and
	 * imgurl to tell whether the data has arrived.
	 */
	String title = null, url = null, imgurl = null,id = null;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageoptions;
	/**
	 * Thumbnails are scaled to THUMB_SIZE wide and THUMB_SIZE-20 high, which is 150 by 130 pixels.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * getWXAppSupportAPI() must reach this value before a timeline share is attempted; any lower
	 * value shows the not-installed-or-too-old toast instead.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Holds the ActivityTime value from the server; it becomes the first line of the tip text and
	 * is passed on to the prize screen.
	 */
	String time;
	WXShareSuccessReceiver receiver;
	/**
	 * Holds the last error text (network, server, or the server's own msg) so it can be shown when
	 * the user taps before the data has loaded.
	 */
	String msg;
	SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_reward);
		receiver = new WXShareSuccessReceiver();
		// The receiver is registered before the request starts, so a share-success broadcast is
		// caught at any point while the activity is alive; onDestroy unregisters this same
		// instance.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("cn.zenbebex.android.wxshare.success"));
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		imageLoader = app.getImageLoader();
		displayImageoptions = app.getRentCarLifeDisplayImageoptions();
		initView();
		getData();
	}

	private void initView() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.share_reward);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		ll_share_article = (LinearLayout) findViewById(R.id.ll_share_article);
		ll_share_article.setOnClickListener(this);
		img_rent_car_life = (ImageView) findViewById(R.id.img_rent_car_life);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_create_time = (TextView) findViewById(R.id.tv_create_time);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		tv_tip = (TextView)findViewById(R.id.tv_tip);
	}

	void getData() {
		String urlStr = URLManage.GetCarLifeLottery();
		getDataByHttp(urlStr);
	}

	void getDataByHttp(String urlString) {
		// A new loading dialog is created on each call, and both callbacks dismiss it.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		HttpUtil.get(urlString, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status of 0 is treated as a connection error and any other status as a server
				// error; the matching text is also stored in msg.
				if (statusCode == 0) {
					msg = "网络连接错误";
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					msg = "服务器忙，请稍候重试";
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					// On this endpoint a resultcode of 0 means success.
					if (resultcode == 0) {
						JSONObject data = json.optJSONObject("data");
						imgurl = data.optString("ImgUrl");
						// The first two characters of ImgUrl are dropped before it is appended to
						// the fixed host, so "~/a.jpg" becomes "/a.jpg"; shorter values fall back
						// to the default drawable.
						if (imgurl.length() >= 2) {
							imageLoader.displayImage("http://admin.rentcar.example" + imgurl.substring(2, imgurl.length()), img_rent_car_life, displayImageoptions);
						} else {
							img_rent_car_life.setImageResource(R.drawable.default_rent_car_life);
						}
						id = data.optString("ID");
						title = data.optString("Title");
						url = data.optString("ContentUrl");
						tv_title.setText(title);
						tv_create_time.setText(TimeUtil.getStringToCal(data.optString("CreateTime")));
						time = data.optString("ActivityTime");
						tv_tip.setText(time+"\n2.活动对象仅限于畅行车注册会员，分享畅行车文章即可参加抽奖。"+"\n3.每位会员每天只可抽奖一次。"+"\n4.本活动最终解释权归畅行车所有。");
					} else {
						// With a non-zero resultcode the data fields stay null, so later taps on
						// either control show this server message.
						msg = json.optString("msg");
						T.showShort(getApplicationContext(), json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_share_article:
			// A non-empty title means the data has loaded; the image extra is built the same way
			// as in onSuccess and is an empty string when ImgUrl is too short.
			if (!TextUtils.isEmpty(title)) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("flag", "1");
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				intent.putExtra("image", imgurl.length() >= 2 ? "http://admin.rentcar.example" + imgurl.substring(2, imgurl.length()) : "");
				startActivity(intent);
			} else {
				T.showShort(getApplicationContext(), msg);
			}
			break;
		case R.id.btn_share:
			if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
				if (!TextUtils.isEmpty(imgurl)) {
					T.showShort(getApplicationContext(), "请稍候……");
					// Downloading the image is network I/O, so it runs off the main thread, and
					// api.sendReq is called from this worker thread as well.
					new Thread(new Runnable() {
						public void run() {
							try {
								WXWebpageObject webpage = new WXWebpageObject();
								webpage.webpageUrl = url;
								// This local msg shadows the error-text field of the same name.
								WXMediaMessage msg = new WXMediaMessage(webpage);
								msg.title = title;
								msg.description = title;
								InputStream is = new URL("http://admin.rentcar.example" + imgurl.substring(2,
										imgurl.length())).openStream();
								Bitmap bmp;
								try {
									bmp = BitmapFactory.decodeStream(is);
								} finally {
									is.close();
								}
								// The full-size bitmap is recycled right after scaling because
								// only the 150 by 130 copy is sent as thumbData.
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE-20, true);
								bmp.recycle();
								msg.thumbData = MUtil.BmpToByteArray(thumbBmp, true);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// The transaction string is "webpage" followed by the current time
								// in milliseconds.
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								// The timeline scene posts the page to the user's feed rather than
								// to a chat.
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					T.showShort(getApplicationContext(), msg);
				}
			} else {
				T.showShort(getApplicationContext(), "您尚未安装微信或版本太低");
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog that is still showing is dismissed so it is not left attached to a destroyed
		// window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	private String buildTransaction(final String type) {
		// A null type gives the bare millisecond timestamp; otherwise the type is prefixed, e.g.
		// "webpage" plus the timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Opens the prize screen with the article id and ActivityTime, then finishes so Back does not
	 * return to this page.
	 */
	class WXShareSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent it = new Intent(ShareRewardActivity.this, PrisentDishActivity.class);
			it.putExtra("id", id);
			it.putExtra("time", time);
			startActivity(it);
			finish();
		}
	}

}
