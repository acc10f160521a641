/*
 * Lists orders on the rating screen, each a string map, as item_evaluate_service rows showing the
 * order number, departure time and start address. When "isremark" equals "1", getView fills in and
 * shows the remark layout and the grade layout; otherwise it hides both. getCount and getData
 * treat a null list as empty. In that case getData returns a new list that the adapter does not
 * keep.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * cn.zenbebex.android.adapter.EvaluateServiceAdapter: 评价服务数据填充器
 */

public class EvaluateServiceAdapter extends BaseAdapter {
    private final static String TAG = "EvaluateServiceAdapter";

    private LayoutInflater inflater = null;
    private MApplication app;
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;

    public EvaluateServiceAdapter() {
    }

    public EvaluateServiceAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        app = MApplication.getInstance();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view has no positions to request from getView,
        // which reads the list without a null check.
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

    public ArrayList<HashMap<String, String>> getData() {
        // The fallback list is created on each call and not stored, so items added to it never
        // reach the adapter.
        return data == null ? new ArrayList<HashMap<String, String>>() : data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (vi == null) {
            // Null root: layout params on the item's root element are not applied by the inflater.
            vi = inflater.inflate(R.layout.item_evaluate_service, null);
            holder = new ViewHolder();
            holder.tv_is_remark = (TextView) vi.findViewById(R.id.tv_is_remark);//是否评价
            holder.tv_depart_time = (TextView) vi.findViewById(R.id.tv_depart_time);//订单时间
            holder.tv_depart_place = (TextView) vi.findViewById(R.id.tv_depart_place);//订单地点
            holder.tv_order_id = (TextView) vi.findViewById(R.id.tv_order_id);//订单号
            holder.tv_remark_content = (TextView) vi.findViewById(R.id.tv_remark_content);//评价内容
            holder.ratingBar = (RatingBar) vi.findViewById(R.id.ratingBar);//评星
            holder.ll_remark_content = (LinearLayout) vi.findViewById(R.id.ll_remark_content);//评价信息布局
            holder.ll_grade = (LinearLayout) vi.findViewById(R.id.ll_grade);//评分布局
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.tv_order_id.setText(data.get(position).get("orderid"));
        holder.tv_depart_time.setText(data.get(position).get("departuretime"));
        holder.tv_depart_place.setText(data.get(position).get("startaddress"));
        // Comparing from the literal keeps a missing isremark from throwing and sends it to the
        // unrated branch.
        if ("1".equals(data.get(position).get("isremark"))) {//已评价
            holder.tv_is_remark.setText("已评价");
            holder.tv_remark_content.setText(data.get(position).get("remarkcontent"));
            // grade must be whole-number text, e.g. "4" sets four stars; Integer.valueOf throws
            // NumberFormatException for a decimal, an empty text or a missing key.
            holder.ratingBar.setRating(Integer.valueOf(data.get(position).get("grade")));
            holder.ll_remark_content.setVisibility(View.VISIBLE);
            holder.ll_grade.setVisibility(View.VISIBLE);
        } else {//未评价
            holder.tv_is_remark.setText("未评价");
            // Both layouts are set in each branch so a recycled row from a rated order does not
            // stay expanded for an unrated one.
            holder.ll_remark_content.setVisibility(View.GONE);
            holder.ll_grade.setVisibility(View.GONE);
        }
        return vi;
    }

    /**
     * Caches one row's views, stored as the row's tag.
     */
    private class ViewHolder {
        public TextView tv_is_remark;
        public TextView tv_depart_time;
        public TextView tv_depart_place;
        public TextView tv_order_id;
        public TextView tv_remark_content;
        public RatingBar ratingBar;
        public LinearLayout ll_remark_content;
        public LinearLayout ll_grade;
    }
}
