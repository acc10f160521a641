/*
 * Lists orders in a ListView from maps keyed orderstatusid, departuretime, startaddress and
 * orderid, and lets completed or cancelled orders be deleted on the server. A row's status text
 * comes from ParseOrderStatusUtil and decides whether the delete icon shows. Tapping the icon
 * opens a confirm dialog whose OK calls deleteOrder, which sends a GET built from the order id and
 * the stored user id and check code. Only a result code of 0 removes the row from the shared list
 * and redraws.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.ParseOrderStatusUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {
	private static final String TAG = "MyOrderAdapter";
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	private MApplication app;
	private SharePreferenceUtil spUtil;

	public MyOrderAdapter() {
		super();
	}

	public MyOrderAdapter(Activity activity,ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
		app = MApplication.getInstance();

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
	}

	/**
	 * Logs at error level on every call, as do getItem, getItemId and getView; a null list counts
	 * as 0 rows.
	 */
	public int getCount() {
		Log.e("getCount", "getCount=" + (data == null ? 0 : data.size()));
		return (data == null ? 0 : data.size());
	}

	public Object getItem(int position) {
		Log.e("getItem", "getItem=" + String.valueOf(data.get(position)));
		// Returns the position, not the order map; the map is read only for the log line.
		return position;
	}

	public long getItemId(int id) {
		Log.e("getItemId", "getItemId=" + id);
		return id;
	}

	public ArrayList<HashMap<String, String>> getData() {
		return (data == null ? new ArrayList<HashMap<String, String>>() : data);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("getView", "getView开始绘画");
		View vi = convertView;
		ViewHolder holder = null;
		if (vi == null) {
			vi = inflater.inflate(R.layout.item_order, null);
			holder = new ViewHolder();
			holder.tv_order_status = (TextView) vi.findViewById(R.id.tv_order_status);
			holder.tv_depart_time = (TextView) vi.findViewById(R.id.tv_depart_time);
			holder.tv_depart_place = (TextView) vi.findViewById(R.id.tv_depart_place);
			holder.img_order_delete=(ImageView) vi.findViewById(R.id.img_order_delete);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.tv_order_status.setText(ParseOrderStatusUtil.getOrderStatus(data.get(position).get("orderstatusid")));
		holder.tv_depart_time.setText(data.get(position).get("departuretime"));
		holder.tv_depart_place.setText(data.get(position).get("startaddress"));
		// The delete icon shows only when the parsed status equals one of two labels, completed
		// order or cancelled service; the status is parsed again for each comparison.
		if(ParseOrderStatusUtil.getOrderStatus(data.get(position).get("orderstatusid")).equals("订单完成")||
				ParseOrderStatusUtil.getOrderStatus(data.get(position).get("orderstatusid")).equals("服务取消")){
			holder.img_order_delete.setVisibility(View.VISIBLE);
		}else{
			holder.img_order_delete.setVisibility(View.GONE);
		}
		// A new listener is set on each bind, replacing the one from the row's earlier position,
		// so a recycled row deletes the order it now shows.
		holder.img_order_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog=DialogUtil.getTipsDialog(activity, "提示", "确定删除该订单？", new DialogUtil.OnClickButtonListener() {
					@Override
					public void ok(Bundle bundle) {
						deleteOrder(position);
					}
					@Override
					public void cancel() {
					}
				});
				dialog.show();
			}
		});
		return vi;
	}

	/**
	 * Sends a GET with the order id plus the stored user id and check code. On success, the row that
	 * was at the given position when the request was sent is removed.
	 */
	private void deleteOrder(final int position) {
		String urlString = URLManage.UserOrderDel();
		RequestParams params = new RequestParams();
		final HashMap<String, String> item = data.get(position);
		params.put("orderid", item.get("orderid"));
		params.put("userid", spUtil.getUserid());
		params.put("checkcode", spUtil.getkey());
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				// A status of 0 gets the network-failure message, and any other status gets the
				// server-failure message.
				if (statusCode == 0) {
					T.showShort(activity, R.string.http_failure);
				} else
					T.showShort(activity, R.string.server_failure);
			}
			@Override
			public void onSuccess(JSONObject json) {
				try {
					// A missing resultcode or msg throws JSONException, which is only printed, so
					// the user sees no message.
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						T.showShort(activity, "删除成功");
						// ArrayList.remove(Object) uses HashMap equality, so it drops the first
						// map with equal contents; if the map is no longer in the list, nothing is
						// removed and the redraw still runs.
						data.remove(item);
						notifyDataSetChanged();
					} else {
						String msg = json.getString("msg");
						T.showShort(activity, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private class ViewHolder {
		public TextView tv_order_status;
		public TextView tv_depart_time;
		public TextView tv_depart_place;
		public ImageView img_order_delete;
	}
}
