/*
 * Renders special-offer entries, each a string map, into item_discount rows with an icon, a
 * description and a price line. getView branches on the "IsArticle" flag. Articles show their
 * description and content. Other entries map a carusewayId of 1 to 7 to a service label with a
 * price and a matching icon. After either branch, a non-empty imgurl replaces the icon with a
 * remote image loaded through the application's shared ImageLoader. The loader uses options built
 * once in the constructor that show the youhui drawable while loading, for an empty URI and on
 * failure, and cache in memory and on disk.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 特惠活动数据填充器
 */

public class DiscountAdapter extends BaseAdapter {

    /**
     * Inflater obtained from the activity passed to the constructor.
     */
    private LayoutInflater inflater = null;
    /**
     * Application singleton, used here only to obtain the shared ImageLoader.
     */
    private MApplication app;
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;
    /**
     * Scratch values rewritten for each row in getView, so between calls they hold only the last
     * bound row's values.
     */
    private String img_url, isArticle;
    private DisplayImageOptions displayImageoptions;
    private ImageLoader imageLoader;

    public DiscountAdapter() {
    }

    public DiscountAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        app = MApplication.getInstance();
        imageLoader = app.getImageLoader();
        // Built once per adapter and reused for every row's image request.
        displayImageoptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.youhui)
                .showImageForEmptyUri(R.drawable.youhui)
                .showImageOnFail(R.drawable.youhui)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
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
            holder = new ViewHolder();
            // Inflated with a null root, so root layout params from the item layout are not
            // applied by the inflater.
            vi = inflater.inflate(R.layout.item_discount, null);
            holder.img_discount = (ImageView) vi.findViewById(R.id.img_discount);
            holder.tv_description = (TextView) vi.findViewById(R.id.tv_description);
            holder.tv_car_use_way = (TextView) vi.findViewById(R.id.tv_car_use_way);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        img_url = data.get(position).get("imgurl");//活动配图
        isArticle = data.get(position).get("IsArticle");//IsArticle ：1:文章  0：用车模式
        // equals is called on the map value, so every row needs an IsArticle key; only "1" selects
        // the article branch, and any other value selects the car-use branch.
        if (isArticle.equals("1")) {
            // In article rows the two text fields swap roles: the description goes into
            // tv_car_use_way and the Content key goes into tv_description.
            holder.tv_car_use_way.setText(data.get(position).get("description"));
            holder.tv_description.setText(data.get(position).get("Content"));
            holder.img_discount.setImageResource(R.drawable.youhui);
        } else {
            holder.tv_description.setText(data.get(position).get("description"));//优惠描述
            String carUseWay = data.get(position).get("carusewayId");
            // When carusewayId is empty or outside 1–7, tv_car_use_way is cleared and the icon
            // shows youhui.
            holder.tv_car_use_way.setText("");
            holder.img_discount.setImageResource(R.drawable.youhui);
            // Example: carusewayId "3" with price "200" shows 时租￥200一趟 and the hour icon.
            if (!TextUtils.isEmpty(carUseWay)) {
                // Read only for the car-use labels; a missing price key prints as null inside the
                // label.
                String price = data.get(position).get("price");
                if (carUseWay.equals("1")) {//接机
                    holder.tv_car_use_way.setText("接机￥" + price + "一趟");
                    holder.img_discount.setImageResource(R.drawable.discount_icon_pickup);
                } else if (carUseWay.equals("2")) {//送机
                    holder.tv_car_use_way.setText("送机￥" + price + "一趟");
                    holder.img_discount.setImageResource(R.drawable.discount_icon_send_airport);
                } else if (carUseWay.equals("3")) {//时租
                    holder.tv_car_use_way.setText("时租￥" + price + "一趟");
                    holder.img_discount.setImageResource(R.drawable.discount_icon_hour);
                } else if (carUseWay.equals("4")) {//日租
                    holder.tv_car_use_way.setText("日租￥" + price + "一趟");
                    holder.img_discount.setImageResource(R.drawable.discount_icon_day);
                } else if (carUseWay.equals("5")) {//半日租
                    holder.tv_car_use_way.setText("半日租￥" + price + "一趟");
                    holder.img_discount.setImageResource(R.drawable.discount_icon_half_day);
                } else if (carUseWay.equals("6")) {//热门线路
                    holder.tv_car_use_way.setText("热门线路￥" + price + "一趟");
                    holder.img_discount.setImageResource(R.drawable.discount_icon_hotline);
                } else if (carUseWay.equals("7")) {//随叫随到
                    // Codes 6 and 7 both use the hotline icon; only their labels differ.
                    holder.tv_car_use_way.setText("随叫随到￥" + price + "一趟");
                    holder.img_discount.setImageResource(R.drawable.discount_icon_hotline);
                }
            }
        }
        // Runs after both branches, so a row with an image path shows the remote picture in place
        // of whichever icon was set above; the relative path is appended to a fixed host.
        if (!TextUtils.isEmpty(img_url)) {
            imageLoader.displayImage("http://admin.rental.example" + img_url, holder.img_discount, displayImageoptions);
        }
        return vi;
    }

    /**
     * Caches one row's icon and two text views, stored as the row's tag.
     */
    static class ViewHolder {
        ImageView img_discount;
        TextView tv_description, tv_car_use_way;
    }

}
