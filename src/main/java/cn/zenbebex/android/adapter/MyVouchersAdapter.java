/*
 * Binds voucher records to rows of the item_vouchers layout, where each record is a string map
 * keyed by value, start_time, end_time, total, unuse and use. Rows are recycled through a
 * ViewHolder stored as the view tag. The six TextView lookups therefore happen once per inflated
 * row, and each bind only rewrites the texts.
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

/**
 * 代金券列表
 * 
 */
public class MyVouchersAdapter extends BaseAdapter {
	
	private Activity activity;
	private LayoutInflater inflater = null;
	
	private MApplication app;
    /**
     * May be null; getCount then reports zero rows, so getView is never asked for one.
     */
    private ArrayList<HashMap<String, String>> data;

	public MyVouchersAdapter(){
		
	}
	
	public MyVouchersAdapter(Activity a, ArrayList<HashMap<String, String>> d){
		activity = a;
		data = d;
		app = MApplication.getInstance();
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data==null ? 0 : data.size();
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
		// When no list was given, this returns a new empty list on each call, so items added to it
		// never reach the adapter.
		return data==null ? new ArrayList<HashMap<String, String>>() : data;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;  
		ViewHolder holder;
        // Only a freshly inflated row gets a new holder; a recycled row reuses the one stored by
        // setTag below.
        if(convertView==null) {
        	vi = inflater.inflate(R.layout.item_vouchers, null);
        	holder = new ViewHolder();  
        	holder.tv_value = (TextView)vi.findViewById(R.id.tv_value);
        	holder.tv_start_time = (TextView)vi.findViewById(R.id.tv_start_time);
        	holder.tv_end_time = (TextView)vi.findViewById(R.id.tv_end_time);
        	holder.tv_total = (TextView)vi.findViewById(R.id.tv_total);
        	holder.tv_unuse = (TextView)vi.findViewById(R.id.tv_unuse);
        	holder.tv_use = (TextView)vi.findViewById(R.id.tv_use);  
        	vi.setTag(holder);
        } else{
        	holder = (ViewHolder)vi.getTag();
        }
         
        // Each text is a label plus the map value, and a missing key is concatenated as "null".
        // For example, value "50" gives 代金券面值：50元.
        holder.tv_value.setText("代金券面值："+data.get(position).get("value")+"元");
        holder.tv_start_time.setText("生效日期："+data.get(position).get("start_time"));
        holder.tv_end_time.setText("失效日期："+data.get(position).get("end_time"));
        holder.tv_total.setText("总数量："+data.get(position).get("total")+"张");
        holder.tv_unuse.setText("可用数量："+data.get(position).get("unuse")+"张");
        holder.tv_use.setText("已用数量："+data.get(position).get("use")+"张");
         
        return vi;  
	}
	
	private class ViewHolder {  
		public TextView tv_value, tv_start_time, tv_end_time; 
		public TextView tv_total, tv_unuse, tv_use;
    }  
}
