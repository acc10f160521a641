/*
 * Shows a paged, pull-to-refresh list of account records fetched from the server, in one of three
 * modes chosen by the "flag" extra: "0" account flow, "1" cash-back flow, "2" cash-back record for
 * a given level. initView builds the list and its listeners, then starts the first load. Each pull
 * calls getData, which picks the URL and parameters from flag and passes them to getDataByHttp.
 * Responses go to parseJson, which appends rows to accountWaterList, the list the adapter shows.
 * pageIndex and refresh are shared between the pull listeners and parseJson; they decide which
 * page is requested and whether old rows are dropped first.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.AccountWaterAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.entity.AccountWaterEntity;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.JsonUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AccountWaterActivity extends Activity {
	private MApplication app;
	/**
	 * Defaults to "0" when the launching intent has no "flag" extra; selects the title, endpoint
	 * and request parameters.
	 */
	private String flag = "0";
	// 显示listView
	private PullToRefreshListView lv_account_water;
	private AccountWaterAdapter accountWaterAdapter;
	/**
	 * pageIndex is 1-based and each page asks for pageSize rows, so page 3 covers rows 21 to 30.
	 */
	private int pageSize = 10, pageIndex = 1;
	ArrayList<HashMap<String, String>> accountWaterList = null;
	/**
	 * True only after a pull-down, telling parseJson to clear the old rows before adding page 1
	 * again.
	 */
	private boolean refresh = false;
	private Dialog mDialog;
	private TitleView mTitle;
	private TextView tv_no_data;
	private String level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_water);
		app = MApplication.getInstance();
		if (getIntent().hasExtra("flag")) {
			flag = getIntent().getStringExtra("flag");
		}
		initView();
	}

	void initView() {
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);// 暂无数据
		lv_account_water = (PullToRefreshListView) findViewById(R.id.lv_rent_car_life);
		accountWaterList = new ArrayList<HashMap<String, String>>();
		accountWaterAdapter = new AccountWaterAdapter(AccountWaterActivity.this, accountWaterList);
		lv_account_water.setAdapter(accountWaterAdapter);
		lv_account_water.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of the backing list, so position 1 reads row 0. A row
				// with an order id opens the order detail. Otherwise a transfer id that is neither
				// the text "null" nor "0" opens the transfer detail, and other rows do nothing.
				String orderid = accountWaterList.get(position - 1).get("order_id");
				String transId=accountWaterList.get(position - 1).get("trans_id");
				if (!TextUtils.isEmpty(orderid)) {
					Intent intent = new Intent(AccountWaterActivity.this, OrderDetialActivity.class);
					intent.putExtra("orderid", orderid);
					startActivity(intent);
				}else if(!"null".equals(transId)&&!"0".equals(transId)){
						Intent intent = new Intent(AccountWaterActivity.this, TransferAccountsInfoActivity.class);
						intent.putExtra("transId", transId);
						startActivity(intent);
				}
			}
		});
		mTitle = (TitleView) findViewById(R.id.title);
		if ("0".equals(flag)) {
			mTitle.setTitle(R.string.account_water);
		} else if ("1".equals(flag)) {
			mTitle.setTitle(R.string.return_cash_water);
		}else if("2".equals(flag)){
			// level is read only in mode "2" and is sent as the "level" parameter by getData.
			level = getIntent().getStringExtra("level");// 根据不同的等级请求接口
			mTitle.setTitle(R.string.return_cash_record);
		}
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_account_water.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lv_account_water.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		lv_account_water.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(AccountWaterActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageIndex = 1;
				refresh = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps existing rows and asks for the next page. If that page fails or
				// comes back empty, pageIndex is stepped back, so the next pull-up requests the
				// same page again: 3 becomes 2, and the retry asks for 3.
				pageIndex++;
				refresh = false;
				getData();
			}
		});
		// Shows the refresh indicator and starts the first load with pageIndex 1 and refresh
		// false, into a list that is still empty.
		lv_account_water.setRefreshing();
		getData();
	}

	void getData() {
		// Each request dismisses the previous dialog if it is showing, then creates a new one.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = DialogUtil.getLoadingDialog(AccountWaterActivity.this);
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("pageSize", pageSize + "");
		params.put("pageIndex", pageIndex + "");
		// 用户ID
		params.put("userid", app.getmSpUtil().getUserid());
		// 校验码
		params.put("verifycode", app.getmSpUtil().getkey());
		// Mode "0" sends only paging and user parameters to the account endpoint. Modes "1" and
		// "2" use the drawal record endpoint and add level and state; mode "1" sends level "0" and
		// an empty state.
		String urlStr = URLManage.GetAccount();
		if ("1".equals(flag)) {
			urlStr = URLManage.UserDrawalRecord();
			params.put("level", "0");
			params.put("state", "");
		}else if("2".equals(flag)){
			urlStr = URLManage.UserDrawalRecord();
			params.put("level", level);
			params.put("state", "好友充值返利");
		}
		getDataByHttp(urlStr, params);
	}

	void getDataByHttp(String urlString, RequestParams params) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (pageIndex > 1) {
					pageIndex--;
				}
				lv_account_water.onRefreshComplete();
				// Status 0 means no HTTP response arrived and is shown as a network failure; any
				// other code is shown as a server failure.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString() + "");
				if (mDialog != null) {
					mDialog.dismiss();
				}
				String jsonStr = json.toString();
				parseJson(jsonStr);
			}
		});

	}

	void parseJson(String josnStr) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {
			JSONObject obj = new JSONObject(josnStr);
			int resultcode = obj.getInt("resultcode");
			if (resultcode == 0) {
				// On a refresh the old rows are cleared only after resultcode 0, so a failed
				// refresh keeps what is shown.
				if (refresh) {
					if (accountWaterList != null) {
						accountWaterList.clear();
					}
				}
				List<AccountWaterEntity> waterList = JsonUtil.getAccountWaters(obj.getJSONArray("data"),flag);
				// With 25 records and pageSize 10, pages hold 10, 10 and 5 rows. A request for
				// page 4 returns nothing and sets pageIndex back to 3.
				if (waterList.size() == 0) {
					if (pageIndex > 1) {
						pageIndex--;
					}
					lv_account_water.onRefreshComplete();
				} else {
					// 如果返回结果小于pageSize，结束刷新
					if (waterList.size() < pageSize) {
						lv_account_water.onRefreshComplete();
					}
					for (int i = 0; i < waterList.size(); i++) {
						// Each entity is copied into a string map; onItemClick later reads its
						// "order_id" and "trans_id" entries.
						HashMap<String, String> data = new HashMap<String, String>();
						AccountWaterEntity item = waterList.get(i);
						data.put("time", item.getTime());
						data.put("type", item.getType());
						data.put("do", item.getAction());
						data.put("change_money", item.getChangeMoney());
						data.put("account_money", item.getBalance());
						data.put("water_id", item.getWaterId());
						data.put("order_id", item.getOrderId());
						data.put("trans_id", item.getTransId());
						accountWaterList.add(data);
					}
				}
				// 如果没有数据，显示暂无数据
				if (accountWaterList.size() <= 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				accountWaterAdapter.notifyDataSetChanged();
				lv_account_water.onRefreshComplete();
			} else {
				// For a non-zero resultcode the rows already shown are kept and only the
				// empty-data label is updated.
				lv_account_water.onRefreshComplete();
				if (accountWaterList != null && accountWaterList.size() <= 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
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
