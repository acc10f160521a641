/*
 * Lets the user switch two stored preferences, automatic choice of car type and automatic choice
 * of coupon, each bound to its own toggle row. Each toggle starts from the value read through
 * spUtil and writes every change straight back. Because of this the screen needs no save step, and
 * the next opening shows the stored state.
 */
package cn.zenbebex.android.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.view.CommonToggleItemView;
import cn.zenbebex.android.view.TitleView;

public class SettingActivity extends Activity {

	private MApplication app;
	private SharePreferenceUtil spUtil;
	private TitleView mTitle;
	private CommonToggleItemView ctiv_auto_choice_car_type;
	private CommonToggleItemView ctiv_auto_choice_coupon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		app = MApplication.getInstance();
		// The shared preference helper comes from the application instance; it is read once per
		// toggle here and written on each change.
		spUtil = app.getmSpUtil();
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.setting);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
		ctiv_auto_choice_car_type = (CommonToggleItemView) findViewById(R.id.ctiv_auto_choice_car_type);
		// The initial state is set before the listener is attached below.
		ctiv_auto_choice_car_type.setDefaultToggle(spUtil.getAutoChoiceCarType());
		// Persists each change the moment it happens; there is no cancel path that restores the
		// old value.
		ctiv_auto_choice_car_type.setOnToggleChanged(new CommonToggleItemView.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				spUtil.setAutoChoiceCarType(on);
			}
		});
		
		ctiv_auto_choice_coupon = (CommonToggleItemView) findViewById(R.id.ctiv_auto_choice_coupon);
		ctiv_auto_choice_coupon.setDefaultToggle(spUtil.getAutoChoiceCoupon());
		ctiv_auto_choice_coupon.setOnToggleChanged(new CommonToggleItemView.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				spUtil.setAutoChoiceCoupon(on);
				
			}
		});
	}

}
