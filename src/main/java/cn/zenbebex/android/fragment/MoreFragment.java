/*
 * Builds a menu screen of tappable rows and a title-bar settings button, and each one opens
 * another activity. The layout is inflated in onCreateView. Only in onActivityCreated, once the
 * view and activity exist, are they cached with the application's preference helper, every row
 * wired up through initView and the version row filled. All row taps land in the single onClick,
 * which switches on the view id. Several rows and the settings button show a "new" marker until a
 * preference flag, read and written through the helper, records the first tap.
 */
package cn.zenbebex.android.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.IntegralRulesWebViewActivity;
import cn.zenbebex.android.activity.more.AboutActivity;
import cn.zenbebex.android.activity.more.HelpCenterActivity;
import cn.zenbebex.android.activity.more.InviteFriendsActivity;
import cn.zenbebex.android.activity.more.ServiceFeatureFragmentActivity;
import cn.zenbebex.android.activity.more.SettingActivity;
import cn.zenbebex.android.activity.more.ShareRewardActivity;
import cn.zenbebex.android.activity.more.UserFeedbackActivity;
import cn.zenbebex.android.activity.myinfo.FeeRelusActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.view.MyInfoItemWithValueView;
import cn.zenbebex.android.view.TitleView;

public class MoreFragment extends Fragment implements View.OnClickListener {
	// 接收传入参数
	public static MoreFragment newInstance(int index) {
		MoreFragment f = new MoreFragment();

		// The index goes in the argument bundle, not a field, so the framework can restore it when
		// it recreates the fragment.
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		// Falls back to 0 when the key is absent; it requires the fragment to have been built
		// through newInstance, since getArguments() returns null otherwise.
		return getArguments().getInt("index", 0);
	}

	private TitleView mTitle;
	/**
	 * Row views are looked up once in initView and reused by onClick when a marker changes.
	 */
	private MyInfoItemWithValueView miv_invite;
	private MyInfoItemWithValueView miv_deduction_relus;
	private MyInfoItemWithValueView miv_integral_relus;
	private MyInfoItemWithValueView miv_service_feature;
	private MyInfoItemWithValueView miv_help_center;
	private MyInfoItemWithValueView miv_feed_back;
	private MyInfoItemWithValueView miv_share;
	private MyInfoItemWithValueView miv_version;
	/**
	 * app, mActivity, mParent and spUtil stay null until onActivityCreated runs, so initView and
	 * onClick depend on that callback having happened first.
	 */
	private MApplication app;
	private FragmentActivity mActivity;
	private View mParent;
	private SharePreferenceUtil spUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() only returns the view from onCreateView at this point, which is why all
		// lookups are deferred to this callback.
		mParent = getView();
		mActivity = getActivity();
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();

		// Must run before the version lookup below, because it assigns miv_version.
		initView();

		/** 获取版本号 */
		String packageName = app.getPackageName();
		
		try {
			// Flag 0 asks for basic package info, and versionName is the readable version string
			// shown as the row's value.
			PackageInfo versionInfo = app.getPackageManager().getPackageInfo(packageName, 0);
			miv_version.setValue(versionInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package can't be resolved, the value text is hidden rather than left blank.
			miv_version.setValueVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	private void initView() {
		mTitle = (TitleView) mParent.findViewById(R.id.title);
		mTitle.setTitle(R.string.more);
		// The settings badge shows only while the has-clicked-setting flag is still false.
		if (!app.getmSpUtil().getHasClickSetting()) {
			mTitle.setIvNewVisibility(View.VISIBLE);
		}
		mTitle.setRightButton("设置",
				new TitleView.OnRightButtonClickListener() {
					@Override
					public void onClick(View button) {
						// The first tap sets the flag and hides the badge, so later taps and later
						// builds of this view skip straight to the settings activity.
						if (!app.getmSpUtil().getHasClickSetting()) {
							app.getmSpUtil().setHasClickSetting(true);
							mTitle.setIvNewVisibility(View.GONE);
						}
						startActivity(new Intent(mActivity,
								SettingActivity.class));
					}
				});

		/** 邀请好友 */
		miv_invite = (MyInfoItemWithValueView) mParent
				.findViewById(R.id.miv_invite);
		// Every row uses the fragment itself as listener, so taps are dispatched by id in onClick.
		miv_invite.setOnClickListener(this);
		if (!app.getmSpUtil().getHasClickInvite()) {
			miv_invite.setIvNewVisibility(View.VISIBLE);
		}
		miv_deduction_relus = (MyInfoItemWithValueView) mParent
				.findViewById(R.id.miv_deduction_relus);
		miv_deduction_relus.setOnClickListener(this);
		miv_share = (MyInfoItemWithValueView) mParent
				.findViewById(R.id.miv_share);
		miv_share.setOnClickListener(this);
		miv_help_center = (MyInfoItemWithValueView) mParent
				.findViewById(R.id.miv_help_center);
		miv_help_center.setOnClickListener(this);
		if (!app.getmSpUtil().getHasClickHelpCenter()) {
			miv_help_center.setIvNewVisibility(View.VISIBLE);
		}
		miv_integral_relus = (MyInfoItemWithValueView) mParent
				.findViewById(R.id.miv_integral_relus);
		miv_integral_relus.setOnClickListener(this);
		miv_service_feature = (MyInfoItemWithValueView) mParent
				.findViewById(R.id.miv_service_feature);
		miv_service_feature.setOnClickListener(this);
		miv_version = (MyInfoItemWithValueView) mParent
				.findViewById(R.id.miv_version);
		miv_version.setOnClickListener(this);
		if (!app.getmSpUtil().getHasClickAbout()) {
			miv_version.setIvNewVisibility(View.VISIBLE);
		}
		miv_feed_back = (MyInfoItemWithValueView) mParent
				.findViewById(R.id.miv_feed_back);
		miv_feed_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids not listed here fall through with no action.
		switch (v.getId()) {
		case R.id.miv_share:
			intent = new Intent(mActivity, ShareRewardActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_invite:
			// Records the first visit, so the badge check in initView no longer shows the invite
			// marker the next time the view is built.
			if (!app.getmSpUtil().getHasClickInvite()) {
				app.getmSpUtil().setHasClickInvite(true);
				miv_invite.setIvNextVisibility(View.VISIBLE);
			}
			intent = new Intent(mActivity, InviteFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_deduction_relus:
			intent = new Intent(mActivity, FeeRelusActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_integral_relus:
			// The rules page is a fixed web address handed to the web-view activity under the
			// "url" extra.
			String url = "http://m.carrental.example/ClientLevel.aspx";
			intent = new Intent(mActivity, IntegralRulesWebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		case R.id.miv_service_feature:
			intent = new Intent(mActivity, ServiceFeatureFragmentActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_help_center:
			if (!app.getmSpUtil().getHasClickHelpCenter()) {
				app.getmSpUtil().setHasClickHelpCenter(true);
				miv_help_center.setIvNextVisibility(View.VISIBLE);
			}
			intent = new Intent(mActivity, HelpCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.miv_feed_back:
			// Feedback needs a logged-in user, and logged-out users are sent to the login activity
			// instead.
			if (spUtil.getLogin()) {
				intent = new Intent(mActivity, UserFeedbackActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(mActivity, LoginAcActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.miv_version:
			// Same first-visit flag pattern as the invite and help rows, here guarding the marker
			// that initView shows on the version row.
			if (!app.getmSpUtil().getHasClickAbout()) {
				app.getmSpUtil().setHasClickAbout(true);
				miv_version.setIvNextVisibility(View.VISIBLE);
			}
			intent = new Intent(mActivity, AboutActivity.class);
			startActivity(intent);
			break;
		}
	}

	String tel = "01000000000";

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
