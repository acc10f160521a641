/*
 * Binds a list of string maps, one per stored-value record, to rows of the item_account layout for
 * a list view. The two-argument constructor stores the list and gets an inflater from the
 * activity. getCount sizes the list from that list. getView fills each row by key lookup, reusing
 * a recycled row's ViewHolder so findViewById runs only when a row is first inflated. The
 * no-argument constructor leaves the list and the inflater null.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.content.Context;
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
 * 账户信息数据填充器
 */

public class AccountAdapter extends BaseAdapter {

    /**
     * Inflater obtained from the activity passed to the constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * Row maps read by key in getView; the caller's list is held by reference, so later edits to
     * it appear once the list view redraws.
     */
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;

    public AccountAdapter() {
    }

    public AccountAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, boxed as an Integer, rather than the row map; getItemId
     * likewise echoes the position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated with the parent
        // for layout params but not attached, since the list view attaches rows itself.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_account, parent, false);
            holder = new ViewHolder();
            holder.tv_money = (TextView) vi.findViewById(R.id.tv_money);//储值金额
            holder.tv_store_time = (TextView) vi.findViewById(R.id.tv_store_time);//储值时间
            holder.tv_effective_time = (TextView) vi.findViewById(R.id.tv_effective_time);//生效时间
            holder.tv_invalid_time = (TextView) vi.findViewById(R.id.tv_invalid_time);//失效时间
            holder.tv_status = (TextView) vi.findViewById(R.id.tv_status);//状态
            holder.tv_return_time = (TextView) vi.findViewById(R.id.tv_return_time);//退款日期
            holder.tv_month_return_count = (TextView) vi.findViewById(R.id.tv_month_return_count);//每月返券数
            holder.tv_value = (TextView) vi.findViewById(R.id.tv_value);//单券面值
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // A missing key gives null from the map, which string concatenation prints as the text
        // "null".
        holder.tv_money.setText("活动金额：" + data.get(position).get("money") + "元");
        holder.tv_store_time.setText("存入日期：" + data.get(position).get("store_time"));
        holder.tv_effective_time.setText("生效日期：" + data.get(position).get("effective_time"));
        holder.tv_invalid_time.setText("到期日期：" + data.get(position).get("invalid_time"));
        holder.tv_status.setText("状　　态：" + data.get(position).get("status"));

        holder.tv_month_return_count.setText("每月返券数：" + data.get(position).get("return_count") + "张");
        holder.tv_value.setText("单券面值：" + data.get(position).get("value") + "元");
        String return_time = data.get(position).get("return_time");
        // Rows without a refund date hide the field and collapse its space; the VISIBLE in the
        // other branch is needed because a recycled row may have been hidden for an earlier
        // record.
        if (TextUtils.isEmpty(return_time)) {
            holder.tv_return_time.setVisibility(View.GONE);
        } else {
            holder.tv_return_time.setVisibility(View.VISIBLE);
            // Shows only the first ten characters of the stored value, so a non-empty value must
            // have at least ten characters.
            holder.tv_return_time.setText("退款日期：" + return_time.substring(0, 10));
        }
        return vi;
    }

    /**
     * Caches one row's eight TextViews; it is stored as the row's tag so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {
        TextView tv_money, tv_store_time, tv_effective_time, tv_invalid_time, tv_status, tv_return_time, tv_month_return_count, tv_value;
    }

}
