/*
 * Shows a bill breakdown built entirely from string extras, adding a unit label to each value.
 * Only the usage time is parsed, as a number of minutes split into hours and minutes. A missing or
 * non-numeric time falls back to "0小时0分钟". The other values are shown exactly as received, so a
 * missing extra appears as the text "null" before its unit.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.view.TitleView;

/**
 * 账单明细
 *
 */
public class FeeDetialActivity extends Activity{
	private TextView tv_fee_total,tv_fee_go,tv_fee_use_km,tv_fee_use_time,tv_fee_over_km,tv_fee_over_hour,tv_fee_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_detial);
		findView();
	}
	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.title_fee_detial);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		Intent intent = getIntent();
		final String fee_include = intent.getStringExtra("fee_include");
		String fee_total = intent.getStringExtra("fee_total");
		String fee_go = intent.getStringExtra("fee_go");
		String fee_use_km = intent.getStringExtra("fee_use_km");	
		String fee_use_time = intent.getStringExtra("fee_use_time");
		String fee_over_km  = intent.getStringExtra("fee_over_km");
		String fee_over_hour  = intent.getStringExtra("fee_over_hour");		
		String fee_empty  = intent.getStringExtra("fee_empty");
		String perhour  = intent.getStringExtra("perhour");
		String perkm  = intent.getStringExtra("perkm");
		tv_fee_total=(TextView) findViewById(R.id.tv_fee_total);
		tv_fee_go=(TextView) findViewById(R.id.tv_fee_go);
		tv_fee_use_km=(TextView) findViewById(R.id.tv_fee_use_km);
		tv_fee_use_time=(TextView) findViewById(R.id.tv_fee_use_time);
		tv_fee_over_km=(TextView) findViewById(R.id.tv_fee_over_km);
		tv_fee_over_hour=(TextView) findViewById(R.id.tv_fee_over_hour);
		tv_fee_empty=(TextView) findViewById(R.id.tv_fee_empty);
		tv_fee_total.setText(fee_total+"元");
		// The start fee is followed by the fee_include text in parentheses.
		tv_fee_go.setText(fee_go+"元"+"("+fee_include+")");
		tv_fee_use_km.setText(fee_use_km+"公里");
		
		try {
			// Both parts are truncated to whole numbers: 135 gives 2 hours 15 minutes, and 90.5
			// gives 1 hour 30 minutes because 90.5 % 60 = 30.5 is cut to 30.
			double time=Double.parseDouble(fee_use_time);
			tv_fee_use_time.setText(String.valueOf((int)(time/60))+"小时"+(int)(time%60)+"分钟");
		} catch (Exception e) {
			tv_fee_use_time.setText("0小时0分钟");
		}
		
		tv_fee_over_km.setText(fee_over_km+"元("+perkm+"元/公里)");		
		tv_fee_over_hour.setText(fee_over_hour+"元("+perhour+"元/分钟)");
		tv_fee_empty.setText(fee_empty+"元"+"(根据下车地点范围计算)");
	}

	
}
