/*
 * Binds a list of withdrawal records, each held as a string map, to the rows of a list view.
 * getView inflates the row layout only when no recycled row is passed in. It caches the seven
 * TextViews in a ViewHolder kept as the row's tag, then fills them from the keys time, type,
 * change_money, state, card_person, card_num and tip, adding fixed prefixes and the 元 suffix. The
 * list is held by reference, so changes to it show only after notifyDataSetChanged, which
 * BaseAdapter provides.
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
 * 提现记录数据填充器
 */
public class WithdrawCashRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;

    public WithdrawCashRecordAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        // The activity is used only here, to get the inflater, so the adapter must be built with a
        // live activity.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The row count is the list size, so a null list throws here rather than showing an empty
        // list.
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the record map, so a caller that wants the record has to
        // index the list itself.
        return position;
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false, so the list view adds the row itself while the parent still
            // supplies the layout params.
            vi = inflater.inflate(R.layout.item_withdraw_cash_record, parent, false);
            holder = new ViewHolder();
            holder.tv_time = (TextView) vi.findViewById(R.id.tv_time);//申请时间
            holder.tv_type = (TextView) vi.findViewById(R.id.tv_type);//银行
            holder.tv_change_money = (TextView) vi.findViewById(R.id.tv_change_money);//提现金额
            holder.tv_state = (TextView) vi.findViewById(R.id.tv_state);//状态
            holder.tv_card_person = (TextView) vi.findViewById(R.id.tv_card_person);//持卡人
            holder.tv_card_num = (TextView) vi.findViewById(R.id.tv_card_num);//卡号
            holder.tv_tip = (TextView) vi.findViewById(R.id.tv_tip);//备注
            // The holder is kept as the tag so that recycled rows skip the findViewById lookups.
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        HashMap<String, String> item = data.get(position);
        holder.tv_time.setText(item.get("time"));
        holder.tv_type.setText(item.get("type"));
        // A value of 100 shows as 100元, and a missing key shows as null元, because string
        // concatenation turns null into the text null.
        holder.tv_change_money.setText(item.get("change_money") + "元");
        holder.tv_state.setText(item.get("state"));
        holder.tv_card_person.setText("持卡人:" + item.get("card_person"));
        holder.tv_card_num.setText("卡号:" + item.get("card_num"));

        String tip = item.get("tip");
        // Hidden for null or empty remarks. Visibility is reset both ways for recycled rows.
        if (TextUtils.isEmpty(tip)) {
            holder.tv_tip.setVisibility(View.GONE);
        } else {
            holder.tv_tip.setVisibility(View.VISIBLE);
            holder.tv_tip.setText("备注:" + tip);
        }
        return vi;
    }

    /**
     * Static, so it holds no reference to the adapter and stores only the row's views.
     */
    static class ViewHolder {
        TextView tv_time, tv_type, tv_change_money, tv_state, tv_card_person, tv_card_num, tv_tip;
    }
}
