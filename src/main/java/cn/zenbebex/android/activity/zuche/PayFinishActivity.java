/*
 * Confirms a paid order by showing the order ID from the launching intent, with both the title
 * back button and the pay button simply finishing the screen. On destruction, when the launcher
 * passed flag false and the application still holds a main activity, that activity is switched to
 * its order fragment.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.view.TitleView;
import cn.zenbebex.android.view.TitleView.OnLeftButtonClickListener;

public class PayFinishActivity extends Activity {
	private static final String TAG = "PayFinishActivity";
	String orderid;
	int paytype;
	TextView orderid_tv;
	Button zhifu_bt;
	private LinearLayout pay_layout;
	/**
	 * Decides in onDestroy whether to switch the main activity to its orders view.
	 */
	private boolean flag=true;
	public static final int TYPE_CASHPAY =0;
	/**
	 * 支付宝支付类型
	 */
	public static final int TYPE_ALIPAY = 1;
	/**
	 * 银联支付类型
	 */
	public static final int TYPE_UNION = 2;
	public static final int TYPE_WXPAY = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_finish);
		// A missing flag extra reads as true, so no switch happens unless the launcher explicitly
		// passes false.
		flag=getIntent().getBooleanExtra("flag", true);
		orderid=getIntent().getStringExtra("orderid");
		paytype=getIntent().getIntExtra("paytype", 0);
		findView();
		orderid_tv.setText("订单号："+orderid);
			pay_layout.setVisibility(View.VISIBLE);
			zhifu_bt.setVisibility(View.VISIBLE);
	}
	void findView(){
		TitleView mTitle=(TitleView) findViewById(R.id.title);
		mTitle.setTitle("订单付款成功");
		mTitle.setLeftButton("", new OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		orderid_tv=(TextView) findViewById(R.id.orderid_tv);
		zhifu_bt=(Button) findViewById(R.id.zhifu_bt);
		pay_layout=(LinearLayout) findViewById(R.id.pay_layout);
		zhifu_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		L.i(TAG,"ondestory payfinishactivity");
		// Runs on every finish path, back button or pay button, since both only call finish.
		if(MApplication.getInstance().mainActivity!=null&&!flag){
			L.i(TAG,"tiaozhuan payfinishactivity");
			MApplication.getInstance().mainActivity.toOrderFragment();
		}
		super.onDestroy();
	}

}
