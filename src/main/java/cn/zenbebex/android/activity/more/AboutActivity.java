/*
 * About screen that shows the installed version name and sends every tap to one click switch. The
 * service agreement button opens WebViewActivity with flag "3"; the other items open the market
 * listing, the website in a browser, the dialer, or an update check. A "New" badge is placed on
 * the update item when stored preferences report an update, and it is hidden when a check finds no
 * update. The flag field lets only one update check run at a time.
 */
package cn.zenbebex.android.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.WebViewActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.CommonItemView;
import cn.zenbebex.android.view.TitleView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends Activity implements View.OnClickListener {

	/**
	 * Set to true when an update check starts and back to false when the listener returns, so
	 * repeated taps don't start overlapping checks.
	 */
	private boolean flag = false;

	private MApplication app;

	private TitleView mTitle;

	private TextView tv_version;

	private CommonItemView civ_rating, civ_web, civ_wx, civ_service, civ_check_update;

	private Button btn_service_agreement;

	private SharePreferenceUtil spUtil;

	BadgeView badgeNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();

		mTitle = (TitleView) this.findViewById(R.id.title);
		mTitle.setTitle(R.string.about);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		tv_version = (TextView) this.findViewById(R.id.tv_version);
		String packageName = app.getPackageName();
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(packageName, 0);
			String version = info.versionName;
			// With versionName "2.1", for example, this shows "V 2.1". If the package lookup
			// fails, the version line is hidden instead.
			tv_version.setText("V " + version);
		} catch (PackageManager.NameNotFoundException e) {
			tv_version.setVisibility(View.GONE);
			e.printStackTrace();
		}

		civ_rating = (CommonItemView) this.findViewById(R.id.civ_rating);
		civ_rating.setOnClickListener(this);
		civ_web = (CommonItemView) this.findViewById(R.id.civ_web);
		civ_web.setOnClickListener(this);
		civ_wx = (CommonItemView) this.findViewById(R.id.civ_wx);
		civ_wx.setOnClickListener(this);
		civ_service = (CommonItemView) this.findViewById(R.id.civ_service);
		civ_service.setOnClickListener(this);
		civ_check_update = (CommonItemView) this.findViewById(R.id.civ_check_update);
		civ_check_update.setOnClickListener(this);

		btn_service_agreement = (Button) this.findViewById(R.id.btn_service_agreement);
		btn_service_agreement.setOnClickListener(this);

		// The badge exists only when this preference is set, which is why the update listener
		// checks badgeNew for null.
		if (spUtil.getUpdate()) {
			badgeNew = new BadgeView(this, civ_check_update);
			badgeNew.setText("New");
			badgeNew.setBadgePosition(6);

			badgeNew.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_service_agreement://服务协议
				Intent intent = new Intent(this, WebViewActivity.class);
				// Flag "3" makes WebViewActivity show the service agreement title without a share
				// button.
				intent.putExtra("flag", "3");
				intent.putExtra("url", "http://m.rental.example/ClientCenterDetail.aspx?Type=29&Art=61");
				startActivity(intent);
				break;
			case R.id.civ_rating://给我们好评
				Intent mIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// On a device with no app store, no activity handles the market: URI. The
				// exception is caught and a toast asks the user to install one.
				try {
					startActivity(mIntent);
				} catch (Exception e) {
					T.showShort(this, "请先安装应用市场");
					e.printStackTrace();
				}
				break;
			case R.id.civ_web://官网
				try {
					Intent web = new Intent("android.intent.action.VIEW", Uri.parse("http://www.rental.example/"));
					startActivity(web);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.civ_wx://微信
				break;
			case R.id.civ_service://客服热线
				try {
					Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000000"));
					startActivity(tel);
				} catch (Exception e) {
					T.showShort(getApplicationContext(), R.string.no_tel_app);
					e.printStackTrace();
				}
				break;
			case R.id.civ_check_update://检测更新
				// While a check is pending, another tap only repeats the "please wait" toast.
				if (!flag) {
					T.showShort(this, "正在检查更新 请稍候");
					flag = true;

					// The listener is registered with UmengUpdateAgent before forceUpdate so the
					// result is delivered to this activity.
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							// The flag is reset before the status switch, so any returned status
							// allows a new check. Statuses other than the two handled ones show no
							// message here.
							flag = false;
							switch (updateStatus) {
								case 1: // has no update
									if (badgeNew != null) {
										badgeNew.hide();
									}
									T.showShort(AboutActivity.this, "当前已是最新版本");
									break;
								case 3: // time out
									T.showShort(AboutActivity.this, R.string.http_failure);
									break;
								default:
									break;
							}
						}
					});
					UmengUpdateAgent.forceUpdate(this);
				} else {
					T.showShort(this, "正在检查更新 请稍候");
				}
				break;
			default:
				break;
		}
	}
}
