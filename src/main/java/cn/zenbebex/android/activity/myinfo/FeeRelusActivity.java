/*
 * Shows the fee rules for the user's city. onCreate binds the views, then getData sends the stored
 * city code as "townId" in a GET request while a loading dialog shows. On a zero resultcode, each
 * entry of the "data" array has its "Description" HTML converted and appended to one text view. An
 * empty array shows the no-data label instead, and any other code toasts the server message.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: 费用规则界面
 */
public class FeeRelusActivity extends Activity {

	private Dialog mDialog;
	private TextView tv_city_fee_relus,tv_no_data;
	private MApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_relus);
		app = MApplication.getInstance();
		findView();
		getData();
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlString = URLManage.GetChargeDescription();
		RequestParams params = new RequestParams();
		// The city code is read from the application's SharePreferenceUtil at request time.
		params.put("townId", app.getmSpUtil().getCityCode());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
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
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						// optJSONArray returns null when "data" is missing or not an array. The
						// length() call then throws, and the catch below only logs it.
						JSONArray array = json.optJSONArray("data");
						if (array.length() > 0) {
							tv_no_data.setVisibility(View.GONE);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.optJSONObject(i);
								// Each description is appended after a newline to whatever the
								// view already shows, so entries A and B on an empty view give
								// "\nA\nB". Joining the Spanned from Html.fromHtml with a String
								// keeps only its plain text, dropping the styling.
								tv_city_fee_relus.setText(tv_city_fee_relus.getText().toString()+"\n"+Html.fromHtml(obj
										.optString("Description")));
							}
						}else {
							tv_no_data.setVisibility(View.VISIBLE);
						}
					} else {
						String msg = json.getString("msg");
						T
								.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}

	void findView() {
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		tv_city_fee_relus = (TextView) findViewById(R.id.tv_city_fee_relus);

		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.fee_relus);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses only a dialog still showing, so it does not outlive the activity. Nulling the
		// field makes a late callback skip its dismiss.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
