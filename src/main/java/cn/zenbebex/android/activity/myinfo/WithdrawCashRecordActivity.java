/*
 * Shows the user's withdrawal requests as a paged pull-to-refresh list. Each load goes getData →
 * getDataByHttp → parseJson, which adds one map of display fields per record to the list shared
 * with WithdrawCashRecordAdapter. Pulling down resets to page 1 and sets refresh so the list is
 * cleared before the new rows are added. Pulling up moves to the next page and appends. pageIndex
 * is moved back after a network failure, a non-zero resultcode or an empty page, so the next
 * pull-up asks for the same page again.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.WithdrawCashRecordAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.WithdrawCashRecordBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class WithdrawCashRecordActivity extends Activity {
	private MApplication app;
	private TextView tv_no_data;// 无数据时显示
	private PullToRefreshListView lv_account_water;
	/**
	 * Sent as "pagesize". A reply with fewer rows than this is treated as the last page.
	 */
	private int pageSize = 10;// 每页数据条数
	private int pageIndex = 1;// 当前页数
	private WithdrawCashRecordAdapter recordAdapter;
	/**
	 * Shared with the adapter and changed in place, then shown with notifyDataSetChanged.
	 */
	ArrayList<HashMap<String, String>> recordList = null;
	private String level;
	private Dialog mDialog;
	/**
	 * True only after a pull-down, which tells parseJson to clear the old rows first.
	 */
	private boolean refresh = false;
	private TitleView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_water);
		app = MApplication.getInstance();
		initView();
	}

	void initView() {
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		lv_account_water = (PullToRefreshListView) findViewById(R.id.lv_rent_car_life);
		recordList = new ArrayList<HashMap<String, String>>();
		recordAdapter = new WithdrawCashRecordAdapter(this, recordList);
		lv_account_water.setAdapter(recordAdapter);
		lv_account_water.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.withdraw_cash_record_title);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		// Arguments (false, true) pick only the bottom loading layout, so these labels apply to
		// pull-up paging.
		lv_account_water.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lv_account_water.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		lv_account_water
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								WithdrawCashRecordActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						pageIndex = 1;
						refresh = true;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Advanced before the request, then moved back by the failure and
						// empty-page paths.
						pageIndex++;
						refresh = false;
						getData();
					}
				});
		// Shows the refresh indicator, while the explicit getData call loads page 1. refresh is
		// still false, but the list starts empty.
		lv_account_water.setRefreshing();
		getData();
	}

	void getData() {
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		RequestParams params = new RequestParams();
		params.put("pagesize", pageSize + "");
		params.put("state", "");
		params.put("pageindex", pageIndex + "");
		params.put("userid", app.getmSpUtil().getUserid());
		params.put("checkcode", app.getmSpUtil().getkey());
		String urlStr = URLManage.UserDrawalApplyRecord();
		getDataByHttp(urlStr, params);
	}

	void getDataByHttp(final String urlString, final RequestParams params) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				lv_account_water.onRefreshComplete();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Never goes below page 1, so a failed first load still retries page 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				if (statusCode == 0) {
					T.showShort(
							WithdrawCashRecordActivity.this
									.getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(
							WithdrawCashRecordActivity.this
									.getApplicationContext(),
							R.string.server_failure);
				}

			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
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
			Gson gson = new Gson();
			WithdrawCashRecordBean record = gson.fromJson(josnStr,WithdrawCashRecordBean.class);
			// Gson fills WithdrawCashRecordBean from the whole reply. Any parse or field error
			// lands in the catch block.
			if (record.resultcode == 0) {
				if (refresh && recordList != null) {
					recordList.clear();
				}
				if (record.data.size() == 0) {
					// An empty page means the previous page was the last, so the index is moved
					// back and the next pull-up asks for it again.
					if (pageIndex > 1) {
						pageIndex--;
					}
					lv_account_water.onRefreshComplete();
				} else {
					if (record.data.size() < pageSize) {
						lv_account_water.onRefreshComplete();// 没有更多数据时主动停止刷新
					}
					for (int i = 0; i < record.data.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Keeps characters 0–9 and 11–15 of applyTime, dropping the separator at
						// index 10 and anything after the minutes. A string shorter than 16
						// characters throws and is handled by the catch block.
						map.put("time", record.data.get(i).applyTime.substring(0, 10) + " "
								+ record.data.get(i).applyTime.substring(11, 16));
						map.put("type", record.data.get(i).cardType);
						map.put("change_money", record.data.get(i).money);
						map.put("card_person", record.data.get(i).realName);
						map.put("card_num", record.data.get(i).card);
						map.put("tip", record.data.get(i).remark);
						map.put("state", record.data.get(i).state);
						recordList.add(map);
					}
				}
				// The no-data text depends on the whole accumulated list, not just this page.
				if (recordList.size() <= 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
				recordAdapter.notifyDataSetChanged();
				lv_account_water.onRefreshComplete();
			} else {
				lv_account_water.onRefreshComplete();
				if (pageIndex > 1) {
					pageIndex--;
				}
				// On an error code, rows already loaded stay visible, and the no-data text appears
				// only if nothing has been loaded.
				if (recordList != null && recordList.size() <= 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			// Leaves the list as it was and only stops the refresh indicator.
			e.printStackTrace();
			recordAdapter.notifyDataSetChanged();
			lv_account_water.onRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open loading dialog so it does not outlive the activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
