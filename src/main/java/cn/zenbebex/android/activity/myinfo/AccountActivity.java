/*
 * Shows the user's fund records as a paged pull-to-refresh list. onResume and a pull-down both go
 * back to page 1 with refresh set, so the next successful response replaces the list; a pull-up
 * moves to the next page and appends to it. getData sends the user id, page size, page index and
 * stored key to the funding-list URL. The handler turns each record into a string map in
 * accountList, which is the same list the adapter displays. pageIndex is stepped back after a
 * failure or an empty page, so the next pull-up asks for that page again.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.adapter.AccountAdapter;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.AccountBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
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

/**
 * 账户明细
 */
public class AccountActivity extends Activity {

	// 默认分页大小，起始页
	private int pageIndex = 1, pageSize = 10;

	private TextView tv_no_data;

	private Button btn_into_account; // 存入账户

	private AccountAdapter accountAdapter;

	private PullToRefreshListView lv_coupon = null;

	/**
	 * True when the next successful response must replace accountList instead of appending to it.
	 * It is set before every getData call.
	 */
	private boolean refresh = false;// 刷新标识符

	/**
	 * Shared with accountAdapter by reference, so it is changed in place and only assigned once,
	 * in initView.
	 */
	private ArrayList<HashMap<String, String>> accountList = null;

	private MApplication app;
	private SharePreferenceUtil spUtil;
	/**
	 * Read once in initView from shared preferences and sent with every list request.
	 */
	private String userId, verifyCode;
	/**
	 * Replaced on each getData call. It is dismissed by whichever response callback runs, and by
	 * onDestroy.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		initView();
	}

	private void initView() {
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		userId = spUtil.getUserid();
		verifyCode = spUtil.getkey();
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		btn_into_account = (Button) findViewById(R.id.btn_into_account);
		btn_into_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountActivity.this, IntoAccountActivity.class);
				startActivity(intent);
			}
		});

		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.account);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		// Must exist before the adapter is built, because the adapter is handed this list.
		accountList = new ArrayList<HashMap<String, String>>();
		lv_coupon = (PullToRefreshListView) findViewById(R.id.lv_coupon);
		accountAdapter = new AccountAdapter(AccountActivity.this, accountList);
		lv_coupon.setAdapter(accountAdapter);
		lv_coupon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(AccountActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// For example, after pages 1 to 3 are loaded, a pull-down sets pageIndex from 3
				// back to 1, and the list is cleared on success.
				pageIndex = 1;
				refresh = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Existing rows are kept. If this page fails or comes back empty, the handler
				// lowers pageIndex again.
				pageIndex++;
				refresh = false;
				getData();
			}
		});
		lv_coupon.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		lv_coupon.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

		lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and again on each return to this screen, for example from
		// IntoAccountActivity, so the list reloads from page 1 each time.
		pageIndex = 1;
		refresh = true;
		getData();
	}

	private void getData() {
		final RequestParams params = new RequestParams();
		params.put("userid", userId);
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageIndex", String.valueOf(pageIndex));
		params.put("verifycode", verifyCode);
		// A new loading dialog is made for each request and stored in mDialog, so only the newest
		// one is tracked for dismissal.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String url = URLManage.GetFundingList();
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				lv_coupon.onRefreshComplete();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Undoes the increment from a failed pull-up. Page 1 is never lowered, so a failed
				// first load stays at 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				if (statusCode == 0) {
					T.showShort(getApplicationContext(), R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(), R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					Gson gson = new Gson();
					AccountBean account = gson.fromJson(json.toString(), AccountBean.class);
					// Clearing waits for a response, so old rows stay visible while a refresh is
					// loading. It also runs when resultcode is nonzero, which leaves the list
					// empty.
					if (refresh) {
						if (accountList != null)
							accountList.clear();
					}
					if (account.resultcode == 0) {
						// An empty page means no more data. For example, a pull-up from page 3 to
						// 4 that returns nothing puts pageIndex back to 3.
						if (account.data.size() == 0) {
							if (pageIndex > 1) {
								pageIndex--;
							}
						} else {
							for (AccountBean.Data data : account.data) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("money", String.valueOf(data.Amount));
								// Keeps the first 10 characters of each timestamp. A shorter
								// string throws, and the catch below handles it.
								map.put("store_time", data.InDate.substring(0, 10));
								map.put("effective_time", data.CreateTime.substring(0, 10));
								map.put("invalid_time", data.ExpirationDate.substring(0, 10));
								map.put("status", "" + data.Status);
								map.put("return_count", String.valueOf(data.Num));
								map.put("value", String.valueOf(data.Cost));
								map.put("return_time", data.OutDate);
								accountList.add(map);
							}
						}
					}
					accountAdapter.notifyDataSetChanged();
					lv_coupon.onRefreshComplete();
					// 没有数据显示
					if (accountList.size() <= 0) {
						// Shown whenever the list ends up empty, such as after a refresh with no
						// records or with a nonzero resultcode.
						tv_no_data.setVisibility(View.VISIBLE);
					} else
						tv_no_data.setVisibility(View.GONE);

				} catch (Exception e) {
					// Parse and field errors land here after the dialog is already dismissed. The
					// adapter update, the end of the pull and the empty-text toggle are then
					// skipped.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handlers null-check mDialog because it is cleared here when the screen closes before
		// a response arrives.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
