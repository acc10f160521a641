/*
 * Shows the logged-in user's current orders in a pull-to-refresh list and links to the full order
 * history. onActivityCreated builds the list and title bar and registers this instance on the
 * application object, so RefreshData can be called from elsewhere. onResume, a pull-down,
 * RefreshData and a CANCEL_SUCCESS activity result all request the list through getData and
 * getDataByHttp, and parseJson replaces the whole list each time, copying the reply's balance onto
 * every order. When the user is not logged in, resuming empties the list and a pull-down opens the
 * login screen instead of loading.
 */
package cn.zenbebex.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.MainActivity;
import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.activity.myinfo.MyOrderActivity;
import cn.zenbebex.android.adapter.TheCurrentOrderAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.NowOrderBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.JsonUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.view.TitleView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderFragment extends Fragment {

	private FragmentActivity mActivity;

	private TheCurrentOrderAdapter adapter;

	private TitleView mTitle;

	private View mParent;

	private PullToRefreshListView lv_discount = null;

	private boolean refresh = false;

	/**
	 * Handed to the adapter when it is built; parseJson may later point this field at a new list
	 * and pass that one to the adapter through setData.
	 */
	List<NowOrderBean> nowOrderList = new ArrayList<NowOrderBean>();

	private TextView tv_no_data;

	private static final String TAG = "OrderFragment";

	private Dialog mDialog;
	
	private MApplication app;
	
	/**
	 * Activity result code that makes onActivityResult reload the list.
	 */
	private static final int CANCEL_SUCCESS = 8;
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The application's reference is cleared only if it still points at this instance, so a
		// fragment that registered after this one stays registered.
		if (app != null && app.orderFragment == this) {
			app.orderFragment = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Relies on app, which onActivityCreated sets before the fragment resumes; the loading
		// indicator is shown only when there are no rows yet, so refreshing rows already on screen
		// happens without it.
		if (app.getmSpUtil().getLogin()) {
			RequestParams params = new RequestParams();
			params.put("key", app.getmSpUtil().getkey());
			params.put("userId", app.getmSpUtil().getUserid());
			if (nowOrderList == null || nowOrderList.size() == 0) {
				getData(params, true);
			} else {
				getData(params, false);
			}
			refresh = true;
		} else {
			// When logged out, any rows shown from an earlier session are removed and the empty
			// background is shown.
			lv_discount.setBackgroundResource(R.drawable.none_order);
			if (nowOrderList != null && adapter != null) {
				nowOrderList.clear();
				adapter.setData(nowOrderList);
			}
		}
		
	}

	public static OrderFragment newInstance(int index) {
		OrderFragment f = new OrderFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	/**
	 * Returns 0 when the arguments carry no index.
	 */
	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParent = getView();
		mActivity = getActivity();
		app = MApplication.getInstance();
		// Lets code holding the application object reach this fragment, e.g. to call RefreshData.
		app.orderFragment = this;
		
		lv_discount = (PullToRefreshListView) mParent
				.findViewById(R.id.lv_discount);
		adapter = new TheCurrentOrderAdapter(mActivity, nowOrderList);
		// The adapter is set on the inner ListView that the pull-to-refresh wrapper holds.
		lv_discount.getRefreshableView().setAdapter(adapter);
		tv_no_data = (TextView) mParent.findViewById(R.id.tv_no_data);

		lv_discount
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A logged-out pull-down stops the spinner first, so it does not keep
						// spinning while the login screen is open.
						if (app.getmSpUtil().getLogin()) {
							String label = DateUtils.formatDateTime(mActivity,
									System.currentTimeMillis(),
									android.text.format.DateUtils.FORMAT_SHOW_TIME
											| android.text.format.DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
									label);
							refresh = true;
							RequestParams params = new RequestParams();
							params.put("key", app.getmSpUtil().getkey());
							params.put("userId", app.getmSpUtil().getUserid());
							getData(params, false);
						} else {
							lv_discount.onRefreshComplete();
							Intent intent = new Intent(mActivity, LoginAcActivity.class);
							startActivity(intent);
						}
					}
				});

		mTitle = (TitleView) mParent.findViewById(R.id.title);
		mTitle.setTitle("当前订单");
		// The right button opens the order history when logged in and the login screen otherwise.
		mTitle.setRightButton("我的订单",
				new TitleView.OnRightButtonClickListener() {

					@Override
					public void onClick(View button) {
						if (app.getmSpUtil().getLogin()) {
							Intent intent = new Intent(mActivity, MyOrderActivity.class);
							mActivity.startActivity(intent);
						} else {
							Intent intent = new Intent(mActivity, LoginAcActivity.class);
							mActivity.startActivity(intent);
						}
					}
				});
	}

	void getData(RequestParams params, Boolean showRefresh) {
		String urlStr = URLManage.GetNowOrderList();
		getDataByHttp(urlStr, params, showRefresh);
	}

	void getDataByHttp(String urlString, RequestParams params,
			boolean showRefresh) {
		// When showRefresh is false the request runs without the loading indicator, which onResume
		// uses when rows are already on screen.
		if (showRefresh) {
			lv_discount.setRefreshing();
		}
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failed request clears the rows already shown and switches to the empty
				// background.
				super.onFailure(statusCode, headers, responseString, throwable);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_discount.setBackgroundResource(R.drawable.none_order);
				nowOrderList.clear();
				adapter.setData(nowOrderList);
				lv_discount.onRefreshComplete();
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// The spinner is stopped before parsing, so it also stops when the reply cannot be
				// parsed.
				lv_discount.onRefreshComplete();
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
			// Cleared before parsing, so a non-zero resultcode hands the adapter an empty list; on
			// a parse error the adapter is not updated, but the no-data label is shown.
			nowOrderList.clear();
			lv_discount.onRefreshComplete();
			tv_no_data.setVisibility(View.GONE);
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				JSONArray jsonArr = json.getJSONArray("data");
				List<NowOrderBean> list = JsonUtil.getNowOrders(jsonArr);
				// balance is required: if it is missing, getString throws and the catch shows the
				// no-data label even when orders were returned.
				String kaBalance = json.getString("balance");
				L.i(TAG, "size is " + list.size());
				if (list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						NowOrderBean nowOrderBean = list.get(i);
						nowOrderBean.setBalance(kaBalance);
					}
					// From here the field refers to the parsed list, not to the list the adapter
					// was first built with.
					nowOrderList = list;
					lv_discount.setBackgroundResource(R.drawable.touming);
					adapter.setData(nowOrderList);
				} else {
					lv_discount.setBackgroundResource(R.drawable.none_order);
					adapter.setData(list);
				}
			} else {
				lv_discount.setBackgroundResource(R.drawable.none_order);
				adapter.setData(nowOrderList);
			}
		} catch (Exception e) {
			tv_no_data.setVisibility(View.VISIBLE);
			L.e(TAG, e.toString());
		}
	}

	/**
	 * Public entry for reloading from outside; it does nothing until the list and adapter exist
	 * and, unlike onResume, does not check the login state.
	 */
	public void RefreshData() {
		if (lv_discount != null && adapter != null) {
			RequestParams params = new RequestParams();
			params.put("key", app.getmSpUtil().getkey());
			params.put("userId", app.getmSpUtil().getUserid());
			getData(params, true);
			L.i(TAG, "refresh");
			refresh = true;
		}
	}

	/**
	 * Switches MainActivity's shown fragment from slot 1 to slot 0 and moves the bottom indicator
	 * to match.
	 */
	private void backHomeFragment() {
		getFragmentManager()
		.beginTransaction()
		.hide(MainActivity.mFragments[1])
		.show(MainActivity.mFragments[0])
		.commit();
		FragmentIndicator.setIndicator(0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 8 triggers a reload; the indicator is shown only when no rows are on
		// screen, as in onResume.
		if (resultCode == CANCEL_SUCCESS) {
			RequestParams params = new RequestParams();
			params.put("key", app.getmSpUtil().getkey());
			params.put("userId", app.getmSpUtil().getUserid());
			if (nowOrderList == null || nowOrderList.size() == 0) {
				getData(params, true);
			} else {
				getData(params, false);
			}
			refresh = true;
		}
	}
}
