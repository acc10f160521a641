/*
 * Form for binding a new bank card or, when the "flag" extra is "1", changing an existing one with
 * its fields prefilled from intent extras. The bank is picked in SupportBankActivity and comes
 * back through onActivityResult, which stores its id in bankid. The confirm button validates the
 * inputs in order and then calls cardManage. cardManage sends the request to the add or update
 * endpoint, depending on flag, and closes the screen when the server returns resultcode 0.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.ClearEditText;
import cn.zenbebex.android.view.CommonItemView;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddCardActivity extends Activity implements View.OnClickListener {

	MApplication app;
	Dialog mDialog;
	SharePreferenceUtil spUtil;

	protected static final int ADD_SUCCESS = 3;

	/**
	 * Result code that SupportBankActivity must return for the chosen bank's name and id to be
	 * taken.
	 */
	private static final int CHOICE_BANK_SUCCESS = 8;

	private CommonItemView civ_bank;//选择银行
	private Button btn_confirm_add;//确认添加
	private ClearEditText cet_card_person;//银行卡持有人姓名
	private ClearEditText cet_card_num;//银行卡账号
	private ClearEditText cet_confirm_card_num;

	/**
	 * Overwritten in onCreate by the "flag" extra, so it is null when the extra is missing. In
	 * that case no title branch runs and cardManage takes the add path.
	 */
	private String flag = "0";
	private String bankid;//银行的ID
	/**
	 * Id of the card binding being changed; it is set only in change mode and sent only to the
	 * update endpoint.
	 */
	private String ubid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);
		flag = getIntent().getStringExtra("flag");
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		initView();
	}

	private void initView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		civ_bank = (CommonItemView) findViewById(R.id.civ_bank);
		civ_bank.setOnClickListener(this);
		cet_card_person = (ClearEditText) findViewById(R.id.cet_card_person);
		cet_card_num = (ClearEditText) findViewById(R.id.cet_card_num);
		cet_confirm_card_num = (ClearEditText) findViewById(R.id.cet_confirm_card_num);
		btn_confirm_add = (Button) findViewById(R.id.btn_confirm_add);
		btn_confirm_add.setOnClickListener(this);
		if ("0".equals(flag)) {
			mTitle.setTitle(R.string.add_card);
		} else if ("1".equals(flag)) {
			btn_confirm_add.setText(R.string.confirm_change);
			mTitle.setTitle(R.string.change_card);
			// Change mode fills both card number fields with the same stored number, so the match
			// check passes unless the user edits one of them.
			ubid=getIntent().getStringExtra("id");
			bankid = getIntent().getStringExtra("bankid");
			civ_bank.setTitle(getIntent().getStringExtra("bankname"));
			cet_card_person.setText(getIntent().getStringExtra("name"));
			cet_card_num.setText(getIntent().getStringExtra("cardnum"));
			cet_confirm_card_num.setText(getIntent().getStringExtra("cardnum"));
			
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.civ_bank:
			Intent intent = new Intent(this, SupportBankActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_confirm_add:
			// Checks run in order and stop at the first failure: bank chosen, holder name present,
			// card number present, at least 6 characters long (so "12345" is rejected), and equal
			// to the confirmation field.
			if (TextUtils.isEmpty(bankid)) {
				T.showShort(getApplicationContext(), "请选择银行");
				return;
			}
			String name = cet_card_person.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				T.showShort(getApplicationContext(),
						R.string.card_person_hint);
				cet_card_person.requestFocus();
				return;
			}

			String card_num = cet_card_num.getText().toString().trim();

			String confirm_card_num = cet_confirm_card_num.getText().toString()
					.trim();
			if (TextUtils.isEmpty(card_num)) {
				T.showShort(getApplicationContext(),
						R.string.card_num_hint);
				cet_card_num.requestFocus();
				return;
			} else if (card_num.length() < 6) {
				T.showShort(getApplicationContext(), "卡号不能小于6位");
				cet_card_num.requestFocus();
				return;
			} else if (!card_num.equals(confirm_card_num)) {
				T.showShort(getApplicationContext(), "卡号不一致");
				cet_card_num.requestFocus();
				return;
			}
			cardManage(name, card_num,ubid);
			break;

		default:
			break;
		}

	}

	/**
	 * 绑定或更改银行卡
	 * 
	 * @param name
	 * @param card_num
	 * @param userBankId
	 *            更改时需要
	 */
	private void cardManage(String name, String card_num, String userBankId) {
		// The loading dialog stays up until one of the two callbacks dismisses it.
		mDialog = DialogUtil.getLoadingDialog(AddCardActivity.this);
		mDialog.show();
		String urlStr = URLManage.AddUserBank();
		// 提交参数
		RequestParams params = new RequestParams();
		// 用户ID
		params.put("userid", spUtil.getUserid());
		// 校验码
		params.put("checkcode", spUtil.getkey());
		// 银行的ID
		params.put("bankid", bankid);
		// 卡号
		params.put("card", card_num);
		// 真实姓名
		params.put("realname", name);
		
		// 如果改变
		if ("1".equals(flag)) {
			// 如果更改，接口地址变化
			urlStr = URLManage.UpdateUserBank();
			// ubid
			params.put("ubid", userBankId);
		}
		HttpUtil.get(urlStr, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Status 0 means no HTTP response arrived and is shown as a network failure; any
				// other code is shown as a server failure.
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
				// optInt yields 0 when "resultcode" is missing, so such a response follows the
				// success path. A non-zero code shows the server's "msg" text and leaves the form
				// open for another try.
				int resultcode = json.optInt("resultcode");
				if (resultcode == 0) {
					finish();
					if ("1".equals(flag)) {
						T.showShort(getApplicationContext(), "修改成功");
					}else{
						T.showShort(getApplicationContext(), "添加成功");		
					}
					
				} else {
					T.showShort(getApplicationContext(),
							json.optString("msg"));
				}
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 请求成功
		if (resultCode == CHOICE_BANK_SUCCESS)
		{
			// 更新银行选项
			civ_bank.setTitle(data.getStringExtra("bankname"));
			// 获取银行ID
			bankid = data.getStringExtra("bankid");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismiss a still-showing loading dialog so it does not outlive the activity window.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
