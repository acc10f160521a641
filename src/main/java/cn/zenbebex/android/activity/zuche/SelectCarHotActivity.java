/*
 * Shows the rental car types offered for one hot line and hands the tapped one back to the
 * activity that opened this screen. onCreate reads the town, hot line, one-way flag and use-way
 * code from the starting intent. findView then builds the list and calls getData, which fetches
 * the cars over HTTP or from a response cached under the same URL and parameters. parseJson fills
 * rentCars, and both the Adapter and the item click handler read that list. A tap packs the car's
 * id, name, price and fee text into an intent, sets it as the result and finishes.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.DataCacheBean;
import cn.zenbebex.android.bean.RentCarBean;
import cn.zenbebex.android.db.DataCacheDB;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.ImageUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择车型Activity
 */
public class SelectCarHotActivity extends Activity{

	Adapter adapter;
	/**
	 * Stays null until a response with a non-empty data array is parsed, and each such parse
	 * replaces it with a new list.
	 */
	private ArrayList<RentCarBean>rentCars;
	private ListView car_lv;
	/**
	 * Result code passed to setResult, so the caller must match on this value rather than
	 * RESULT_OK.
	 */
	public static final int SELECTCAR_CODE = 444;
	Dialog mDialog;
	MApplication app;
	DataCacheDB cacheDB;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageoptions;
	/**
	 * Defaults to 0 when the extra is missing, which reaches the final else branch of the price
	 * switch and gives the "元/起)" suffix.
	 */
	private int caruseway;
	private String townID;
	String hotlineid;
	String isOneWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_hot);
		caruseway = getIntent().getIntExtra("caruseway", 0);
		townID = getIntent().getStringExtra("townID");
		hotlineid = getIntent().getStringExtra("hotlineid");
		isOneWay= getIntent().getStringExtra("isOneWay");
		app = MApplication.getInstance();
		cacheDB = app.getDataCacheDB();
		
		imageLoader = app.getImageLoader();
		// The loader comes from the application object, and init runs on it each time this
		// activity is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		findView();
	}
	void findView(){
		TitleView mTitle=(TitleView)findViewById(R.id.title);
        mTitle.setTitle(R.string.xuanchexing);
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				SelectCarHotActivity.this.finish();
			}
		});
		car_lv = (ListView) findViewById(R.id.car_lv);
		adapter = new Adapter();
		car_lv.setAdapter(adapter);
		
		// byNet is true here, so getData skips the cache lookup and goes straight to an HTTP
		// request.
		getData(townID, hotlineid,isOneWay, true);
		car_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, which lines up with rentCars because getCount
				// and getView index the same list.
				RentCarBean carBean=rentCars.get(arg2);
				if(carBean!=null){
					int rentcarid=carBean.getRentcarid();
					String carname=carBean.getType_name();
					String orderMoney=carBean.getDiscount_price()+"";
					// Example: fee text "含油费" with hour price 0.5 and kilo price 2.0 gives
					// "含油费\n超时：0.5元/分钟\n超里程：2.0元/公里"; both prices are doubles, so a decimal always
					// prints.
					String orderInfo=carBean.getFee_includes()+"\n"+
							"超时："+carBean.getHour_price()+"元/分钟\n"+
							"超里程："+carBean.getKilo_price()+"元/公里";
					Intent intent = new Intent();
					intent.putExtra("rentcarid", rentcarid);
					intent.putExtra("carname", carname);
					intent.putExtra("orderMoney", orderMoney);
					intent.putExtra("orderInfo", orderInfo);
					
					// Each suffix ends with ")" to close the " (" added below; for example carname
					// "商务车", discount 300 and caruseway 5 give "商务车 (300元/半日)".
					String price = "";
				    if (caruseway == 6) {
				      price = carBean.getDiscount_price() + "元/趟)";
				    }else if (caruseway == 5) {
				      price =carBean.getDiscount_price() + "元/半日)";
				    }else if (caruseway == 1) {
				      price =carBean.getDiscount_price() + "元/趟)";
				    }else if(caruseway == 4){
					  price =carBean.getDiscount_price() + "元/日)";
				    }else if(caruseway == 3){
				      price =carBean.getDiscount_price() + "元/次)";
				    }else if(caruseway == 2){
				      price =carBean.getDiscount_price() + "元/趟)";
				    }else if(caruseway == 7){
				      price =carBean.getDiscount_price() + "元/起)";
				    }else{
					  price =carBean.getDiscount_price() + "元/起)";
					}
					intent.putExtra("startPrice",carname + " (" + price);
					intent.putExtra("passenger_num",carBean.getPassenger_num());
					setResult(SELECTCAR_CODE, intent);
					SelectCarHotActivity.this.finish();
				}
			}
		});
	}
	/**
	 * 讲参数拼装成字符串 查询本地或者联网访问
	 * @param townID
	 * @param hotlineid
	 * @param isOneWay
	 * @param byNet
	 */
	void getData(String townID,String hotlineid,String isOneWay,Boolean byNet){
		// The cache key is this URL plus params.toString(), the same pair passed to saveDataCache,
		// so a hit needs identical townID, hotlineid and isOneWay values.
		String urlStr = URLManage.GetRentHotCars();
		RequestParams params = new RequestParams();
		params.put("townID", townID);
		params.put("hotlineid", hotlineid);
		params.put("isOneWay", isOneWay);
		//是否联网
		if (byNet) {
			getDataByHttp(urlStr,params);
		}else {
			DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr, params.toString());
			if (cacheBean!=null&&cacheBean.getDatastr()!=null) {
				parseJson(cacheBean.getDatastr());
			}else {
				getDataByHttp(urlStr,params);
			}
		}
	}
	/**
	 * http请求
	 * @param urlString
	 * @param params
	 */
	void getDataByHttp(final String urlString,final RequestParams params) {
		// Every request creates a new dialog and overwrites mDialog, so only the latest one is
		// reachable for dismissal.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if(mDialog != null){
					mDialog.dismiss();
			}
			// The code treats a status of 0 as a network failure and any other status as a server
			// failure, and shows a different message for each.
			if(statusCode ==0){
				T.showLong(getApplicationContext(), R.string.http_failure); 
			}else{
				T.showLong(getApplicationContext(), R.string.server_failure); 
			}
		}

			@Override
			public void onSuccess(JSONObject json) {
			L.i("json", ""+json.toString());
			if(mDialog != null){
				mDialog.dismiss();
			}
			String jsonStr = json.toString();
			// The raw response is cached before parsing, so a body with a nonzero resultcode is
			// cached as well.
			cacheDB.saveDataCache(urlString, params.toString(), jsonStr);
			parseJson(jsonStr);
			}
		});
	}
	/**
	 * 解析json
	 * @param josnStr
	 */
	void parseJson(String josnStr) {
		// The dismiss here also covers the cache path, where no HTTP handler runs to close the
		// dialog.
		if(mDialog!=null){
			mDialog.dismiss();
		}
		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			// A nonzero resultcode leaves the list unchanged and shows no message.
			if (resultcode == 0) {
				JSONArray cars = json.getJSONArray("data");
				// With an empty or missing array, rentCars keeps its previous contents, but
				// notifyDataSetChanged still runs.
				if(cars!=null&&cars.length()>0){
					rentCars = new ArrayList<RentCarBean>();
					for (int i = 0; i < cars.length(); i++){
						JSONObject jo = (JSONObject) cars.opt(i);
						if(jo!=null){
							RentCarBean rentCar=new RentCarBean();
							// optString turns a JSON null into the text "null", so it is mapped to
							// an empty remark, which the adapter displays as "暂无".
							if(TextUtils.equals("null",jo.optString("others"))){
								rentCar.setRemark("");
							}else{
								rentCar.setRemark(jo.optString("others"));
							}
							rentCar.setBrands(jo.optString("brandname"));
							rentCar.setCaruseway_id(jo.optInt("caruseway_id"));
							// The opt getters return 0 or NaN for missing keys, so a car with no
							// price shows 0 rather than failing.
							rentCar.setDiscount_price(jo.optInt("discountprice"));
							rentCar.setFee_includes(jo.optString("feeIncludes"));
							rentCar.setHour_price(jo.optDouble("hourPrice"));
							rentCar.setImg_url(jo.optString("carTypeImage"));
							rentCar.setKilo_price(jo.optDouble("kiloPrice"));
							rentCar.setPassenger_num(jo.optInt("passengerNum"));
							rentCar.setRentcarid(jo.optInt("rentCarID"));
							rentCar.setStart_price(jo.optInt("startPrice"));
							rentCar.setType_name(jo.optString("typeName"));
							rentCars.add(rentCar);
							}
						}
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			L.e("hck", e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing before the activity's window goes away.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
	
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 while rentCars is null, so getView is never asked for a row before data
			// has arrived.
			return rentCars!=null?rentCars.size():0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so only new rows are
			// inflated and looked up.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_cartype,parent, false);
				holder = new ViewHolder();
				holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
				holder.iv_car = (ImageView) view.findViewById(R.id.iv_car);
				holder.tv_cartype = (TextView) view.findViewById(R.id.tv_cartype);
				holder.tv_carbrand = (TextView) view.findViewById(R.id.tv_carbrand);
				holder.tv_clude = (TextView) view.findViewById(R.id.tv_clude);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_km = (TextView) view.findViewById(R.id.tv_km);
				holder.tv_people = (TextView) view.findViewById(R.id.tv_people);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			RentCarBean carBean=rentCars.get(position);
			// The row's price always uses the "/趟" suffix, whatever caruseway is, while the result
			// text chooses its suffix by caruseway.
			String price = carBean.getDiscount_price()+"\uffe5/趟";
			
			holder.tv_cartype.setText(carBean.getType_name());
			holder.tv_carbrand.setText(carBean.getBrands());
			holder.tv_clude.setText(carBean.getFee_includes());
			holder.tv_time.setText("超时：" + carBean.getHour_price() + "元/分钟");
			holder.tv_km.setText("超里程：" + carBean.getKilo_price() + "元/公里");
			holder.tv_people.setText("可乘人数：" + carBean.getPassenger_num() + "人");
			holder.tv_price.setText(price);
			if (TextUtils.isEmpty(carBean.getRemark())) {
				holder.tv_remark.setText("备注：" + "暂无");
			}else{
				holder.tv_remark.setText("备注：" + carBean.getRemark());
			}
			imageLoader.displayImage(carBean.getImg_url(), holder.iv_car, ImageUtil.getOptions());
			return view;
		}

		/**
		 * Holds the row's views so findViewById runs once per inflated row, not on every bind.
		 */
		private class ViewHolder {
			public ImageView iv_car;
			public TextView tv_cartype,tv_carbrand,tv_clude,tv_time,tv_km,tv_people,tv_price,tv_remark;
		}
	}
	
	
}
