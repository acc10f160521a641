/*
 * Lists coupons in a ListView, one row per map in the supplied list, showing the values under the
 * keys couponname, worth and expirydate. Rows are recycled through a ViewHolder stored as the
 * view's tag, so the three view lookups run only when a row is first inflated.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCouponAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Inflater obtained from the activity passed to the constructor.
	 */
	private LayoutInflater inflater = null;
	private MApplication app;

	/**
	 * Leaves the list and inflater null; getCount then returns 0, so no row is asked for.
	 */
	public MyCouponAdapter() {
		super();
	}
	
	public MyCouponAdapter(Activity activity,ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
		app = MApplication.getInstance();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return (data == null ? 0 : data.size());
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the coupon map; read getData() at that index for the
		// row's values.
		return position;
	}
	@Override
	public long getItemId(int id) {
		return id;
	}
	public ArrayList<HashMap<String, String>> getData() {
		// With no list set, a new empty list is returned, so items added to it do not reach the
		// adapter.
		return (data == null ? new ArrayList<HashMap<String, String>>() : data);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;
		if (vi == null) {
			vi = inflater.inflate(R.layout.item_coupon, null);
			holder = new ViewHolder();
			holder.tv_coupon_name = (TextView) vi.findViewById(R.id.tv_coupon_name);
			holder.tv_worth = (TextView) vi.findViewById(R.id.tv_worth);
			holder.tv_expiry_date = (TextView) vi.findViewById(R.id.tv_expiry_date);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.tv_coupon_name.setText(data.get(position).get("couponname"));
		holder.tv_worth.setText(data.get(position).get("worth"));
		holder.tv_expiry_date.setText(data.get(position).get("expirydate"));
		return vi;
	}
	private class ViewHolder {
		public TextView tv_coupon_name;
		public TextView tv_worth;
		public TextView tv_expiry_date;
	}
}
