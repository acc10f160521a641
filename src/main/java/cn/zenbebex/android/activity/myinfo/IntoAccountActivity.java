/*
 * Shows a form for moving the account balance into a fixed-term deposit. Each time the screen
 * resumes, it fetches the amount rules, term options and balance from the server and keeps the
 * parsed bean in result. The two picker rows build wheel dialogs from that bean and record the
 * chosen rule Id in rulesId and the term value in timesId. The submit button checks both choices,
 * sends them with the cached user id and verify code, and closes the screen on resultcode 0. Both
 * requests share the single mDialog loading dialog, which onDestroy dismisses.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.IntoAccountBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.DialogUtil.OnClickButtonListener;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;
import cn.zenbebex.android.view.TitleView.OnLeftButtonClickListener;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 转入界面
 * 
 */
public class IntoAccountActivity extends Activity implements OnClickListener {

	/**
	 * 申明控件
	 */
	private LinearLayout ll_select_into_money,ll_select_into_time;
	/**
	 * 转入时间
	 */
	private TextView tv_into_time;
	/**
	 * 转入金额
	 */
	private TextView tv_into_money;
	/**
	 * 账户余额
	 */
	private TextView tv_account;
	/**
	 * 转入按钮
	 */
	private Button btn_into_account;
	
	private Button btn_recharge;

	private MApplication app;

	private SharePreferenceUtil spUtil;

	private Dialog mDialog;

	private String userId;

	private String verifyCode;

	private IntoAccountBean result;
	
	/**
	 * -1 means no amount rule has been picked yet; submit refuses to send while it is still -1.
	 */
	private int rulesId = -1;
	/**
	 * Empty means no term has been chosen; submit checks it with TextUtils.isEmpty after the rule
	 * check.
	 */
	private String timesId = "";
	private TextView tv_tips;
	/**
	 * Expanded tip text, shown after the first tap on tv_tips and swapped back to the short text
	 * on the next tap.
	 */
	private String tipString = "<font color=\"#FFBF00\">活动简介：</font><font color=\"#000000\">存车费每月可免费返赠代金券。<br/>如您在示例平台账户中的资金长时间不用，即可申请返赠代金劵，只需将账户资金转入定期账户中（金额和时间由您根据自己的情况确定），即可得到相应的代金券。代金劵不能与优惠劵同时使用，每次限用一张。请关注您的代金券账户，在代金券的有效期内使用。了解更多详情请咨询客服：010-55550100。</font><font color=\"#FFBF00\">收起</font>";
	/**
	 * Collapsed tip text, shown when the screen opens.
	 */
	private String tipStringShort = "<font color=\"#FFBF00\">活动简介：</font><font color=\"#000000\">存车费每月可免费返赠代金券。</font><font color=\"#FFBF00\">查看详情</font>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_into_account);

		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		// userId and verifyCode are read once here, and every request from this screen sends these
		// cached values, so a login change made after creation is only seen once the activity is
		// recreated.
		userId = spUtil.getUserid();
		verifyCode = spUtil.getkey();
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		// The tag holds a Boolean where true means the short text is showing; the click listener
		// casts it, so it must be set before the first tap.
		tv_tips.setTag(true);
		tv_tips.setText(Html.fromHtml(tipStringShort));
		tv_tips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if((Boolean) tv_tips.getTag()){
					tv_tips.setText(Html.fromHtml(tipString));
					tv_tips.setTag(false);
				}else{
					tv_tips.setText(Html.fromHtml(tipStringShort));
					tv_tips.setTag(true);
				}
			}
		});
		/*
		 * 初始化标题
		 */
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("转入");
		mTitle.setLeftButton("", new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		tv_into_time = (TextView) findViewById(R.id.tv_into_time);
		tv_into_money = (TextView) findViewById(R.id.tv_into_money);
		
		ll_select_into_money = (LinearLayout) findViewById(R.id.ll_select_into_money);
		ll_select_into_time = (LinearLayout) findViewById(R.id.ll_select_into_time);
		ll_select_into_money.setOnClickListener(this);
		ll_select_into_time.setOnClickListener(this);
		
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		btn_recharge.setOnClickListener(this);
		
		btn_into_account = (Button) findViewById(R.id.btn_into_account);
		btn_into_account.setOnClickListener(this);
		
		tv_account = (TextView) findViewById(R.id.tv_account);
	}

	@Override
	protected void onResume() {
		// onResume runs on first display and again whenever the recharge screens close, so the
		// balance and rules are reloaded every time the screen comes back.
		super.onResume();
		/*
		 * 填充数据
		 */
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("verifycode", verifyCode);
		getData(params);
	}

	/**
	 * 获取转入规则和余额
	 */
	private void getData(RequestParams params) {
		// The same field holds this dialog and the submit dialog; both callbacks below dismiss it
		// whether the request succeeds or fails.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();

		String url = URLManage.GetFundingRulesAndUMoney();
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);

				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status code of 0 means no HTTP response arrived, which is reported as a
				// network error; any other code is reported as a server error.
				if (statusCode == 0) {
					/*
					 * 网络异常
					 */
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					/*
					 * 服务器异常
					 */
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					Gson gson = new Gson();
					// The parsed bean is kept only when resultcode is 0, so a failed request
					// leaves result as it was.
					IntoAccountBean bean = gson.fromJson(json.toString(),
							IntoAccountBean.class);
					/*
					 * 请求成功
					 */
					if (bean != null && bean.resultcode == 0) {
						result = bean;
						// The balance gets a yuan suffix, so a userBalance of 120.5 shows
						// "120.5元". Any exception in this block is printed and swallowed, leaving
						// the shown balance unchanged.
						tv_account.setText(new StringBuilder().append(result.data.userBalance).append("元").toString());
					} else {
						// optString yields an empty string when the response has no msg field.
						T.showShort(getApplicationContext(),
								json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_into_money:// 选择转入金额
			// Pickers need result from a successful load; before that the user is asked to
			// refresh.
			if(result != null){
				if(result.data.listrules.size() > 0){
					final String[] strArray = new String[result.data.listrules
					                                     .size()];
					for (int i = 0; i < result.data.listrules.size(); i++) {
						IntoAccountBean.Rule rule = result.data.listrules.get(i);
						// strArray[i] describes listrules[i], so a picked position maps straight
						// back to its rule. For example, ReferencePrice 1000, Cost 10 and Num 2
						// give "1000元(每月返10元券2张)".
						strArray[i] = new StringBuilder().append(rule.ReferencePrice)
								.append("元(每月返").append(rule.Cost).append("元券")
								.append(rule.Num).append("张)").toString();
					}
					ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
							getApplicationContext(), strArray);
					DialogUtil
							.getListDialog("选择金额", this, adapter,
									new OnClickButtonListener() {

										@Override
										public void ok(Bundle bundle) {
											// "value" is the selected wheel position; it indexes
											// both strArray and listrules, which were built in the
											// same order.
											int value = bundle.getInt("value");
											tv_into_money.setText(strArray[value]);
											rulesId = result.data.listrules.get(value).Id;
										}

										@Override
										public void cancel() {

										}
									}).show();
				}else{
					// An empty rule list is treated as having no funds, so the user is told to
					// recharge.
					T.showShort(getApplicationContext(), "请先充值");
				}
			}else{
				T.showShort(getApplicationContext(), "请刷新后操作");
			}
			break;
		case R.id.ll_select_into_time://选择转入期限
			if(result != null){
				if(result.data.listtimes.size() > 0){
					final String[] strArray = new String[result.data.listtimes
					                                     .size()];
					for (int i = 0; i < result.data.listtimes.size(); i++) {
						IntoAccountBean.Month month = result.data.listtimes.get(i);
						// Each entry's key is the label shown in the wheel, while its value is
						// what gets sent as the times parameter.
						strArray[i] = month.key;
					}
					ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
							getApplicationContext(), strArray);
					DialogUtil
							.getListDialog("选择期限", this, adapter,
									new OnClickButtonListener() {

										@Override
										public void ok(Bundle bundle) {
											int value = bundle.getInt("value");
											tv_into_time.setText(strArray[value]);
											timesId = result.data.listtimes.get(value).value;
										}

										@Override
										public void cancel() {

										}
									}).show();
				}else{
					T.showShort(getApplicationContext(), "暂无数据");
				}
			}else{
				T.showShort(getApplicationContext(), "请刷新后操作");
			}
			break;
		case R.id.btn_into_account://转入
			if(result != null){
				// The rule is checked before the term, so with neither chosen only the amount
				// prompt is shown.
				if(rulesId == -1){
					T.showShort(getApplicationContext(), "请选择转入金额");
				}else if(TextUtils.isEmpty(timesId)){
					T.showShort(getApplicationContext(), "请选择转入期限");
				}else{
					mDialog = DialogUtil.getLoadingDialog(this);
					mDialog.show();
					
					RequestParams params = new RequestParams();
					params.put("userId", userId);
					params.put("verifycode", verifyCode);
					// rulesId is only sent once it has been set from a picked rule, because of the
					// -1 check above.
					params.put("rulesId", String.valueOf(rulesId));
					params.put("times", timesId);
					
					String url = URLManage.AddFundingByUser();
					HttpUtil.get(url, params, new JsonHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable e) {
							super.onFailure(statusCode, headers, responseBody, e);

							if (mDialog != null) {
								mDialog.dismiss();
							}
							if (statusCode == 0) {
								/*
								 * 网络异常
								 */
								T.showShort(getApplicationContext(),
										R.string.http_failure);
							} else {
								/*
								 * 服务器异常
								 */
								T.showShort(getApplicationContext(),
										R.string.server_failure);
							}
						}

						@Override
						public void onSuccess(JSONObject json) {
							L.i("json", json.toString());
							if (mDialog != null) {
								mDialog.dismiss();
							}
							
							// optInt returns 0 when resultcode is absent, so a response without it
							// is handled the same as success.
							int resultcode = json.optInt("resultcode");
							if (resultcode == 0) {
								/*
								 * 请求成功
								 */
								T.showShort(getApplicationContext(), "转入成功");
								// No local state is updated; the previous screen will show the
								// transfer when it reloads its own data.
								finish();
							} else {
								T.showShort(getApplicationContext(),
										json.optString("msg"));
							}

						}

					});
				}
			}else{
				T.showShort(getApplicationContext(), "请刷新后操作");
			}
			break;
		case R.id.btn_recharge://充值
			// The dialog's two buttons stand for the two recharge kinds: ok opens account
			// recharge, and cancel opens coupon conversion with flag "1".
			DialogUtil.getChooseRechargeDialog(this, new OnClickButtonListener() {
				
				@Override
				public void ok(Bundle bundle) {//账户充值
					Intent intent = new Intent(IntoAccountActivity.this,RechargeActivity.class);
					startActivity(intent);
				}
				
				@Override
				public void cancel() {//充值代金券
					Intent intent = new Intent(IntoAccountActivity.this,ConversionCouponActivity.class);
					intent.putExtra("flag", "1");
					startActivity(intent);
				}
			}).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A dialog left showing when its activity is destroyed would leak its window. Setting the
		// field to null makes any late network callback skip its dismiss through the null checks.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
