/*
 * Shows the replies of a feedback thread, each a FeedBackReplyBean, as item_asked_feed_back rows
 * with a date and text. getView picks each row's background and text from the reply's user id. An
 * empty id or "0" gives a white row with the bare content, and any other id gives a gray row
 * prefixed with the replier's name. getData and setData expose the list; setData only swaps the
 * reference.
 */
package cn.zenbebex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.bean.FeedBackReplyBean;

import java.util.List;

public class AskedUserFeedBackAdapter extends BaseAdapter {

    private List<FeedBackReplyBean> data;
    private Context context;
    /**
     * Inflater obtained from the activity passed to the constructor.
     */
    private LayoutInflater inflater = null;

    public AskedUserFeedBackAdapter(Context context, List<FeedBackReplyBean> data) {
        super();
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
        // Returns the bean itself, so callers can read the reply from the clicked position.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            // Inflated with a null root, so the inflater does not apply layout params declared on
            // the item's root element.
            view = inflater.inflate(R.layout.item_asked_feed_back, null);
            holder = new ViewHolder();
            holder.item_asked_feed_back_ll = (LinearLayout) view.findViewById(R.id.item_asked_feed_back_ll);
            holder.item_asked_feed_back_tv = (TextView) view.findViewById(R.id.item_asked_feed_back_tv);
            holder.item_asked_feed_back_time = (TextView) view.findViewById(R.id.item_asked_feed_back_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.item_asked_feed_back_time.setText(data.get(position).getReplyDate());
        // Example: user id "0" shows the content alone on white, while id "5" shows
        // "<username>回复：<content>" on gray.
        if (!TextUtils.isEmpty(data.get(position).getReplyUserID())) {
            if (data.get(position).getReplyUserID().equals("0")) {
                // The background is set in every branch so a recycled row does not keep the gray
                // of an earlier reply.
                holder.item_asked_feed_back_ll.setBackgroundResource(R.color.white);
                holder.item_asked_feed_back_tv.setText(data.get(position).getReplyContent());
            } else {
                holder.item_asked_feed_back_ll.setBackgroundResource(R.color.gray);
                holder.item_asked_feed_back_tv.setText(data.get(position).getUsername() + "回复：" + data.get(position).getReplyContent());
            }
        } else {
            holder.item_asked_feed_back_ll.setBackgroundResource(R.color.white);
            holder.item_asked_feed_back_tv.setText(data.get(position).getReplyContent());
        }
        return view;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {
        public LinearLayout item_asked_feed_back_ll;
        public TextView item_asked_feed_back_tv;
        public TextView item_asked_feed_back_time;
    }

    public List<FeedBackReplyBean> getData() {
        return data;
    }

    /**
     * Replaces the list reference only; the list view redraws from it after notifyDataSetChanged
     * is called.
     */
    public void setData(List<FeedBackReplyBean> data) {
        this.data = data;
    }

}
