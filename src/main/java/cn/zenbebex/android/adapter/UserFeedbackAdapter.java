/*
 * Shows a user's feedback history, one UserFeedBackHistoryBean per row of
 * item_user_feed_back_history, each with a CommonItemView title and a state TextView. Rows are
 * recycled through a ViewHolder kept in the view tag. Each bind recolours the state text and
 * shortens the content to fit the title.
 */
package cn.zenbebex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.bean.UserFeedBackHistoryBean;
import cn.zenbebex.android.view.CommonItemView;

import java.util.ArrayList;

/**
 * 意见反馈历史记录
 * 
 */
public class UserFeedbackAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater = null;

	private ArrayList<UserFeedBackHistoryBean> data;

	class ViewHolder {
		public CommonItemView item_user_feed_back_history_civ;
		public TextView item_user_feed_back_history_tv;
	}

	public UserFeedbackAdapter(Context context, ArrayList<UserFeedBackHistoryBean> data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean itself, so callers can cast the item directly.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_user_feed_back_history, null);
			holder = new ViewHolder();
			holder.item_user_feed_back_history_civ = (CommonItemView) view.findViewById(R.id.item_user_feed_back_history_civ);
			holder.item_user_feed_back_history_tv = (TextView) view.findViewById(R.id.item_user_feed_back_history_tv);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The colour is set in both branches, so a recycled row never keeps the previous colour.
		// 已回复 is shown red and every other state gray.
		if (data.get(position).getFeedbackState().equals("已回复")) {
			holder.item_user_feed_back_history_tv.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.item_user_feed_back_history_tv.setTextColor(context.getResources().getColor(R.color.text_gray));
		}

		// Content longer than six characters is cut to its first six plus "...", so "abcdefgh"
		// becomes "abcdef..."; content of exactly six is shown whole.
		if (data.get(position).getFeedbackContent().length() > 6) {
			holder.item_user_feed_back_history_civ.setTitle(data.get(position).getFeedbackContent().substring(0, 6) + "...");
		} else {
			holder.item_user_feed_back_history_civ.setTitle(data.get(position).getFeedbackContent());
		}
		holder.item_user_feed_back_history_tv.setText(data.get(position).getFeedbackState());

		return view;
	}

	/**
	 * Returns the live list, so changes made to it show after the next notifyDataSetChanged.
	 */
	public ArrayList<UserFeedBackHistoryBean> getData() {
		return data;
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setData(ArrayList<UserFeedBackHistoryBean> data) {
		this.data = data;
	}

}
