/*
 * Shows three balance-account rows, each opening another screen. Each row shows a "new" marker
 * until its first tap, which is recorded in shared preferences so the marker stays hidden on later
 * visits.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.view.CommonItemView;
import cn.zenbebex.android.view.TitleView;

/**
 * 余额账户页面
 */
public class AccountMoneyActivity extends Activity implements View.OnClickListener {

	/**
	 * All three rows use this activity as their click listener, and onClick tells them apart by
	 * view id.
	 */
	private CommonItemView civ_account_water, civ_card_pay, civ_other_pay;
	private MApplication app;
	private SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_money);

		initView();
	}

	private void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.account_money);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		civ_account_water = (CommonItemView) findViewById(R.id.civ_account_water);
		civ_account_water.setOnClickListener(this);
		// The marker is only ever set to VISIBLE here. A row already tapped keeps whatever
		// visibility the layout gives it.
		if (!spUtil.getHasClickAccountWater())
			civ_account_water.setIvNewVisibility(View.VISIBLE);

		civ_card_pay = (CommonItemView) findViewById(R.id.civ_card_pay);
		civ_card_pay.setOnClickListener(this);
		if (!spUtil.getHasClickCardPay())
			civ_card_pay.setIvNewVisibility(View.VISIBLE);

		civ_other_pay = (CommonItemView) findViewById(R.id.civ_other_pay);
		civ_other_pay.setOnClickListener(this);
		if (!spUtil.getHasClickOtherPay())
			civ_other_pay.setIvNewVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.civ_account_water:
			// The flag is saved before navigating, so the marker stays hidden even if the user
			// never comes back to this screen.
			spUtil.setHasClickAccountWater(true);
			civ_account_water.setIvNewVisibility(View.GONE);
			Intent intent = new Intent(this, AccountWaterActivity.class);
			startActivity(intent);
			break;
		case R.id.civ_card_pay:
			spUtil.setHasClickCardPay(true);
			civ_card_pay.setIvNewVisibility(View.GONE);
			intent = new Intent(this, ConversionCouponActivity.class);
			// Only the card-pay row passes the "flag" extra, with value "1", to
			// ConversionCouponActivity.
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		case R.id.civ_other_pay:
			spUtil.setHasClickOtherPay(true);
			civ_other_pay.setIvNewVisibility(View.GONE);
			intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
			break;
		}
	}
}
