/*
 * Shows the user's coupons in a pull-to-refresh list that loads pages of pageSize items from the
 * coupon-list endpoint. The first load in initView, pull-down, and a successful return from the
 * exchange screen all request page 1, while pull-up requests the next page. Every path builds the
 * same parameters and calls getData. The pageIndex and refresh fields are shared with the response
 * handler: refresh decides whether a success clears the list first, and pageIndex is stepped back
 * whenever a later page fails or returns nothing.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.MyCouponAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.entity.CouponEntity;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.JsonUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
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

public class MyCouponActivity extends Activity {	
	private MApplication app;
	private SharePreferenceUtil spUtil;
	private Dialog mDialog;
	private MyCouponAdapter myCouponAdapter;
	/**
	 * Current page, starting at 1; pull-up increments it before the request, and the handler steps
	 * it back on failure so the next pull-up retries that page.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private PullToRefreshListView lv_coupon = null;
	/**
	 * When true, a successful response clears couponList before adding rows, so a reload replaces
	 * the list rather than appending to it.
	 */
	private boolean refresh = false;
	private String userId;
	private String verifyCode;
	/**
	 * Rows for the adapter, one map per coupon with couponname, expirydate and worth as strings.
	 */
	private ArrayList<HashMap<String, String>> couponList = null;

	private TextView tv_no_data;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		initView();
	}

	private void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		userId = spUtil.getUserid();
		verifyCode = spUtil.getkey();
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.my_coupon);
		mTitle.setLeftButton("",new TitleView.OnLeftButtonClickListener() {
			
			public void onClick(View button) {
				finish();
			}
		});
		// Opens the exchange screen with flag "0" and request code 0; its result is handled in
		// onActivityResult.
		mTitle.setRightButton("兑换", new TitleView.OnRightButtonClickListener() {
			
			public void onClick(View button) {
				Intent intent = new Intent(MyCouponActivity.this, ConversionCouponActivity.class);
				intent.putExtra("flag", "0");
				startActivityForResult(intent, 0);
			}
		});

		couponList = new ArrayList<HashMap<String, String>>();
		lv_coupon = (PullToRefreshListView) findViewById(R.id.lv_coupon);
		myCouponAdapter = new MyCouponAdapter(this, couponList);
		lv_coupon.setAdapter(myCouponAdapter);
		lv_coupon
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils
								.formatDateTime(
										MyCouponActivity.this,
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Resets to page 1 and sets refresh so the list is replaced when the reply
						// arrives.
						pageIndex = 1;
						refresh = true;
						RequestParams params = new RequestParams();
						params.put("userId", userId);
						params.put("pageSize", String.valueOf(pageSize));
						params.put("pageIndex", String.valueOf(pageIndex));
						params.put("verifyCode", verifyCode);
						getData(params);

					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Moves to the next page and clears refresh so new rows are appended;
						// after two loaded pages, pageIndex becomes 3.
						pageIndex++;
						refresh = false;
						RequestParams params = new RequestParams();
						params.put("userId", userId);
						params.put("pageSize", String.valueOf(pageSize));
						params.put("pageIndex", String.valueOf(pageIndex));
						params.put("verifyCode", verifyCode);
						getData(params);
					}
				});

		lv_coupon.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lv_coupon.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

		lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// Initial load of page 1 with refresh still false, which does no harm because couponList
		// is empty at this point.
		lv_coupon.setRefreshing();
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("verifyCode", verifyCode);
		getData(params);

	}

	private void getData(RequestParams params) {

		// Each call creates and shows a new loading dialog and stores it in mDialog, where the
		// handler dismisses it.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String url = URLManage.GetCouponList();
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// The refresh indicator is stopped on every path (failure, success, error result
				// and parse exception), so the list can be pulled again.
				lv_coupon.onRefreshComplete();
				// Undoes the pull-up increment; page 1 is never decremented, so pageIndex stays at
				// least 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				if (statusCode == 0) {
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(), R.string.server_failure);					
				}
			}

			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						// A missing data array or resultcode throws and reaches the catch block,
						// which logs the error and stops the refresh.
						List<CouponEntity> list = JsonUtil.getCoupons(json
								.getJSONArray("data"));
						if (refresh && couponList != null) {
							couponList.clear();
						}
						if (list.size() != 0) {
							for (int i = 0; i < list.size(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								CouponEntity coupon = list.get(i);
								map.put("couponname", coupon.getCouponName());
								// Concatenating with an empty string turns the expiry date and
								// worth into strings whatever their type.
								map.put("expirydate",
										"" + coupon.getExpiryDate());
								map.put("worth", "" + coupon.getWorth());								
								couponList.add(map);
							}
							myCouponAdapter.notifyDataSetChanged();

						} else {
							// An empty page undoes the increment: pulling up from page 3 to 4 with
							// no rows sets pageIndex back to 3, so the next pull-up asks for page
							// 4 again.
							if (pageIndex > 1) {
								pageIndex--;
							}

						}
						lv_coupon.onRefreshComplete();						
						// The empty-state text depends on the whole list, not the last page, so an
						// empty later page keeps existing rows visible.
						if (couponList.size() <= 0) {
							tv_no_data.setVisibility(View.VISIBLE);
						}else{
							tv_no_data.setVisibility(View.GONE);
						}
					} else {
						if (pageIndex > 1) {
							pageIndex--;
						}
						lv_coupon.onRefreshComplete();
						String msg = json.getString("msg");
						T.showShort(getApplicationContext(), msg);						
					}
				} catch (Exception e) {
					L.e(e.toString());
					lv_coupon.onRefreshComplete();
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only SUCCESS from the exchange screen reloads from page 1, replacing the list.
		if (resultCode == ConversionCouponActivity.SUCCESS) {
			pageIndex = 1;
			refresh = true;
			RequestParams params = new RequestParams();
			params.put("userId", userId);
			params.put("pageSize", String.valueOf(pageSize));
			params.put("pageIndex", String.valueOf(pageIndex));
			params.put("verifyCode", verifyCode);
			getData(params);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the screen closes and drops the reference.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
