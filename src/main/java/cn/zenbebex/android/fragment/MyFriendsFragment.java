/*
 * Shows the signed-in user's friends as a four-column pull-to-refresh grid, paged from the server,
 * with a sentinel tile kept as the last item. onActivityCreated wires up the views and fires the
 * first getData request. Pull-down resets to page 1 and sets refresh so the next success clears
 * the list, while pull-up advances pageIndex and appends. arrayList is shared by the fragment and
 * its Adapter: each successful response strips the sentinel, appends the page's friends, re-adds
 * the sentinel and hands the list back to the adapter. Tapping the sentinel opens
 * InviteFriendsActivity, and tapping any other tile opens the dialer with that friend's tel.
 */
package cn.zenbebex.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.more.InviteFriendsActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.ImageUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyFriendsFragment extends Fragment {
	private FragmentActivity mActivity;
	private MyFriendsFragment.Adapter listAdapter;
	private PullToRefreshGridView gv_friends;
	private ArrayList<Map<String, String>> arrayList;
	private View mParent;
	private LinearLayout ll_no_friends;
	private Dialog mDialog;
	private int pageSize = 20;
	/**
	 * pageIndex is 1-based; failed or empty page loads roll it back so the next pull-up asks for
	 * the same page again.
	 */
	private int pageIndex = 1;
	/**
	 * True only after a pull-down; it tells onSuccess to clear the list before adding, and tells
	 * the rollback checks to leave pageIndex alone.
	 */
	private boolean refresh = false;
	private ImageLoader imageLoader;
	private MApplication app;
	SharePreferenceUtil spUtil;

	/**
	 * Stores the index in the arguments Bundle so it survives the fragment being recreated;
	 * getShownIndex reads it back, defaulting to 0.
	 */
	public static MyFriendsFragment newInstance(int index) {
		MyFriendsFragment f = new MyFriendsFragment();

		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);

		return f;
	}

	public int getShownIndex() {
		return getArguments().getInt("index", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_invite_record,
				container, false);
		return view;
	}

	/**
	 * Runs after onCreateView, so getView() returns the inflated layout that initView searches;
	 * spUtil must be set before getData, which reads it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		imageLoader = app.getImageLoader();
		mParent = getView();
		mActivity = getActivity();
		initView();
		getData();
	}

	private void initView() {
		ll_no_friends = (LinearLayout) mParent
				.findViewById(R.id.ll_no_friends);
		gv_friends = (PullToRefreshGridView) mParent
				.findViewById(R.id.gv_friends);
		// The list starts with only the sentinel, so the grid shows that tile before the first
		// response arrives; its id "0" equals its position, which getView relies on.
		arrayList = new ArrayList<Map<String, String>>();

		// The last grid item is always the "add friend" entry
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "添加好友");
		map.put("tel", "000000000000");
		map.put("img", "src");
		map.put("id", "0");
		arrayList.add(map);

		listAdapter = new Adapter(arrayList);

		gv_friends.setAdapter(listAdapter);
		gv_friends.getRefreshableView().setNumColumns(4);
		gv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The sentinel is always at size()-1, so the position alone tells it apart from a
				// friend.
				if(position == arrayList.size()-1){
					startActivity(new Intent(mActivity, InviteFriendsActivity.class));
				}else{
					try {
						String tel  = arrayList.get(position).get("tel");
						// ACTION_DIAL only fills in the number; if no app handles it,
						// startActivity throws and the toast is shown instead.
						Intent call=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
						startActivity(call);
					}catch (Exception e) {
						T.showShort(mActivity, R.string.no_tel_app);
						e.printStackTrace();
					}
				}
			}
		});
		gv_friends.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		gv_friends.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		gv_friends.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resets paging; the list is cleared in onSuccess rather than here, so the old
				// tiles stay visible until the new page arrives.
				pageIndex = 1;
				refresh = true;
				getData();
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageIndex++;
				refresh = false;
				getData();
			}
		});
	}

	/**
	 * Builds the paged request from the user id, key and current pageSize and pageIndex; the
	 * response handler updates arrayList, pageIndex and the empty-state view.
	 */
	void getData() {
		String urlStr = URLManage.UserInviteList();
		RequestParams params = new RequestParams();
		params.put("userid", spUtil.getUserid());
		params.put("pagesize", "" + pageSize);
		params.put("pageindex", "" + pageIndex);
		params.put("checkcode", spUtil.getkey());
		HttpUtil.get(urlStr, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// Undoes the pull-up increment so a failed page is requested again; after a
				// pull-down pageIndex is already 1 and is left as is.
				if (!refresh && pageIndex > 1) {
					pageIndex--;
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (gv_friends != null) {
					gv_friends.onRefreshComplete();
				}
				// Status 0 means no HTTP response was received, so a network message is shown
				// rather than a server one.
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
					int resultcode = json.getInt("resultcode");
					// Stops the pull spinner before the result is checked, so it also stops on a
					// nonzero resultcode.
					gv_friends.onRefreshComplete();
					if (resultcode == 0) {
						if (refresh && arrayList != null) {
							arrayList.clear();
						}
						JSONArray friends = json.getJSONObject("data").getJSONArray("v1friends");
						// An empty page means the end was reached: for example, pageIndex 2 after
						// a pull-up that returns no friends goes back to 1, so the next pull-up
						// asks for page 2 again.
						if (friends != null && friends.length() == 0) {
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
						// Drop the trailing "add friend" entry before appending
						if (arrayList.size() > 0) {
							// Removing the sentinel first lets new friends land after the existing
							// ones; after a refresh clear the list is empty and nothing is
							// removed.
							arrayList.remove(arrayList.size() - 1);
						}
						if (friends != null && friends.length() > 0) {
							for (int i = 0; i < friends.length(); i++) {
								JSONObject jo = (JSONObject) friends.opt(i);
								if (jo != null) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", jo.optString("name"));
									map.put("tel", jo.optString("tel"));
									map.put("img", jo.optString("img"));
									// Each id equals the position the entry gets: with [A, B,
									// sentinel] and a page holding C, the sentinel is removed, C
									// gets id "2" and the new sentinel gets id "3".
									map.put("id", String.valueOf(arrayList.size()));
									arrayList.add(map);
								}
							}
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", "添加好友");
						map.put("tel", "000000000000");
						map.put("img", "src");
						map.put("id", String.valueOf(arrayList.size()));
						
						arrayList.add(map);
						// If only the sentinel is left the user has no friends, so the empty-state
						// layout is shown.
						if(arrayList.size()==1){
							ll_no_friends.setVisibility(View.VISIBLE);
						}else{
							ll_no_friends.setVisibility(View.GONE);
						}
					}else {
						// Same rollback as onFailure, applied to a server-side error code.
						if (!refresh && pageIndex > 1) {
							pageIndex--;
						}
						T.showShort(mActivity, json.optString("msg"));
					}
					L.i("debug", "get data over  size is "+arrayList.size()+"");
					// Hands the same list object back and calls notifyDataSetChanged so the grid
					// redraws; this also runs when resultcode is nonzero.
					listAdapter.setData(arrayList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Holds a reference to the fragment's arrayList, so changes made in onSuccess appear once
	 * setData notifies the grid.
	 */
	class Adapter extends BaseAdapter {
		private ArrayList<Map<String, String>> arrList;

		public Adapter(ArrayList<Map<String, String>> arrayList) {
			this.arrList = arrayList;
		}

		public void setData(ArrayList<Map<String, String>> arrayList) {
			this.arrList = arrayList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return arrList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			MyFriendsFragment.Adapter.ViewHolder holder = null;
			String id = arrList.get(position).get("id");
			if (convertView == null) {
				view = mActivity.getLayoutInflater().inflate(
						R.layout.item_my_friends, parent, false);
				holder = new MyFriendsFragment.Adapter.ViewHolder();
				holder.name_tv = (TextView) view.findViewById(R.id.tv_name);
				holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
				holder.iv_head.setTag(id);
				view.setTag(holder);
			} else {
				holder = (MyFriendsFragment.Adapter.ViewHolder) view.getTag();
			}
			// The row is looked up through its stored id rather than its position; this works
			// because every id is set equal to its index when the entry is added.
			String name = arrList.get(Integer.valueOf(id)).get("name");
			String img = arrList.get(Integer.valueOf(id)).get("img");
			L.i("debug", " position is "+position+"img is "+img);
			holder.name_tv.setText(name);
			// "src" marks the sentinel, drawn with the add_friends icon and grey text; any other
			// non-empty img is treated as an image address and loaded by imageLoader.
			if(!TextUtils.isEmpty(img)){
				if("src".equals(img)){
					holder.iv_head.setImageResource(R.drawable.add_friends);
					holder.name_tv.setTextColor(ColorStateList.valueOf(Color.parseColor("#c4c4c4")));
				}else{
					holder.name_tv.setTextColor(ColorStateList.valueOf(Color.parseColor("#000000")));
					imageLoader.displayImage(img, holder.iv_head, ImageUtil.getHeadOptions());
				}
			}else{
				// Cancels any pending load on a recycled ImageView so an earlier friend's picture
				// cannot replace the default head.
				imageLoader.cancelDisplayTask(holder.iv_head);
				holder.name_tv.setTextColor(ColorStateList.valueOf(Color.parseColor("#000000")));
				holder.iv_head.setImageResource(R.drawable.head_passenger);
			}
			return view;
		}

		private class ViewHolder {
			public TextView name_tv;
			public ImageView iv_head;
		}
	}
}
