/*
 * Loads the user's invoices once when the screen opens and shows them in a plain list, or a
 * no-data text when there are none. initView builds the parameters, getData picks the invoice URL,
 * getDataByHttp sends the request under a loading dialog, and parseJson reads the reply. parseJson
 * takes a string, so a successful JSON object is serialized and parsed again before the result
 * code is checked.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.MyInvoiceAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.entity.InvoiceEntity;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.JsonUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 我的发票类
 */
public class MyInvoiceActivity extends Activity {
	private static final String TAG = "MyInvoiceActivity";

	private MApplication app;
	private SharePreferenceUtil spUtil;
	private Dialog mDialog;
	private ListView lv_my_invoice;
	private MyInvoiceAdapter myInvoiceAdapter;
	private String userId;
	private String verifyCode;
	private TitleView mTitle;
	private TextView tv_no_data;
	/**
	 * Replaced wholesale by each successful parse rather than appended to.
	 */
	ArrayList<InvoiceEntity> myInvoiceList = null;
	private boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invoice);
		initView();
	}

	void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		userId = spUtil.getUserid();
		verifyCode = spUtil.getkey();		
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		lv_my_invoice = (ListView) findViewById(R.id.lv_my_invoice);
		myInvoiceList = new ArrayList<InvoiceEntity>();
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.my_invoice);
		mTitle.setLeftButton("",new TitleView.OnLeftButtonClickListener() {
			
			public void onClick(View button) {
				finish();				
			}
		});

		myInvoiceAdapter = new MyInvoiceAdapter(this, myInvoiceList);
		lv_my_invoice.setAdapter(myInvoiceAdapter);
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		// The stored key is sent under the name checkcode for this endpoint.
		params.put("checkcode", verifyCode);
		getData(params, false);
	}

	void getData(RequestParams params,Boolean byNet) {
		String urlStr = URLManage.GetUserInvoice();
		getDataByHttp(urlStr,params);
	}

	void getDataByHttp(String urlString,RequestParams params) {
		// The dialog is kept in mDialog so the failure callback, onSuccess, parseJson and
		// onDestroy can dismiss it.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();

		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Status 0 means no HTTP response was received and is shown as a network failure;
				// other codes are shown as a server failure.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				String strJson = json.toString();
				parseJson(strJson);
			}
		});
	}

	void parseJson(String josnStr) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {
			L.i(TAG, josnStr);
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {

				if (refresh && myInvoiceList != null) {
					myInvoiceList.clear();
				}

				// The parsed list becomes myInvoiceList. The adapter receives it through setData
				// only when it has entries, so an empty reply leaves the adapter's previous data
				// in place while the no-data text is shown.
				myInvoiceList = JsonUtil.getInvoices(json
						.getJSONArray("data"));
				if (myInvoiceList.size() != 0) {
					myInvoiceAdapter.setData(myInvoiceList);
					myInvoiceAdapter.notifyDataSetChanged();

				} 

				if (myInvoiceList.size() <= 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				}else{
					tv_no_data.setVisibility(View.GONE);
				}
			} else {
				// A non-zero resultcode shows the server's msg; if msg is absent, getString throws
				// and the exception is only logged.
				String msg = json.getString("msg");
				T.showShort(getApplicationContext(), msg);
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog on close whether or not it is showing, then drops the reference.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
