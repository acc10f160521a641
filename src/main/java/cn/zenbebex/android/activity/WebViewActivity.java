/*
 * Loads the page given by the "url" extra into a WebView, sets the header title from the "flag"
 * extra, and shows a loading dialog until the page reaches 100% progress or reports an error. Link
 * clicks go through shouldOverrideUrlLoading: "tel:" links open the dialer, one fixed recharge URL
 * opens a recharge choice or the login screen, and other links are left to the WebView. The back
 * key steps back through page history before it lets the activity close. When flag is "1", a share
 * button opens a Frontia share panel built from the title, url and image extras. The dialog field
 * is shared by the page callbacks and onDestroy, which sets it to null.
 */
package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.ConversionCouponActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.activity.myinfo.RechargeActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;

public class WebViewActivity extends Activity {

	WebView webview;
	String url = "";
	String flag = "";
	String image = "";
	String title = "";
	ProgressBar progressBar;
	private Dialog dialog;

	private TextView title_text;

	private ImageButton ib_back, ib_share;

	private FrontiaSocialShare mSocialShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web_view);

		// The four extras are read once here and are used later by the title choice, loadUrl and
		// showShare.
		flag = this.getIntent().getExtras().getString("flag");
		url = this.getIntent().getExtras().getString("url");
		title = this.getIntent().getExtras().getString("title");
		image = this.getIntent().getExtras().getString("image");

		this.initView();
	}

	void initView() {
		ib_back = (ImageButton) this.findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_text = (TextView) this.findViewById(R.id.title_text);
		ib_share = (ImageButton) findViewById(R.id.ib_share);
		// An empty or missing flag shows a failure toast, but the url is still loaded below. Flag
		// values other than "0", "1" and "3" leave the layout's title and keep the share button
		// hidden.
		if (TextUtils.isEmpty(flag)) {
			T.showShort(getApplicationContext(), R.string.http_failure);
		} else if (flag.equals("0")) {
			title_text.setText(R.string.discount_article);

		} else if (flag.equals("1")) {
			title_text.setText(R.string.zcsh);
			ib_share.setVisibility(View.VISIBLE);
			ib_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showShare();
				}
			});
		} else if ("3".equals(flag)) {
			title_text.setText(R.string.service_agreement);
		}

		webview = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The dialog can already be null here because onDestroy clears it, so it is
				// checked before dismiss().
				if (newProgress == 100 && dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView that the link was handled here, so tel: and
				// recharge links are never loaded as pages. This local flag hides the activity's
				// flag field.
				boolean flag = true;
				L.d(url);
				if (url.startsWith("tel:")) {
					// This strips the scheme and then adds it back, so "tel:123" becomes "123" and
					// the dialer gets "tel:123" again.
					String tel = url.substring(4);
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
						startActivity(intent);
					} catch (Exception e) {
						T.showShort(getApplicationContext(), R.string.no_tel_app);
						e.printStackTrace();
					}
				} else if ("http://m.rental.example/recharge".equals(url)) {
					if (MApplication.getInstance().getmSpUtil().getLogin()) {
						// When the user is logged in, ok opens RechargeActivity and cancel opens
						// ConversionCouponActivity with flag "1".
						DialogUtil.getChooseRechargeDialog(WebViewActivity.this, new DialogUtil.OnClickButtonListener() {

							@Override
							public void ok(Bundle bundle) {
								Intent intent = new Intent(WebViewActivity.this, RechargeActivity.class);
								startActivity(intent);
							}

							@Override
							public void cancel() {
								Intent intent = new Intent(WebViewActivity.this, ConversionCouponActivity.class);
								intent.putExtra("flag", "1");
								startActivity(intent);
							}
						}).show();
					} else {
						Intent intent = new Intent(WebViewActivity.this, LoginAcActivity.class);
						startActivity(intent);
					}
				} else {
					// WebViewClient's default returns false, so the WebView loads any other link
					// itself.
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		});

		// The dialog is created and shown before loadUrl so that the progress and error callbacks
		// have a dialog to dismiss.
		dialog = DialogUtil.getLoadingDialog(this);
		dialog.show();
		webview.loadUrl(url);
		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back is consumed only on key-down and only when history exists. Otherwise false
				// is returned and the activity's normal back handling closes it.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webview.canGoBack()) {
					webview.goBack();
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * Only a successful share gives feedback, as a toast. Failure and cancel are ignored.
	 */
	private class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			L.d("Test", "share success");
			Toast.makeText(WebViewActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(int errCode, String errMsg) {

		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * One content object is reused across share taps, and showShare overwrites its fields each
	 * time.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	private void showShare() {

		try {
			mSocialShare = Frontia.getSocialShare();
			mSocialShare.setContext(this);
			mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_ID");
			mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
			mSocialShare.setClientName(FrontiaAuthorization.MediaType.QZONE.toString(), "示例应用");
			mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
			mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "示例应用");
			mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
			mSocialShare.setClientId(FrontiaAuthorization.MediaType.RENREN.toString(), "YOUR_RENREN_APP_ID");
			mSocialShare.setClientName(FrontiaAuthorization.MediaType.RENREN.toString(), "示例应用");

			mImageContent.setTitle(title);
			mImageContent.setContent("示例应用");
			mImageContent.setLinkUrl(url);
			mImageContent.setImageUri(Uri.parse(image));
			mImageContent.setWXMediaObjectType(5);
			mImageContent.setQQRequestType(1);

			// The panel is anchored to the window's decor view. Any exception during setup is
			// printed and swallowed, so a failed share shows nothing to the user.
			mSocialShare.show(getWindow().getDecorView(), mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed so its window does not outlive the activity, then cleared so that WebView
		// callbacks arriving late skip dismiss().
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
		super.onDestroy();
	}
}
