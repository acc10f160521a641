/*
 * Shows a list of popular rental lines for the user's saved city code and lets the user open a
 * one-way or round-trip booking for one line. onCreate builds the title and list first, then
 * getData sends one GET request with that city code. The success handler fills the shared
 * lineBeans list and the cityid field, which the adapter then reads. Each row shows the two halves
 * of the line name and up to three vehicle types with prices. Tapping either row button passes
 * that line, a one-way flag and cityid to HotLine2Activity and closes this screen.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.HotLineBean;
import cn.zenbebex.android.bean.TypePrice;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotLineActivity extends Activity {

	private ListView listView;
	/**
	 * Filled only by the success handler in getData and read directly by the adapter, so each
	 * change is followed by notifyDataSetChanged.
	 */
	private ArrayList<HotLineBean> lineBeans = new ArrayList<HotLineBean>();
	private Dialog mDialog;
	/**
	 * Set from the response's "cityid" on each parsed response and forwarded as a string extra on
	 * click; it stays 0 until a response sets it.
	 */
	int cityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_line);

		// findView must run before getData, because the success handler calls notifyDataSetChanged
		// on the adapter created there.
		findView();
		String townID = MApplication.getInstance().getmSpUtil().getCityCode();
		getData(townID);
	}

	void findView() {
		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.hotline);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				HotLineActivity.this.finish();
			}
		});

		listView = (ListView) findViewById(R.id.list);
		adapter = new Adapter();
		listView.setAdapter(adapter);
	}

	void getData(String townID) {
		// The dialog is kept in a field so that either callback and onDestroy can dismiss it.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();

		String urlString = URLManage.GetHotline();
		RequestParams params = new RequestParams();
		params.put("cityId", townID);

		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A status code of 0 is reported as a network failure; any other code is reported
				// as a server failure.
				if (0 == statusCode) {
					T.showLong(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showLong(getApplicationContext(),
							R.string.server_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}
				try {
					// getInt throws if "cityid" is missing or not a number, so the catch runs
					// before resultcode is read and the list keeps its old rows.
					cityid=json.getInt("cityid");
					int resultcode = json.getInt("resultcode");
					if (resultcode == 0) {
						// Clearing first makes a new successful response replace the rows rather
						// than append to them; an empty "data" array leaves an empty list.
						lineBeans.clear();
						JSONArray jarr = json.getJSONArray("data");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject jo = jarr.getJSONObject(i);
							HotLineBean bean = new HotLineBean();
							bean.setHotlineid(jo.optInt("hotlineid"));
							bean.setImgUrl(jo.optString("ImgUrl"));
							bean.setLinename(jo.optString("linename"));
							bean.setTargetid(jo.optString("targetid"));
							bean.setTargetcity(jo.optString("targetCity"));
							// getJSONArray, unlike the opt calls around it, throws when a line has
							// no "typeprice" array. That stops the whole loop in the catch below,
							// which still notifies the adapter of the rows added so far.
							JSONArray typepriceJa = jo.getJSONArray("typeprice");
							for (int j = 0; j < typepriceJa.length(); j++) {
								TypePrice priceBean = new TypePrice();
								JSONObject jo1 = typepriceJa.getJSONObject(j);
								priceBean.setRound(jo1.optString("round"));
								priceBean.setRoundPrice(jo1
										.optString("roundprice"));
								priceBean.setSingle(jo1.optString("single"));
								priceBean.setSinglePrice(jo1.optString("singleprice"));
								priceBean.setTypename(jo1.optString("typename"));
								
								// Types are appended in server order, and the adapter shows at
								// most the first three.
								bean.getTypePrices().add(priceBean);
							}
							lineBeans.add(bean);
						}
						adapter.notifyDataSetChanged();

					} else {
						// For a nonzero resultcode the server's "msg" text is shown; if "msg" is
						// absent, getString throws into the catch and no toast appears.
						String msg = json.getString("msg");
						T.showShort(getApplicationContext(), msg);
					}
				} catch (Exception e) {
					L.e(e.toString());
					// Notifying here lets rows parsed before the exception appear.
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Nulling after dismiss lets a callback that arrives later skip its dismiss through its
		// null check.
		mDialog = null;
	}

	Adapter adapter;

	class Adapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return lineBeans != null ? lineBeans.size() : 0;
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
			// Row views are inflated once and cached in a ViewHolder tag; recycled rows skip
			// inflation, so every field below must be reset on each bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_hotline, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.hotline = (TextView) convertView
						.findViewById(R.id.hotline);
				holder.hotline2 = (TextView) convertView
						.findViewById(R.id.hotline2);
				holder.t11 = (TextView) convertView.findViewById(R.id.t11);
				holder.t12 = (TextView) convertView.findViewById(R.id.t12);
				holder.t13 = (TextView) convertView.findViewById(R.id.t13);
				holder.t21 = (TextView) convertView.findViewById(R.id.t21);
				holder.t22 = (TextView) convertView.findViewById(R.id.t22);
				holder.t23 = (TextView) convertView.findViewById(R.id.t23);
				holder.t31 = (TextView) convertView.findViewById(R.id.t31);
				holder.t32 = (TextView) convertView.findViewById(R.id.t32);
				holder.t33 = (TextView) convertView.findViewById(R.id.t33);
				holder.single_bt=(Button) convertView.findViewById(R.id.single_bt);
				holder.round_bt=(Button)convertView.findViewById(R.id.round_bt);
				convertView.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder) convertView
					.getTag();
			HotLineBean bean = lineBeans.get(position);
			// A limit of -1 keeps trailing empty parts: "A-B" gives ["A","B"], "A-" gives
			// ["A",""], and a name with no dash gives ["A"], which the length check below handles.
			String[] hotCity=bean.getLinename().split("-", -1);
			if (hotCity[0] != null) {
				holder.hotline.setText(hotCity[0]);
			}
			if (hotCity.length > 1 && hotCity[1] != null) {
				holder.hotline2.setText(hotCity[1]);
			} else {
				holder.hotline2.setText("");
			}
			
			ArrayList<TypePrice> typePrices=bean.getTypePrices();
			if(typePrices!=null){
				// Each of the three rows is made visible or invisible on every bind, because a
				// recycled view may still show another line's prices; INVISIBLE keeps the row's
				// space. With two types, rows one and two are filled and row three is hidden.
				if (typePrices.size() >= 1) {
					holder.t11.setVisibility(View.VISIBLE);
					holder.t12.setVisibility(View.VISIBLE);
					holder.t13.setVisibility(View.VISIBLE);
					TypePrice typePrice=typePrices.get(0);
					holder.t11.setText(typePrice.getTypename());
					holder.t12.setText(typePrice.getSingle()+" "+typePrice.getSinglePrice());
					holder.t13.setText(typePrice.getRound()+" "+typePrice.getRoundPrice());
				}else {
					holder.t11.setVisibility(View.INVISIBLE);
					holder.t12.setVisibility(View.INVISIBLE);
					holder.t13.setVisibility(View.INVISIBLE);
				}
				if (typePrices.size() >= 2) {
					holder.t21.setVisibility(View.VISIBLE);
					holder.t22.setVisibility(View.VISIBLE);
					holder.t23.setVisibility(View.VISIBLE);
					TypePrice typePrice=typePrices.get(1);
					holder.t21.setText(typePrice.getTypename());
					holder.t22.setText(typePrice.getSingle()+" "+typePrice.getSinglePrice());
					holder.t23.setText(typePrice.getRound()+" "+typePrice.getRoundPrice());
				}else{
					holder.t21.setVisibility(View.INVISIBLE);
					holder.t22.setVisibility(View.INVISIBLE);
					holder.t23.setVisibility(View.INVISIBLE);
				}
				if (typePrices.size() >= 3) {
					holder.t31.setVisibility(View.VISIBLE);
					holder.t32.setVisibility(View.VISIBLE);
					holder.t33.setVisibility(View.VISIBLE);
					TypePrice typePrice=typePrices.get(2);
					holder.t31.setText(typePrice.getTypename());
					holder.t32.setText(typePrice.getSingle()+" "+typePrice.getSinglePrice());
					holder.t33.setText(typePrice.getRound()+" "+typePrice.getRoundPrice());
				}else{
					holder.t31.setVisibility(View.INVISIBLE);
					holder.t32.setVisibility(View.INVISIBLE);
					holder.t33.setVisibility(View.INVISIBLE);
				}
			}
			
			// Both buttons carry the bean itself, so onClick reads the line from the tag instead
			// of from a position.
			holder.round_bt.setTag(bean);
			holder.single_bt.setTag(bean);
			holder.round_bt.setOnClickListener(this);
			holder.single_bt.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// single_bt sends isoneway "1"; any other view, including round_bt, sends "0".
			int isoneway=v.getId()==R.id.single_bt?1:0;
			HotLineBean bean=(HotLineBean)v.getTag();
			if(bean!=null){
				Intent intent=new Intent(getApplicationContext(), HotLine2Activity.class);
				intent.putExtra("targetcity", bean.getTargetcity());
				intent.putExtra("isoneway", isoneway+"");
				intent.putExtra("hotlineid", bean.getHotlineid()+"");
				intent.putExtra("cityid", cityid+"");
				intent.putExtra("targetid", bean.getTargetid());
				
				String[] cityNames = bean.getLinename().split("-", -1);
				// Padding to two elements keeps cityNames[1] in range for names without a dash.
				if (cityNames.length < 2) {
					cityNames = new String[] { cityNames[0], "" };
				}
				// Either half that equals the literal compared here is replaced by the longer
				// literal before being sent as "cityname" or "targename".
				if ("北京".equals(cityNames[0])) {
					cityNames[0] = "北京市区";
				}
				if ("北京".equals(cityNames[1])) {
					cityNames[1] = "北京市区";
				}
				intent.putExtra("cityname", cityNames[0]);
				intent.putExtra("targename", cityNames[1]);
				startActivity(intent);
				// Finishing after the start removes this list from the back stack.
				HotLineActivity.this.finish();
			}
		}

		/**
		 * getView fills t11 to t33 by row and then column: column one holds the type name, column
		 * two the single text and price, and column three the round text and price.
		 */
		private class ViewHolder {
			public TextView hotline;
			public TextView hotline2;
			public TextView t11, t12, t13, t21, t22, t23, t31, t32, t33;
			public Button single_bt,round_bt;

		}

	}

}
