/*
 * Shows the details of one transfer, identified by the "transId" extra of the starting intent.
 * onCreate reads that id, binds the seven TextViews and the title in init, then calls getData.
 * getData shows a loading dialog and requests the transfer with the stored user id, key and
 * transId. On resultcode 0 each TextView gets a label from string resources followed by the
 * matching field from "data"; otherwise the server's "msg" is passed to T.showShort. mDialog is
 * shared by getData, its callbacks and onDestroy.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 转账信息
 * */
public class TransferAccountsInfoActivity extends Activity {

	private TextView tv_changes_amount;
	private TextView tv_transfer_accounts;
	private TextView tv_transfer_accounts_name;
	private TextView tv_mule_account;
	private TextView tv_mule_account_name;
	private TextView tv_operator;
	private TextView tv_operator_time;
	/**
	 * Identifier of the transfer to display, sent to the server as "transId".
	 */
	private String transId;
	private MApplication app;

	private TitleView title;

	private Dialog mDialog;

	private SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_accounts_info);
		
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		
		// The starting intent must carry extras, because getExtras() returns null when there are
		// none and this line would then throw.
		transId = getIntent().getExtras().getString("transId");
		init();
		// init has to run first so the response callbacks find the TextViews already bound.
		getData();

	}

	private void init() {
		tv_changes_amount = (TextView) findViewById(R.id.tv_changes_amount);
		tv_transfer_accounts = (TextView) findViewById(R.id.tv_transfer_accounts);
		tv_transfer_accounts_name = (TextView) findViewById(R.id.tv_transfer_accounts_name);
		tv_mule_account = (TextView) findViewById(R.id.tv_mule_account);
		tv_mule_account_name = (TextView) findViewById(R.id.tv_mule_account_name);
		tv_operator = (TextView) findViewById(R.id.tv_operator);
		tv_operator_time = (TextView) findViewById(R.id.tv_operator_time);

		title = (TitleView) findViewById(R.id.title_tra_acce_info);
		title.setTitle("转账信息");
		title.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			
			@Override
			public void onClick(View button) {
				TransferAccountsInfoActivity.this.finish();
				
			}
		});
	}

	private void getData() {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();

		String urlString = URLManage.GetTransferAccountsInfo();
		RequestParams params = new RequestParams();
		params.put("userId", spUtil.getUserid());
		params.put("verifycode", spUtil.getkey());
		// All three values go out as query parameters of the GET request.
		params.put("transId", transId);

		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Status 0 selects the http_failure text and any other status selects
				// server_failure.
				if(statusCode == 0){
					T.showShort(getApplicationContext(), R.string.http_failure);
				}else{
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				L.i("result", result.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// optInt gives 0 for a missing or non-numeric "resultcode", which sends that reply
				// into the success branch.
				int resultcode = result.optInt("resultcode");
				if (resultcode == 0) {
					JSONObject data = result.optJSONObject("data");
					String fromTel = data.optString("fromTel");
					String fromName = data.optString("fromName");
					String toTel = data.optString("toTel");
					String toName = data.optString("toName");
					String money = data.optString("money");

					// For a createTime shaped like "yyyy-MM-dd HH:mm:ss", characters 0 to 9 give
					// the date part; the string needs at least 16 characters, or substring throws.
					String timeMonth = data.optString("createTime").substring(
							0, 10);

					// Characters 11 to 15 give "HH:mm", so the joined text is "yyyy-MM-dd HH:mm"
					// and the seconds are dropped.
					String timeDay = data.optString("createTime").substring(11,
							16);

					String createTime = timeMonth + " " + timeDay;

					String oprator = data.optString("oprator");

					// Each TextView shows its label resource with the raw value appended directly
					// after it; getResources().getString and getString return the same text.
					tv_changes_amount.setText(getResources().getString(
							R.string.changes_amount)
							+ money);

					tv_transfer_accounts.setText(getString(R.string.transfer_accounts)
							+ fromTel);

					tv_transfer_accounts_name.setText(getString(R.string.transfer_accounts_name)
							+ fromName);

					tv_mule_account.setText(getString(R.string.mule_account) + toTel);

					tv_mule_account_name.setText(getString(R.string.mule_account_name)
							+ toName);

					tv_operator.setText(getString(R.string.operator)
							+ oprator);

					tv_operator_time.setText(getString(R.string.operator_time)
							+ createTime);

				} else {
					// On a non-zero code the fields keep their layout defaults and only the server
					// message is passed on.
					String msg = result.optString("msg");
					T.showShort(getApplicationContext(), msg);
				}
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed only if still showing, which covers leaving the screen while the
		// request is pending; clearing the field then makes the callbacks' null check skip their
		// own dismiss.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
