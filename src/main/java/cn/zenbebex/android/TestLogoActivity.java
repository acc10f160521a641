/*
 * Starts the Frontia push service when it is not already running, then forwards to LogoActivity,
 * carrying over any "msg" extra, and finishes at once.
 */
package cn.zenbebex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.zenbebex.android.app.MApplication;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaPush;

public class TestLogoActivity extends Activity {
	private MApplication app;
	private FrontiaPush mPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_logo);
		app = MApplication.getInstance();
		Frontia.init(this.getApplicationContext(), "YOUR_PUSH_API_KEY");
		// Push setup errors are only printed, so the hand-off to LogoActivity still happens.
		try {
			mPush = Frontia.getPush();
			boolean isWorking = mPush.isPushWorking();
			if (!isWorking) {
				mPush.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this, LogoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (getIntent().hasExtra("msg"))
			intent.putExtra("msg", getIntent().getStringExtra("msg"));
		startActivity(intent);
		finish();
	}

}
