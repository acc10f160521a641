/*
 * Shows a five-row summary of invited friends by level, each row giving a friend count and a
 * cash-back total fetched from the server. onActivityCreated caches the application, preference
 * helper, view and activity. It then builds the list view and its adapter over an empty shared
 * list and starts the request. The response handler appends one map per level to that same list
 * and notifies the adapter, which reads each map's count and money text when drawing rows. Tapping
 * row n opens the account-flow activity with level n+1.
 */
package cn.zenbebex.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.AccountWaterActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyAllFriendsFragment extends Fragment{
	
	public static MyAllFriendsFragment newInstance(int index) {
		// Same pattern as other fragments: the index lives in the argument bundle so it survives
		// recreation, and getShownIndex reads it back with 0 as default.
		MyAllFriendsFragment f = new MyAllFriendsFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}
	
	private FragmentActivity mActivity;
	private View mParent;
	private ListView lv_all_friends;
	/**
	 * The adapter holds arrayList by reference, so rows appended in the response handler appear
	 * after notifyDataSetChanged without rebuilding the adapter.
	 */
	private Adapter listAdapter;
	/**
	 * Checked for null before dismissal in both response callbacks.
	 */
	private Dialog mDialog;
	private ArrayList<Map<String, String>> arrayList;
	SharePreferenceUtil spUtil;
	private MApplication app;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_all_friends, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = MApplication.getInstance();
		// spUtil must be set before getData reads the user id and key, and mParent and mActivity
		// before initView looks up views.
		spUtil = app.getmSpUtil();
		mParent = getView();
		mActivity = getActivity();
		
		// initView has to come first so that arrayList and listAdapter exist before the response
		// handler appends to them.
		initView();
		
		getData();
	}
	
	private void initView() {
		arrayList = new ArrayList<Map<String,String>>();
		listAdapter = new Adapter(arrayList);
		
		lv_all_friends = (ListView)mParent.findViewById(R.id.lv_all_friends);
		lv_all_friends.setAdapter(listAdapter);
		lv_all_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity, AccountWaterActivity.class);
				// Positions 0 to 4 map to level strings "1" to "5", matching the order rows are
				// appended; for example, tapping the third row sends level "3".
				intent.putExtra("flag", "2");
				intent.putExtra("level", String.valueOf(position+1));
				startActivity(intent);
			}
		});
	}
	
	void getData() {
		// The user id and check code come from preferences, while pagesize and pageindex are both
		// sent as "0".
		String urlStr = URLManage.UserInviteList();
		RequestParams params = new RequestParams();
		params.put("userid", spUtil.getUserid());
		params.put("pagesize", "0");
		params.put("pageindex", "0");
		params.put("checkcode", spUtil.getkey());
		
		HttpUtil.get(urlStr, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Status 0 means no HTTP response arrived and is reported as a network failure;
				// any other status is reported as a server failure.
				if (statusCode == 0) {
					T.showShort(mActivity, R.string.http_failure);
				} else {
					T.showShort(mActivity, R.string.server_failure);
				}
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					// getInt throws if resultcode is missing or not numeric, and the catch below
					// only prints the trace, leaving the list empty.
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						// optJSONObject returns null for a missing object, so a response lacking
						// data, invitedata or any of v1 to v5 throws on the next call and lands in
						// the catch. Because all ten values are read before any row is added, such
						// a failure leaves the list unchanged.
						String v1count = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v1").optString("usercount");
						String v1money = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v1").optString("totalmoney");
						String v2count = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v2").optString("usercount");
						String v2money = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v2").optString("totalmoney");
						String v3count = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v3").optString("usercount");
						String v3money = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v3").optString("totalmoney");
						String v4count = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v4").optString("usercount");
						String v4money = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v4").optString("totalmoney");
						String v5count = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v5").optString("usercount");
						String v5money = json.optJSONObject("data").optJSONObject("invitedata").optJSONObject("v5").optString("totalmoney");
						
						// Each map holds display-ready text. For example, a v1 count of 3 and
						// total of 12.5 give 一级好友(3人) and 返现(12.5元). Rows are added in level order
						// 1 to 5.
						Map<String, String> map = new HashMap<String, String>();
						map.put("count", "一级好友(" + v1count + "人)");
						map.put("money", "返现(" + v1money + "元)");
						arrayList.add(map);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("count", "二级好友(" + v2count + "人)");
						map1.put("money", "返现(" + v2money + "元)");
						arrayList.add(map1);
						Map<String, String> map2 = new HashMap<String, String>();
						map2.put("count", "三级好友(" + v3count + "人)");
						map2.put("money", "返现(" + v3money + "元)");
						arrayList.add(map2);
						Map<String, String> map3 = new HashMap<String, String>();
						map3.put("count", "四级好友(" + v4count + "人)");
						map3.put("money", "返现(" + v4money + "元)");
						arrayList.add(map3);
						Map<String, String> map4 = new HashMap<String, String>();
						map4.put("count", "五级好友(" + v5count + "人)");
						map4.put("money", "返现(" + v5money + "元)");
						arrayList.add(map4);
						
						listAdapter.notifyDataSetChanged();
					} else {
						// A nonzero resultcode shows the server's msg text as a toast and adds no
						// rows.
						T.showShort(mActivity, json.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	class Adapter extends BaseAdapter {
		private ArrayList<Map<String, String>> arrList;

		public Adapter(ArrayList<Map<String, String>> arrayList) {
			this.arrList = arrayList;
		}

		@Override
		public int getCount() {
			return arrList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their two text views cached in a holder stored as the tag;
			// recycled rows reuse that holder and skip findViewById.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.tel_list_view, parent, false);
				holder = new ViewHolder();
				holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				holder.tel_tv = (TextView) convertView.findViewById(R.id.tel_tv);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// The count text goes into name_tv and the money text into tel_tv.
			String count = arrList.get(position).get("count");
			String money = arrList.get(position).get("money");
			holder.name_tv.setText(count);
			holder.tel_tv.setText(money);

			return convertView;
		}

		private class ViewHolder {
			public TextView name_tv;
			public TextView tel_tv;
		}
	}
}
