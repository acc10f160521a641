/*
 * Shows rating entries, each an EvaluationBean, as evaluationitem rows with a masked reviewer
 * name, a formatted date, a star score, the text and a head image. getView reuses holders through
 * the view tag and formats the date with TimeUtil. It loads the head image through the global
 * ImageLoader instance using ImageUtil's head options. getCount and getData treat a null list as
 * empty.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.EvaluationBean;
import cn.zenbebex.android.util.ImageUtil;
import cn.zenbebex.android.util.TimeUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 评价数据填充器
 */
public class EvaluationAdapter extends BaseAdapter {
	private final static String TAG = "EvaluationAdapter";
	
	private LayoutInflater inflater = null;
	private MApplication app;
	private ArrayList<EvaluationBean> data;
	private Activity activity;
	DisplayImageOptions displayImageoptions;
	ImageLoader imageLoader;

	public EvaluationAdapter() {
	}

	public EvaluationAdapter(Activity a, ArrayList<EvaluationBean> d) {
		activity = a;
		data = d;
		app = MApplication.getInstance();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	public ArrayList<EvaluationBean> getData() {
		return data == null ? new ArrayList<EvaluationBean>() : data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// convertView is reassigned so the same variable is returned for both fresh and
			// recycled rows.
			convertView = inflater.inflate(R.layout.evaluationitem, null);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headimage);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar1);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The bean's raw date string is converted by TimeUtil.getStringToCal before display.
		String date = TimeUtil.getStringToCal(data.get(position).getDate());
		// Masks the name to its first character plus **, e.g. "abc" shows as a**; an empty name
		// makes substring throw and the catch shows just **, while a null name shows as null**.
		try {
			holder.name.setText(data.get(position).getName().substring(0, 1) + "**");
		} catch (Exception e) {
			holder.name.setText(data.get(position).getName() + "**");
		}
		holder.date.setText(date);
		holder.ratingBar.setRating(data.get(position).getScore());
		holder.content.setText(data.get(position).getContent());
		// Uses the ImageLoader singleton with ImageUtil's head options for every row.
		ImageLoader.getInstance().displayImage(data.get(position).getHeadImage(), holder.headImage, ImageUtil.getHeadOptions());
		return convertView;
	}
	
	/**
	 * Caches one row's name, date, image, content and rating views, stored as the row's tag.
	 */
	private class ViewHolder {
		public TextView name;
		public TextView date;
		public ImageView headImage;
		public TextView content;
		public RatingBar ratingBar;
	}
}
