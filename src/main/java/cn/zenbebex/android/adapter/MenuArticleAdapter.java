/*
 * Fills a list with article rows taken from a list of string maps. Each row inflates one layout
 * and reuses recycled rows through a ViewHolder, showing the value that each map holds under the
 * key "type".
 */
package cn.zenbebex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenbebex.android.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文章菜单数据填充器: one row per article, showing its title under the key "type".
 */
public class MenuArticleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> data;

    public MenuArticleAdapter(Context context, ArrayList<HashMap<String, String>> d) {
        data = d;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * The position doubles as the row id, so ids are stable only while the list keeps its order.
     */
    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle; recycled rows carry their
        // holder as the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_menu_article, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) vi.findViewById(R.id.tv_title);//文章标题
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        holder.tv_title.setText(data.get(position).get("type"));
        return vi;
    }

    static class ViewHolder {
        TextView tv_title;
    }
}
