/*
 * Shows the car types available for one usage mode and town, lets the user pick one, and hands the
 * choice back to the calling screen as an activity result. onCreate reads the two intent extras
 * and findView sets up the list, then calls getData, which here always goes to the network.
 * getDataByHttp caches the raw response under the URL and the parameter string, then parseJson
 * rebuilds rentCars and refreshes the adapter. rentCars is shared by the adapter and the click
 * listener. mDialog is the loading dialog, which the network callbacks, parseJson and onDestroy
 * each dismiss.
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
import android.widget.AdapterView.OnItemClickListener;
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
 * 按用车方式(caruseway)和城镇ID(townID)选择车型的列表
 */
public class SelectCarActivity extends Activity {

	/**
	 * Passed to setResult as the result code when a car is chosen.
	 */
	public static final int SELECTCAR_CODE = 444;
	private ListView car_lv;
	Adapter adapter;
	private String townID;
	private int caruseway;
	DataCacheDB cacheDB;
	Dialog mDialog;
	/**
	 * Stays null until a parse with a non-empty data array succeeds; the adapter reports zero rows
	 * until then.
	 */
	private ArrayList<RentCarBean> rentCars;
	MApplication app;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageoptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car);
		// A missing extra gives 0, which matches none of the price branches and falls into the
		// "元/起" suffix.
		caruseway = getIntent().getIntExtra("caruseway", 0);
		townID = getIntent().getStringExtra("townID");
		app = MApplication.getInstance();
		cacheDB = app.getDataCacheDB();
		imageLoader = app.getImageLoader();
		// Configures the image loader before any row's displayImage call in getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		findView();
	}

	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.xuanchexing);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});

		car_lv = (ListView) findViewById(R.id.car_lv);

		adapter = new Adapter();
		car_lv.setAdapter(adapter);

		// byNet is true, so the list is always fetched from the server here and the cache-first
		// branch in getData is not taken.
		getData(caruseway + "", townID, true);

		car_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The row position indexes rentCars directly, because the adapter's row count is
				// rentCars.size().
				RentCarBean carBean = rentCars.get(arg2);
				if (carBean != null) {
					int rentcarid = carBean.getRentcarid();
					String carname = carBean.getType_name();
					String orderMoney = carBean.getDiscount_price() + "";
					// Builds a three-line fee summary from the included fees, the overtime rate
					// and the over-distance rate.
					String orderInfo = carBean.getFee_includes() + "\n"
							+ "超时：" + carBean.getHour_price() + "元/分钟\n"
							+ "超里程：" + carBean.getKilo_price() + "元/公里";
					Intent intent = new Intent();
					intent.putExtra("rentcarid", rentcarid);
					intent.putExtra("carname", carname);
					intent.putExtra("orderMoney", orderMoney);
					intent.putExtra("orderInfo", orderInfo);
					String price = "";

					// The closing parenthesis sits in each suffix and the opening one is added
					// below. For example, caruseway 5, a discount price of 200 and the name "X"
					// give startPrice "X (200元/半日)".
					if (caruseway == 6) {
						price = carBean.getDiscount_price() + "元/趟)";
					} else if (caruseway == 5) {
						price = carBean.getDiscount_price() + "元/半日)";
					} else if (caruseway == 1) {
						price = carBean.getDiscount_price() + "元/趟)";
					} else if (caruseway == 4) {
						price = carBean.getDiscount_price() + "元/日)";
					} else if (caruseway == 3) {
						price = carBean.getDiscount_price() + "元/次)";
					} else if (caruseway == 2) {
						price = carBean.getDiscount_price() + "元/趟)";
					} else if (caruseway == 7) {
						price = carBean.getDiscount_price() + "元/起)";
					} else {
						price = carBean.getDiscount_price() + "元/起)";
					}

					intent.putExtra(
							"startPrice",
							carname + " (" + price);
					intent.putExtra("passenger_num", carBean.getPassenger_num());
					setResult(SELECTCAR_CODE, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Both values go into the request parameters. Their string form, together with the URL, is the
	 * cache key that the cache branch reads and getDataByHttp writes.
	 */
	void getData(String caruseway, String townID, Boolean byNet) {
		String urlStr = URLManage.GetRentCarList();
		RequestParams params = new RequestParams();
		params.put("caruseway", caruseway);
		params.put("townID", townID);

		if (byNet) {
			getDataByHttp(urlStr, params);
		} else {
			// 先从本地取数据
			DataCacheBean cacheBean = cacheDB.getDataCahe(urlStr,
					params.toString());
			// Cache hit: parses the stored JSON with no dialog and no request. A miss, or a row
			// with no data string, falls back to the network.
			if (cacheBean != null && cacheBean.getDatastr() != null) {
				parseJson(cacheBean.getDatastr());
			} else {
				// 本地取不到，从网上取
				getDataByHttp(urlStr, params);
			}
		}
	}

	void getDataByHttp(final String urlString, final RequestParams params) {
		// 网络请求数据
		mDialog = DialogUtil.getLoadingDialog(SelectCarActivity.this);
		mDialog.show();
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject json) {

				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				String jsonStr = json.toString();
				// The key is the same URL and params.toString() pair that getData looks up, so a
				// later cache read finds this response.
				cacheDB.saveDataCache(urlString, params.toString(), jsonStr);
				parseJson(jsonStr);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status code of 0 means no HTTP response arrived, so a connection message is
				// shown; any other code is reported as a server error.
				if (statusCode == 0) {
					// 网络连接问题
					T.showLong(getApplicationContext(),
							R.string.http_failure);
				} else {
					// 服务器问题
					T.showLong(getApplicationContext(),
							R.string.server_failure);
				}
			}

		});

	}

	/**
	 * Used both for fresh responses and for cached ones, so it dismisses the dialog itself
	 * whatever path led here.
	 */
	void parseJson(String josnStr) {
		if (mDialog != null) {
			mDialog.dismiss();
		}

		try {
			JSONObject json = new JSONObject(josnStr);
			int resultcode = json.getInt("resultcode");
			// A nonzero resultcode leaves the list unchanged and shows the server's msg text. A
			// missing resultcode throws and ends in the catch block.
			if (resultcode == 0) {
				// 请求数据成功
				JSONArray cars = json.getJSONArray("data");
				// rentCars is replaced only when data has at least one entry. An empty array keeps
				// whatever list was shown before, and the adapter is still notified.
				if (null != cars && cars.length() > 0) {
					// car信息
					rentCars = new ArrayList<RentCarBean>();
					// 得到数据
					for (int i = 0; i < cars.length(); i++) {
						// 取一个
						JSONObject jo = (JSONObject) cars.opt(i);
						if (jo != null) {
							RentCarBean rentCar = new RentCarBean();

							// optString turns a JSON null into the text "null". Storing an empty
							// remark instead makes the row show "备注：暂无".
							if ("null".equals(jo.optString("remark"))) {
								rentCar.setRemark("");
							} else {
								rentCar.setRemark(jo.optString("remark"));
							}
							rentCar.setBrands(jo.optString("brands"));
							rentCar.setCaruseway_id(jo.optInt("caruseway_id"));
							rentCar.setDiscount_price(jo
									.optInt("discount_price"));
							rentCar.setFee_includes(jo
									.optString("fee_includes"));
							rentCar.setHour_price(jo.optDouble("hour_price"));
							rentCar.setImg_url(jo.optString("img_url"));
							rentCar.setKilo_price(jo.optDouble("kilo_price"));
							rentCar.setPassenger_num(jo.optInt("passenger_num"));
							rentCar.setRentcarid(jo.optInt("rentcarid"));
							// Unlike the opt* calls, getInt/getString throw if the key is absent.
							// That aborts the whole parse into the catch block: rentCars keeps the
							// items built so far, and the catch block notifies the adapter.
							rentCar.setStart_price(jo.getInt("start_price"));
							rentCar.setType_name(jo.getString("type_name"));
							rentCars.add(rentCar);
						}
					}

				}
				// Notified after the loop so the list redraws once with the complete set.
				adapter.notifyDataSetChanged();
			} else {
				T.showShort(getApplicationContext(),
						json.optString("msg"));
			}

		} catch (Exception e) {
			// 解析异常
			L.e("hck", e.toString());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the activity goes away. Clearing the field makes
		// the null checks in any later network callback skip the dismiss.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	/**
	 * listview Adapter
	 * 
	 */
	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards the period before the first successful parse, when rentCars is still null.
			return rentCars != null ? rentCars.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the bean; the click listener reads beans from
			// rentCars instead.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewgroup) {

			View view = convertView;
			ViewHolder holder = null;
			// A fresh row is inflated and its child views are looked up once, then stored in the
			// tag. A recycled row reuses that holder, so no lookups are repeated.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_cartype, viewgroup, false);
				holder = new ViewHolder();

				holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
				holder.iv_car = (ImageView) view.findViewById(R.id.iv_car);
				holder.tv_cartype = (TextView) view
						.findViewById(R.id.tv_cartype);
				holder.tv_carbrand = (TextView) view
						.findViewById(R.id.tv_carbrand);
				holder.tv_clude = (TextView) view.findViewById(R.id.tv_clude);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_km = (TextView) view.findViewById(R.id.tv_km);
				holder.tv_people = (TextView) view.findViewById(R.id.tv_people);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			RentCarBean carBean = rentCars.get(i);
			holder.tv_cartype.setText(carBean.getType_name());
			holder.tv_carbrand.setText(carBean.getBrands());
			holder.tv_clude.setText(carBean.getFee_includes());
			holder.tv_time.setText("超时：" + carBean.getHour_price() + "元/分钟");
			holder.tv_km.setText("超里程：" + carBean.getKilo_price() + "元/公里");
			holder.tv_people.setText("可乘人数：" + carBean.getPassenger_num() + "人");

			String price = "";
			// Same usage-mode mapping as the click listener, but with a ￥ suffix and no
			// parenthesis. For example, caruseway 4 and a price of 200 show "200￥/日".
			if (caruseway == 6) {
				price = carBean.getDiscount_price() + "￥/趟";
			} else if (caruseway == 5) {
				price = carBean.getDiscount_price() + "￥/半日";
			} else if (caruseway == 1) {
				price = carBean.getDiscount_price() + "￥/趟";
			} else if (caruseway == 4) {
				price = carBean.getDiscount_price() + "￥/日";
			} else if (caruseway == 3) {
				price = carBean.getDiscount_price() + "￥/次";
			} else if (caruseway == 2) {
				price = carBean.getDiscount_price() + "￥/趟";
			} else if (caruseway == 7) {
				price = carBean.getDiscount_price() + "￥/起";
			} else {
				price = carBean.getDiscount_price() + "￥/起";
			}

			holder.tv_price.setText(price);
			if (TextUtils.isEmpty(carBean.getRemark())) {
				holder.tv_remark.setText("备注：暂无");
			} else {
				holder.tv_remark.setText("备注：" + carBean.getRemark());
			}
			// Loads the car picture into the row's image view using the shared display options.
			imageLoader.displayImage(carBean.getImg_url(), holder.iv_car,ImageUtil.getOptions());
			return view;
		}

		/**
		 * Caches one row's child views so getView can rebind a recycled row without calling
		 * findViewById again.
		 */
		private class ViewHolder {
			public ImageView iv_car;
			public TextView tv_remark;
			public TextView tv_cartype;
			public TextView tv_carbrand;
			public TextView tv_clude;
			public TextView tv_time;
			public TextView tv_km;
			public TextView tv_people;
			public TextView tv_price;
		}

	}
}
