/*
 * Shows the driver assigned to an order. onCreate binds the views and reads the order id from the
 * intent extra "orderid". getData then sends that id, the stored user id and the key in a GET
 * request while a loading dialog shows. On a zero resultcode the handler dismisses the dialog and
 * fills the six labels from the response's "data" object; on any other code it toasts the server
 * message. onDestroy dismisses a dialog the request may have left open.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: 司机详细界面
 */
public class DriverInfoActivity extends Activity {
	private TitleView mTitle;
	private Dialog mDialog;
	private SharePreferenceUtil spUtil;
	private TextView tv_driver_name,tv_job_number,tv_driver_time,tv_order_num,tv_complete_order_num,tv_remark;
	/**
	 * Set in initView just before getData builds the request from it.
	 */
	private String orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_info);
		spUtil = MApplication.getInstance().getmSpUtil();
		initView();
		
	}
	private void initView() {
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle("司机信息");
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				finish();
			}
		});
		tv_driver_name = (TextView) findViewById(R.id.tv_driver_name);
		tv_job_number = (TextView) findViewById(R.id.tv_job_number);
		tv_driver_time = (TextView) findViewById(R.id.tv_driver_time);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_complete_order_num = (TextView) findViewById(R.id.tv_complete_order_num);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		// getData has to run after this assignment, because the request reads orderId.
		orderId = getIntent().getStringExtra("orderid");
		getData();
	}
	private void getData() {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlString = URLManage.GetOrderDriverInfo();
		RequestParams params = new RequestParams();
		params.put("orderId", orderId);
		params.put("userId", spUtil.getUserid());
		params.put("verifyCode", spUtil.getkey());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status of 0 means no HTTP response arrived, so the network-failure text is
				// shown; any other status gets the server-failure text.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				try {
					L.i("json", response.toString());
					// getInt throws JSONException when resultcode is absent or not a number; the
					// catch below only prints it, so the labels stay as the layout left them.
					int resultcode = response.getInt("resultcode");
					if (resultcode == 0) {
						// Fields are read with optString, so a missing key shows the label
						// followed by an empty string instead of failing.
						tv_driver_name.setText("姓名："+response.optJSONObject("data").optString("driverName"));
						tv_job_number.setText("工号："+response.optJSONObject("data").optString("jobNumber"));
						tv_driver_time.setText("驾龄："+response.optJSONObject("data").optString("driverTime"));
						tv_order_num.setText("接单总数："+response.optJSONObject("data").optString("sorderNum"));
						tv_complete_order_num.setText("完成订单总数："+response.optJSONObject("data").optString("ervNum"));
						// The rating line is fixed text; no field of the response feeds it.
						tv_remark.setText("评价情况："+"暂无");
					} else {
						T.showShort(getApplicationContext(), response.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog from outliving the activity when it is
		// destroyed before the response. Nulling the field makes a late callback skip its own
		// dismiss.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
