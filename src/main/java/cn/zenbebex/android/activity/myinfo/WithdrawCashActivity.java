/*
 * Screen for requesting a withdrawal from the user's cashback account to a bank card. On creation,
 * getTips asks the server for the withdrawal ceiling, arrival text, tips, whether withdrawal is
 * allowed and an optional default card, and fills the form with them. The user can pick another
 * card in WithdrawCashActivity's picker, whose result comes back through onActivityResult. The
 * submit button checks the card, the amount and the ceiling, then asks for a payment password in a
 * dialog and posts everything through getData, which closes the screen on success. Both requests
 * share mDialog, and onDestroy dismisses it.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.EditTextUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.ClearEditText;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class WithdrawCashActivity extends Activity {

	private Dialog mDialog;
	private SharePreferenceUtil spUtil;
	private RelativeLayout rl_choice_card;
	private ImageView iv_next;
	private TextView tv_card_type;
	private TextView tv_card_num;
	private TextView tv_account_time;
	private MApplication app;
	private ClearEditText cet_cash;
	private Button btn_cash;
	/**
	 * Stays null until getTips succeeds; while it is empty the ceiling check on submit is skipped.
	 */
	private String money; // 本次最多可转出金额

	/**
	 * Result code that the card picker must return for its extras to be read; it is also passed on
	 * to this screen's own caller.
	 */
	protected static final int CHOICE_SUCCESS = 6;

	/**
	 * These three card fields are filled either by the default card from getTips or by the picker
	 * result, and all must be non-empty before submitting.
	 */
	private String cardtype;
	private String cardno;
	private String name;
	private TextView tv_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cash);

		initView();
		getTips();
	}

	private void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.withdraw_cash_title);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		rl_choice_card = (RelativeLayout) findViewById(R.id.rl_choice_card);
		rl_choice_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择银行卡
				Intent intent = new Intent(WithdrawCashActivity.this,
						WithdrawCashCardActivity.class);
				intent.putExtra("choice", true);
				// Request code 0 is never checked; onActivityResult reacts only to the result
				// code.
				startActivityForResult(intent, 0);
			}
		});

		tv_card_type = (TextView) findViewById(R.id.tv_card_type);
		tv_card_num = (TextView) findViewById(R.id.tv_card_num);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		tv_account_time = (TextView) findViewById(R.id.tv_account_time);
		cet_cash = (ClearEditText) findViewById(R.id.cet_cash);
		EditTextUtil.setPricePoint(cet_cash);
		btn_cash = (Button) findViewById(R.id.btn_cash);
		btn_cash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order (card, non-empty amount, ceiling), and each failure
				// shows a toast and stops before the password dialog opens.
				if (TextUtils.isEmpty(cardtype) || TextUtils.isEmpty(cardno)
						|| TextUtils.isEmpty(name)) {
					T.showShort(getApplicationContext(), "请选择银行卡");
					return;
				}
				if (cet_cash.getText().toString().length() <= 0) {
					cet_cash.requestFocus();
					T.showShort(getApplicationContext(), "请输入转入金额");
					return;
				}
				// Both values are parsed as doubles, e.g. ceiling "100.00" and input "150" gives
				// 150 > 100, so the user is told the balance is too low.
				if (!TextUtils.isEmpty(money)
						&& Double.valueOf(cet_cash.getText().toString().trim()) > Double
								.valueOf(money)) {
					T.showShort(getApplicationContext(),
							"您的返现账户金额不足，请重新输入");
					return;
				}

				DialogUtil
						.getPayPwdDialog(WithdrawCashActivity.this,
								new DialogUtil.OnClickButtonListener() {

									@Override
									public void ok(Bundle data) {
										// 网络请求
										String paypwd = data
												.getString("password");
										// The password must be exactly 6 characters, otherwise
										// nothing is sent.
										if(TextUtils.isEmpty(paypwd) || paypwd.length() != 6) {
											T.showShort(getApplicationContext(), "请输入正确的支付密码");
											return;
										}
										// The user id and checkcode come from stored preferences;
										// amount, card details and password come from this form.
										RequestParams params = new RequestParams();
										params.put("userid",
												spUtil.getUserid());
										params.put("checkcode",
												spUtil.getkey());
										params.put("money", cet_cash.getText()
												.toString().trim());
										params.put("cardtype", cardtype);
										params.put("cardno", cardno);
										params.put("name", name);
										params.put("paypassword", paypwd);
										getData(params);
									}

									@Override
									public void cancel() {
									}
								}).show();
			}
		});

	}

	private void getData(RequestParams params) {
		// Reassigning mDialog means onDestroy dismisses this loading dialog rather than the one
		// from getTips.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String url = URLManage.UserAskFormoney();

		HttpUtil.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status code of 0 means no HTTP response arrived and is shown as a network
				// failure; any other code is reported as a server failure.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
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
				int resultcode = json.optInt("resultcode");
				// Only resultcode 0 counts as success and closes the screen; otherwise the
				// server's msg is shown and the form stays open.
				if (resultcode == 0) {
					T.showShort(getApplicationContext(),"申请提现成功");
					finish();
				} else {
					T.showShort(getApplicationContext(),json.optString("msg"));
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The caller gets CHOICE_SUCCESS as well, before the chosen card's extras are copied into
		// the fields.
		if (CHOICE_SUCCESS == resultCode) {
			Intent intent = new Intent();
			setResult(CHOICE_SUCCESS, intent);
			cardtype = data.getStringExtra("bankname");
			cardno = data.getStringExtra("cardnum");
			name   = data.getStringExtra("name");// 姓名
			
			tv_card_type.setText(cardtype);
			// Shows only the last four digits, e.g. "6222021234" becomes "尾号(1234)"; the substring
			// needs a card number of at least four characters.
			tv_card_num.setText("尾号("+cardno.substring(cardno.length() - 4, cardno.length()) + ")");
			iv_next.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs once from onCreate, so the ceiling, tips and any default card are loaded before the
	 * user submits.
	 */
	void getTips() {
		String url = URLManage.GetUserDrawalTips();
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();

		RequestParams params = new RequestParams();
		params.put("userid", spUtil.getUserid());
		params.put("checkcode", spUtil.getkey());

		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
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
				int resultcode = json.optInt("resultcode");
				if (resultcode == 0) {
					JSONObject data = json.optJSONObject("data").optJSONObject(
							"tips");
					JSONObject defaultcard = json.optJSONObject("data")
							.optJSONObject("bankcard");
					// The ceiling is shown as the amount hint, e.g. "200.5" gives "本次最多可转出200.5元",
					// and is also used by the submit check.
					money = data.optString("drawalmoney");
					
					String tip ="本次最多可转出" + money + "元";
					cet_cash.setHint(tip);
					tv_account_time.setText(data.optString("moneyarrivetips"));
					String tips = data.optString("drawaltips");
					// The drawal tips arrive as HTML and are rendered through Html.fromHtml.
					tv_tip.setText(Html.fromHtml(tips));
					
					// 是否可以提现
					String canFlag = json.optJSONObject("data").optString("canwithdrawals");
					// When the server reports "否" (not allowed), the submit button is disabled and
					// the server's message is shown in a dialog whose buttons do nothing more.
					if("否".equals(canFlag)){
						btn_cash.setEnabled(false);
						
						DialogUtil.getResultDialog(WithdrawCashActivity.this, "提示", json.optJSONObject("data").optString("msg") , new DialogUtil.OnClickButtonListener() {
							
							@Override
							public void ok(Bundle data) {
								
							}
							
							@Override
							public void cancel() {
								
							}
						}).show();
					}

					// The default card overwrites any card already chosen and hides the arrow; its
					// tail is shown without the parentheses used for picked cards.
					if (defaultcard != null) {
						// 默认银行卡
						cardtype = defaultcard.optString("typename");
						cardno  = defaultcard.optString("cardnumber");
						name = defaultcard.optString("realname");

						tv_card_type.setText(cardtype);
						tv_card_num.setText("尾号"+cardno
								.substring(cardno.length() - 4,
										cardno.length()));
						iv_next.setVisibility(View.GONE);
					}

				} else {
					T.showShort(getApplicationContext(),
							json.optString("msg"));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses whichever loading dialog was assigned last, then drops the reference.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
