/*
 * Shows the points-rules web page whose address arrives in the "url" extra, in a
 * JavaScript-enabled WebView under a title bar with a back button. A loading dialog stays up until
 * the page reports 100 percent progress or an error, while a progress bar tracks loading. tel:
 * links open the phone dialer instead of loading, and the back key steps back through page history
 * before it closes the screen.
 */
package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.zenbebex.android.R;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

/** 积分规则 **/
public class IntegralRulesWebViewActivity extends Activity {
	WebView webview;

	String url = "";
	private Dialog dialog;
	ProgressBar progressBar;
	private TitleView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rules_web_view);
		url = getIntent().getExtras().getString("url");
		initView();
	}

	void initView() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("积分规则");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				L.d(newProgress + "");
				progressBar.setProgress(newProgress);
				if (newProgress == 100 && dialog != null)
					dialog.dismiss();
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// Example: tel:12345 dials 12345; a missing dialer app gives a toast, and true is
				// returned either way so the WebView never tries to load the tel: link itself.
				if (url.startsWith("tel:")) {
					L.d(url);
					String tel = url.substring(4);
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + tel));
						startActivity(intent);
					} catch (Exception e) {
						T.showShort(getApplicationContext(),
								R.string.no_tel_app);
						e.printStackTrace();
					}
					result = true;
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		// Created before loadUrl so the progress and error callbacks have a dialog to dismiss.
		dialog = DialogUtil.getLoadingDialog(this);
		dialog.show();
		webview.loadUrl(url);
		webview.setOnKeyListener(new View.OnKeyListener() {// 对back键的特殊处理
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean result = false;
						// Only a key-down with page history is consumed; otherwise false lets the
						// activity handle back and finish.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
								&& webview.canGoBack()) {
							webview.goBack();
							result = true;
						}
						return result;
					}
				});
	}
}
