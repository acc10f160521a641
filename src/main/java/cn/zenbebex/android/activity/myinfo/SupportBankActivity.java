/*
 * Shows the banks the user can choose from and hands the chosen one back to the calling screen.
 * getData first parses a cached response stored under the URL and parameter string, so the list
 * appears at once, then always requests fresh data. A successful reply is saved to that cache and
 * parsed again. parseJson refills arrayList, the same list object the Adapter holds, and setData
 * then redraws it. Tapping a row returns result code 8 with "bankname" and "bankid" extras and
 * closes the screen.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.DataCacheBean;
import cn.zenbebex.android.db.DataCacheDB;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SupportBankActivity extends Activity {
	private TextView tv_no_data;
	/**
	 * Each map has the keys "bankname" and "id"; parseJson clears and refills this same instance
	 * rather than replacing it.
	 */
	private ArrayList<Map<String, String>> arrayList;
	private Adapter listAdapter;
	private ListView listView;
	/**
	 * Passed to setResult instead of RESULT_OK, so the caller must compare the result code against
	 * 8.
	 */
	private static final int CHOICE_BANK_SUCCESS = 8;
	MApplication app;
	DataCacheDB cacheDB;
	Dialog mDialog;
	SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_bank);
		initView();
	}

	private void initView() {
		// These fields are set first because getData, called at the end of this method, reads app
		// and cacheDB.
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		cacheDB = app.getDataCacheDB();
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.choice_bank_title);

		tv_no_data = (TextView) findViewById(R.id.tv_no_data);

		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				SupportBankActivity.this.finish();
			}
		});

		arrayList = new ArrayList<Map<String, String>>();
		listAdapter = new Adapter(arrayList);
		listView = (ListView) findViewById(R.id.lv_bank);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 <= arrayList.size()) {
					// The map key "id" is sent out under the extra name "bankid".
					String name = arrayList.get(arg2).get("bankname");
					String id = arrayList.get(arg2).get("id");
					Intent intent = new Intent();
					intent.putExtra("bankname", name);
					intent.putExtra("bankid", id);
					// The result must be set before finish so the caller receives it when this
					// screen closes.
					setResult(CHOICE_BANK_SUCCESS, intent);

					SupportBankActivity.this.finish();
				}
			}
		});

		getData();
	}

	/**
	 * Renders each map's bank name in an item_card row and keeps the card-number field of that
	 * layout hidden.
	 */
	class Adapter extends BaseAdapter {
		private ArrayList<Map<String, String>> arrList;

		public Adapter(ArrayList<Map<String, String>> arrayList) {
			this.arrList = arrayList;
		}

		/**
		 * notifyDataSetChanged makes the ListView query getCount and getView again for the new
		 * contents.
		 */
		public void setData(ArrayList<Map<String, String>> arrayList) {
			this.arrList = arrayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView draws no rows.
			return arrList != null ? arrList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the map, so row data is read from arrayList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated and their holder built only when no recycled view is offered; a
			// recycled row reuses the holder stored in its tag, which avoids repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_card,
						parent, false);
				holder = new ViewHolder();
				holder.tv_bank_name = (TextView) convertView
						.findViewById(R.id.tv_bank_name);
				holder.tv_card_num = (TextView) convertView
						.findViewById(R.id.tv_card_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden on every bind, so each row shows only the bank name.
			holder.tv_card_num.setVisibility(View.GONE);
			String name = arrList.get(position).get("bankname");
			holder.tv_bank_name.setText(name);

			return convertView;
		}

		private class ViewHolder {
			public TextView tv_bank_name;
			public TextView tv_card_num;
		}
	}

	/**
	 * The cache key is the URL plus params.toString(), the same pair saveDataCache uses, so a
	 * cached entry is found only while the stored user id and key are unchanged.
	 */
	void getData() {
		String urlStr = URLManage.GetBank();
		RequestParams params = new RequestParams();
		params.put("userid", app.getmSpUtil().getUserid());
		params.put("checkcode", app.getmSpUtil().getkey());

		DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr,
				params.toString());
		// Cached data is shown straight away, and the network request below is sent whether or not
		// the cache had an entry.
		if (cacheBean != null && cacheBean.getDatastr() != null) {
			parseJson(cacheBean.getDatastr());
		}
		getDataByHttp(urlStr, params);
	}

	void getDataByHttp(final String urlString, final RequestParams params) {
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
				String jsonStr = json.toString();
				// The reply is cached before its resultcode is checked, so a reply with a non-zero
				// code also replaces the cached entry.
				cacheDB.saveDataCache(urlString, params.toString(), jsonStr);
				parseJson(jsonStr);
			}
		});
	}

	void parseJson(String josnStr) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {
			JSONObject json = new JSONObject(josnStr);
			// getInt throws when "resultcode" is missing, and the catch below swallows that
			// exception, so the list and views stay as they were.
			int resultcode = json.getInt("resultcode");
			if (resultcode == 0) {
				// parseJson can run twice, once for the cache and once for the network reply, and
				// clearing first keeps the two sets of rows from stacking up.
				if (arrayList != null) {
					arrayList.clear();
				}
				// getJSONArray throws when "data" is absent or not an array, and that exception is
				// swallowed by the catch below.
				JSONArray banks = json.getJSONArray("data");
				if (banks != null && banks.length() > 0) {
					for (int i = 0; i < banks.length(); i++) {
						JSONObject jo = (JSONObject) banks.opt(i);
						if (jo != null) {
							Map<String, String> map = new HashMap<String, String>();
							// Server field typeName becomes "bankname" and bankId becomes "id";
							// optString gives an empty string when either field is missing.
							map.put("bankname", jo.optString("typeName"));
							map.put("id", jo.optString("bankId"));
							arrayList.add(map);
						}
					}
				}
				// An empty "data" array leaves the list empty, so the no-data text is shown and
				// the ListView is hidden.
				if (arrayList.size() > 0) {
					tv_no_data.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				listAdapter.setData(arrayList);
			} else {
				// A non-zero code leaves the current list untouched and passes the server's "msg"
				// to T.showShort.
				T.showShort(getApplicationContext(),
						json.optString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once this is null, the null check in any late callback skips the dismiss.
		mDialog = null;
	}
}
