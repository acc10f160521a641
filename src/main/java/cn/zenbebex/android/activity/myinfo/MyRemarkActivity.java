/*
 * Opens a screen that reuses the invoice layout under the my_remark title, with a left title
 * button that finishes it; it loads no data and sets no other views.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zenbebex.android.R;
import cn.zenbebex.android.view.TitleView;

/**
 * 与我相关备注
 */
public class MyRemarkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invoice);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.my_remark);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});

		
	}

}
