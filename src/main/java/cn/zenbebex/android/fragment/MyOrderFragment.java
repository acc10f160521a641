/*
 * Shows the user's orders for one status tab as a paged pull-to-refresh list filled from an HTTP
 * endpoint. newInstance stores the tab index in the arguments, onCreate reads it back, and
 * onActivityCreated maps it to an orderStatus filter, wires pull-down (reload page 1) and pull-up
 * (next page) and sends the first request. Every request goes through getData and getDataByHttp,
 * and parseJson turns the JSON reply into string maps that either replace or extend the adapter's
 * rows. The refresh flag and pageIndex are set before each request and read when its reply
 * arrives; a failed or empty page steps pageIndex back so the same page is asked for again.
 */
package cn.zenbebex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.OrderDetialActivity;
import cn.zenbebex.android.adapter.MyOrderAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.entity.OrderEntity;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.JsonUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderFragment extends Fragment {
	
	private static final String TAG = "MyOrderFragment";
	private View mParent;
	private FragmentActivity mActivity;
	private ListView list;
	private PullToRefreshListView lv_my_order = null;
	/**
	 * True when the next reply should replace the shown rows, false when it should be appended
	 * after them.
	 */
	private boolean refresh = false;
	/**
	 * One-based page number sent to the server; raised before a pull-up request and lowered again
	 * when that page fails or comes back empty.
	 */
	private int pageIndex = 1;
	/**
	 * Rows asked for per page; a reply shorter than this is treated as the last page.
	 */
	private int pageSize = 8;
	/**
	 * Each row is a map with the keys orderid, departuretime, orderstatusid and startaddress, the
	 * only keys the item click and parseJson use.
	 */
	private ArrayList<HashMap<String, String>> orderList = null;
	private TextView tv_no_data;
	private int index = 0;
	private MyOrderAdapter myOrderAdapter;
	private MApplication app;
	private SharePreferenceUtil spUtil;
	/**
	 * Inflated once and kept, so later onCreateView calls hand back the same view instead of
	 * building a new one.
	 */
	private View orderView;
	/**
	 * Status filter sent with every request, derived from index in onActivityCreated.
	 */
	private int orderStatus;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The tab index travels in the arguments bundle because the framework recreates fragments
	 * through the no-argument constructor and restores only their arguments.
	 */
	public static MyOrderFragment newInstance(int index) {
		MyOrderFragment f = new MyOrderFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// With no arguments the fragment behaves as tab 0.
		index = bundle != null ? bundle.getInt("index") : 0;
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		L.i(TAG, "onCreateView");
		// Inflating with a null parent leaves attachment to the framework, which is why a reused
		// view must first be detached below.
		if (orderView == null) {
			orderView = inflater.inflate(R.layout.fragment_my_order, null);
		}
		// The cached view may still be attached to a previous parent
		ViewGroup p = (ViewGroup) orderView.getParent();
		if (p != null) {
			p.removeView(orderView);
		}

		return orderView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();
		tv_no_data = (TextView) mParent.findViewById(R.id.tv_no_data);
		
		L.i(TAG, "index is " + index);
		// Tab 0 filters by 0, tab 1 by 1, tab 2 by 6 and tab 3 by 9; any other index leaves
		// orderStatus unchanged, which is 0 on a new instance.
		if (index == 0) {
			orderStatus = 0;
		} else if (index == 1) {
			orderStatus = 1;
		} else if (index == 2) {
			orderStatus = 6;
		} else if (index == 3) {
			orderStatus = 9;
		}
		L.i(TAG, "onActivityCreated");
		orderList = new ArrayList<HashMap<String, String>>();

		lv_my_order = (PullToRefreshListView) mParent
				.findViewById(R.id.lv_my_order);

		myOrderAdapter = new MyOrderAdapter(mActivity, orderList);
		lv_my_order.setAdapter(myOrderAdapter);
		// The two-way listener tells a pull from the top apart from a pull from the bottom, so
		// they can reset or advance the page.
		lv_my_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						android.text.format.DateUtils.FORMAT_SHOW_TIME
								| android.text.format.DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Restarting at page 1 with refresh set makes parseJson clear the old rows before
				// adding the new page.
				pageIndex = 1;
				refresh = true;
				RequestParams params = new RequestParams();
				params.put("userId", spUtil.getUserid());
				params.put("pageSize", pageSize + "");
				params.put("pageIndex", pageIndex + "");
				params.put("orderStatus", orderStatus + "");
				params.put("verifyCode", spUtil.getkey());
				getData(params, false);
				L.i(TAG, "refresh");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is advanced before the request; if it fails or returns nothing, it is
				// stepped back, e.g. 3 goes back to 2, so the next pull-up asks for page 3 again.
				pageIndex++;
				refresh = false;
				RequestParams params = new RequestParams();
				params.put("userId", spUtil.getUserid());
				params.put("pageSize", pageSize + "");
				params.put("pageIndex", pageIndex + "");
				params.put("orderStatus", orderStatus + "");
				params.put("verifyCode", spUtil.getkey());
				getData(params, false);
			}

		});
		// These labels go only on the bottom loading layout, the one shown while pulling up for
		// more.
		lv_my_order.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lv_my_order.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

		lv_my_order
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mActivity,
								OrderDetialActivity.class);
						// The pull-to-refresh list puts a header row ahead of the adapter's items,
						// so the first order arrives as position 1 and is index 0 in orderList.
						intent.putExtra("orderid", orderList.get(position - 1)
								.get("orderid"));
						startActivity(intent);
					}
				});

		// The first load uses the same parameters as a pull-down, starting at page 1 with the old
		// rows to be replaced.
		RequestParams params = new RequestParams();
		params.put("userId", spUtil.getUserid());
		pageIndex = 1;
		params.put("pageSize", pageSize + "");
		params.put("pageIndex", pageIndex + "");
		params.put("orderStatus", orderStatus + "");
		params.put("verifyCode", spUtil.getkey());
		refresh = true;
		L.i(TAG, "onActivityCreated is refreshing ");
		getData(params, false);
	}

	/**
	 * Shows the loading indicator before the request, so every path in the reply handler has to
	 * call onRefreshComplete to hide it.
	 */
	private void getData(RequestParams params, Boolean byNet) {
		lv_my_order.setRefreshing();
		String urlStr = URLManage.GetUserOrder();
		getDataByHttp(urlStr, params);
	}

	private void getDataByHttp(final String urlString, final RequestParams params) {

		// A reply that parses as a JSON object is handed to parseJson as text; a failed request
		// rolls a forward page back and stops the indicator.
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray arg0) {
			}

			@Override
			public void onFailure(Throwable arg0) {
				if (pageIndex > 1) {
					pageIndex--;
				}
				L.e("exception", " onFailure" + arg0.toString());
				lv_my_order.onRefreshComplete();
			};

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString() + "");
				String jsonStr = json.toString();
				parseJson(jsonStr);
			}
		});
	}

	private void parseJson(String josnStr) {
		try {
			// The rows are re-read from the adapter so that clearing and appending act on the list
			// the adapter reports.
			orderList = myOrderAdapter.getData();
			JSONObject json = new JSONObject(josnStr);
			// A missing resultcode or data field throws here and lands in the catch below, which
			// treats it like a failed page.
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				JSONArray jsonArr = json.getJSONArray("data");
				List<OrderEntity> list = JsonUtil.getOrders(jsonArr);

				// Pull-down and the first load drop the old rows; pull-up keeps them and appends
				// the new page after them.
				if (refresh) {
					if (orderList != null) {
						L.i(TAG, "orderlist is clear");
						orderList.clear();
					}
				}
				if (list.size() != 0) {
					// A short page, e.g. 5 rows when 8 were asked for, means there is nothing
					// further to load.
					if (list.size() < pageSize) {
						lv_my_order.onRefreshComplete();
					}
					for (int i = 0; i < list.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						OrderEntity order = list.get(i);
						L.i(TAG, order.toString());
						// These values are turned into strings because each row map holds only
						// strings.
						String departuretime = order.getDeparturetime() + "";
						String orderstatusid = order.getOrderstatusid() + "";
						String orderid = order.getOrderid();
						String startaddress = order.getStartaddress();
						map.put("orderid", orderid);
						map.put("departuretime", departuretime);
						map.put("orderstatusid", orderstatusid);
						map.put("startaddress", startaddress);
						orderList.add(map);
					}
					L.i(TAG, "index is " + index + "\n" + "orderList is "
							+ orderList.toString());
					myOrderAdapter.notifyDataSetChanged();
					L.i(TAG, "orderList size is " + orderList.size());
					lv_my_order.onRefreshComplete();
				} else {
					// An empty page is not kept as the current one: a pull-up from page 3 that
					// returns nothing leaves pageIndex at 3 again, not 4.
					if (pageIndex > 1) {
						pageIndex--;
					}
					lv_my_order.onRefreshComplete();
				}
				
				// Checked after both branches, so a refresh that returns no rows shows the no-data
				// label while appending to existing rows keeps it hidden.
				if (orderList.size() <= 0) {
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
				}
			} else {
				// A non-zero resultcode leaves the list as it was and shows the server's
				// message.
				String msg = json.optString("msg");
				T.showShort(getActivity(), msg);
				if (pageIndex > 1) {
					pageIndex--;
				}
				lv_my_order.onRefreshComplete();
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
			if (pageIndex > 1) {
				pageIndex--;
			}
			lv_my_order.onRefreshComplete();
		}
	}

}
