/*
 * Shows rent-car-life entries as rows of item_rent_car_life, where each entry is a string map with
 * Title, ImgUrl and CreateTime. The constructor takes the image loader and its display options
 * from the MApplication singleton. getView hands each row's image to that loader and fills the
 * title and creation time directly. No holder is used, so every bind repeats the findViewById
 * lookups.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.util.L;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class RentCarLifeAdapter extends BaseAdapter {
	
	private static final String TAG = "RentCarLifeAdapter";
	
	private Activity activity;
	private LayoutInflater inflater = null;
	
	private MApplication app;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageoptions;
	
    private ArrayList<HashMap<String, String>> data;

	public RentCarLifeAdapter(){
		
	}
	
	public RentCarLifeAdapter(Activity a, ArrayList<HashMap<String, String>> d){
		activity = a;
		data = d;
		
		app = MApplication.getInstance();
		// The loader and the display options both come from the application instance, so image
		// settings are configured there rather than here.
		imageLoader = app.getImageLoader();
		displayImageoptions = app.getRentCarLifeDisplayImageoptions();
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int id) {
		return id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		// Inflates only when no recycled row is offered; the views below are looked up again on
		// every call.
		if(convertView==null)
			vi = inflater.inflate(R.layout.item_rent_car_life, null);
		
		ImageView img_rent_car_life = (ImageView)vi.findViewById(R.id.img_rent_car_life);
		
		TextView tv_title = (TextView)vi.findViewById(R.id.tv_title);
		tv_title.setText(data.get(position).get("Title"));
		
		final String img_url = data.get(position).get("ImgUrl");
		// The first two characters of ImgUrl are dropped before it is appended to the fixed host,
		// so "xy/a.jpg" becomes "/a.jpg". A missing ("null") or shorter value sets the default
		// drawable, so a recycled row never keeps the previous row's image.
		if(img_url != null && img_url.length() >= 2 && !"null".equals(img_url)){
			// Logs the trimmed path that the next line appends to the host.
			L.i(TAG, img_url.substring(2, img_url.length()));
			imageLoader.displayImage("http://admin.rental.example"+img_url.substring(2, img_url.length()), img_rent_car_life, displayImageoptions);
		}else
			img_rent_car_life.setImageResource(R.drawable.default_rent_car_life);
		
		TextView tv_create_time = (TextView)vi.findViewById(R.id.tv_create_time);
		// A missing CreateTime key passes null to setText.
		tv_create_time.setText(data.get(position).get("CreateTime"));
		
		return vi;
	}

}
