/*
 * Fills the address search list from SearchBean items, inflating each row once and reusing
 * recycled rows through a ViewHolder. The first line shows the bean's address value. The second
 * line shows city and district joined together, and it is hidden when both are empty.
 */
package cn.zenbebex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.bean.SearchBean;

import java.util.ArrayList;

/**
 * 地址搜索结果数据填充器: the place name on the first line, city and street address below it.
 */
public class SearchaAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SearchBean> data;

    public SearchaAdapter(Context context, ArrayList<SearchBean> d) {
        data = d;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int id) {
        return id;
    }

    /**
     * getAddress fills the name line, and city plus district fill the second line, whatever the
     * field names suggest.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_search_address, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) vi.findViewById(R.id.tv_name);//地点名称
            holder.tv_address = (TextView) vi.findViewById(R.id.tv_address);//城市和地址
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        SearchBean bean = data.get(position);
        holder.tv_name.setText(bean.getAddress());
        // Null parts become "" so that the joined text never contains "null".
        String city = bean.getCity() == null ? "" : bean.getCity();
        String district = bean.getDistrict() == null ? "" : bean.getDistrict();
        // The two parts are joined with no separator, so "石家庄" and "长安区" give "石家庄长安区". If both
        // are null, the result is empty and the line is hidden.
        String address = city + district;
        // Visibility is reset both ways for recycled rows.
        if (TextUtils.isEmpty(address)) {
            holder.tv_address.setVisibility(View.GONE);
        } else {
            holder.tv_address.setVisibility(View.VISIBLE);
            holder.tv_address.setText(address);
        }
        return vi;
    }

    static class ViewHolder {
        TextView tv_name, tv_address;
    }
}
