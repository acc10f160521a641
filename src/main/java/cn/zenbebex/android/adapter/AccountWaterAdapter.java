/*
 * Fills item_account_water rows from a list of string maps, each describing one account movement
 * with its time, kind, amount, balance and serial numbers. getView reuses a row's ViewHolder from
 * the view tag, then sets each TextView by map key. It picks the sign and colour of the amount
 * from the "type" value and hides the order-number field when a record has none. The count comes
 * from the list, and items and ids are just positions.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenbebex.android.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 账目流水数据填充器
 */

public class AccountWaterAdapter extends BaseAdapter {
    /**
     * Inflater obtained from the activity passed to the constructor.
     */
    private LayoutInflater inflater = null;
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;

    public AccountWaterAdapter() {
    }

    public AccountWaterAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_account_water, parent, false);
            holder = new ViewHolder();
            holder.tv_time = (TextView) vi.findViewById(R.id.tv_time);//时间
            holder.tv_type = (TextView) vi.findViewById(R.id.tv_type);//类型
            holder.tv_change_money = (TextView) vi.findViewById(R.id.tv_change_money);//变化金额
            holder.tv_account_money = (TextView) vi.findViewById(R.id.tv_account_money);//账户余额
            holder.tv_water_id = (TextView) vi.findViewById(R.id.tv_water_id);//流水号
            holder.tv_order_id = (TextView) vi.findViewById(R.id.tv_order_id);//订单号
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.tv_time.setText(data.get(position).get("time"));
        // Only the exact string 收入 counts as income; any other value, including null, takes the
        // red minus branch, e.g. change_money "12.5" shows +12.5元 for income and -12.5元 otherwise.
        String type = data.get(position).get("type");
        if ("收入".equals(type)) {
            // Colour is set in both branches so a recycled row never keeps the colour from the
            // previous record's branch.
            holder.tv_change_money.setTextColor(Color.argb(0xE3, 0x9E, 0xC4, 0x07));
            holder.tv_change_money.setText("+" + data.get(position).get("change_money") + "元");
        } else {
            holder.tv_change_money.setTextColor(Color.RED);
            holder.tv_change_money.setText("-" + data.get(position).get("change_money") + "元");
        }
        // The label text comes from the "do" key; "type" only chooses the sign and colour above.
        holder.tv_type.setText(data.get(position).get("do"));
        holder.tv_account_money.setText("余额:" + data.get(position).get("account_money") + "元");
        holder.tv_water_id.setText("流水号:" + data.get(position).get("water_id"));

        String orderid = data.get(position).get("order_id");
        // An empty or missing order id hides the field; VISIBLE is restored otherwise because
        // recycled rows may arrive hidden.
        if (TextUtils.isEmpty(orderid)) {
            holder.tv_order_id.setVisibility(View.GONE);
        } else {
            holder.tv_order_id.setVisibility(View.VISIBLE);
            holder.tv_order_id.setText("订单号:" + orderid);
        }
        return vi;
    }

    /**
     * Caches one row's six TextViews, stored as the row's tag.
     */
    static class ViewHolder {
        TextView tv_time, tv_change_money, tv_type, tv_account_money, tv_water_id, tv_order_id;
    }
}
