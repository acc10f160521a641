/*
 * Shows a paged, pull-to-refresh list of orders for the currently selected town and opens a
 * confirmation screen when a row is tapped. onResume, a town pick and a pull-down all reset to
 * page 1 with refresh set, while a pull-up moves to the next page; each then calls getData.
 * getData shows a loading dialog and sends an HTTP GET. The response handler passes the JSON to
 * parseJson, which either replaces or extends orderList and then notifies the adapter, which reads
 * that same list. When a later page fails or comes back empty, pageIndex is stepped back so the
 * next pull-up asks for that page again.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.WindOrderList;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.CityPick;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.util.TimeUtil;
import cn.zenbebex.android.view.TitleView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class CarShareActivity extends Activity {
	private PullToRefreshListView lv_my_car_share;
	private TitleView mTitle;
	private WindAdapter orderAdapter;
	private TextView tv_no_data;
	/**
	 * Shared with WindAdapter by reference, so rows added or cleared here appear after
	 * notifyDataSetChanged without handing the adapter a new list.
	 */
	ArrayList<WindOrderList.Data> orderList;
	private String townId;
	private int pageSize = 10;
	private int pageIndex = 1;
	/**
	 * Read by parseJson: true clears the old rows before adding the new page, false appends the
	 * page to the rows already shown.
	 */
	private boolean refresh = false;
	private MApplication app;
	private Dialog mDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_share);
		app = MApplication.getInstance();
		// Starting town comes from the stored city code; the town picker replaces it and every
		// later request sends the new value.
		townId = app.getmSpUtil().getCityCode();
		initView();
	}

	void initView() {
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		lv_my_car_share = (PullToRefreshListView) findViewById(R.id.lv_my_car_share);
		orderList = new ArrayList<WindOrderList.Data>();
		orderAdapter = new WindAdapter(this, orderList);
		lv_my_car_share.setAdapter(orderAdapter);
		lv_my_car_share
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list position is offset by one, so position 1 maps to orderList
						// index 0.
						String orderid = orderList.get(position - 1).orderid;
						Intent intent = new Intent(CarShareActivity.this,
								RideOrderConfirmationActivity.class);
						intent.putExtra("orderId",
								orderid);
						// The result of this screen is checked in onActivityResult.
						startActivityForResult(intent, 0);
					}
				});

		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.my_car_share);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitle.setRightIco(R.drawable.ico_down);
		mTitle.setRightButton(app.getmSpUtil().getCity(),
				new TitleView.OnRightButtonClickListener() {

					@Override
					public void onClick(View button) {
						CityPick cp = new CityPick(townId);
						cp.show(CarShareActivity.this,
								new DialogUtil.OnClickButtonListener() {

									@Override
									public void ok(Bundle bundle) {
										String town = bundle.getString("town");
										String city = bundle.getString("city");
										townId = bundle.getString("townCode");
										mTitle.setRightText(city + town);
										// Picking a town starts again at page 1 with refresh set,
										// so the old town's rows are cleared once the new response
										// parses.
										pageIndex = 1;
										refresh = true;
										getData();
									}

									@Override
									public void cancel() {
									}
								});
					}
				});
		// 设置PullRefreshListView上拉加载时显示的内容
		lv_my_car_share.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多");
		lv_my_car_share.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载");
		// 设置OnRefreshListener2监听，在监听中调用上拉和下拉的对应方法
		lv_my_car_share.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The pull-down header shows the current date and time as the last update.
				String label = DateUtils.formatDateTime(CarShareActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageIndex = 1;
				refresh = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// pageIndex is raised before the request and refresh is cleared so the page is
				// appended; a failed or empty page undoes the increment.
				pageIndex++;
				refresh = false;
				getData();
			}
		});
	}

	void getData() {
		RequestParams params = new RequestParams();
		params.put("pageSize", "" + pageSize);
		params.put("pageCurrent", "" + pageIndex);
		params.put("townId", townId);

		// A new loading dialog is made on each request and mDialog keeps only the latest one.
		mDialog = DialogUtil.getLoadingDialog(this);
		mDialog.show();
		String urlStr = URLManage.GetWindOrderList();
		getDataByHttp(urlStr, params);
	}

	void getDataByHttp(String urlString, RequestParams params) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null)
					mDialog.dismiss();
				lv_my_car_share.onRefreshComplete();
				// Only pages after the first are stepped back, for example a failed page 3 leaves
				// pageIndex at 2, so pageIndex never goes below 1.
				if (pageIndex > 1)
					pageIndex--;
				// A status code of 0 means no HTTP response arrived, which gets the
				// network-failure message; any other code gets the server-failure message.
				if (statusCode == 0) {
					T.showShort(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showShort(getApplicationContext(),
							R.string.server_failure);
				}
			}

			public void onSuccess(JSONObject json) {
				L.i("json", "" + json.toString());
				if (mDialog != null)
					mDialog.dismiss();
				String jsonStr = json.toString();
				parseJson(jsonStr);
			}
		});
	}

	void parseJson(String josnStr) {
		if (mDialog != null)
			mDialog.dismiss();
		try {
			Gson gson = new Gson();
			WindOrderList result = gson.fromJson(josnStr, WindOrderList.class);
			// Only a result code of 0 touches the list; the old rows are cleared only here, so a
			// refresh that fails keeps the rows already shown.
			if (result.resultcode == 0) {
				if (refresh) {
					if (orderList != null) {
						orderList.clear();
					}
				}
				// An empty page adds nothing and steps a later page back, for example page 4 empty
				// returns pageIndex to 3.
				if (result.data.size() == 0) {
					if (pageIndex > 1)
						pageIndex--;
				} else {
					for (WindOrderList.Data wind : result.data) {
						orderList.add(wind);
					}
				}
				// The empty label follows the list after the merge, so it shows only when no rows
				// are left at all.
				if (orderList.size() <= 0)
					tv_no_data.setVisibility(View.VISIBLE);
				else
					tv_no_data.setVisibility(View.GONE);
				orderAdapter.notifyDataSetChanged();
			} else {
				// A non-zero result code adds nothing, steps back an advanced page and updates the
				// empty-state label for the rows already shown.
				if (pageIndex > 1)
					pageIndex--;
				if (orderList != null && orderList.size() <= 0)
					tv_no_data.setVisibility(View.VISIBLE);
				else
					tv_no_data.setVisibility(View.GONE);
			}
			// Stops the pull header or footer animation for both result-code branches.
			lv_my_car_share.onRefreshComplete();
		} catch (Exception e) {
			e.printStackTrace();
			orderAdapter.notifyDataSetChanged();
			lv_my_car_share.onRefreshComplete();
			T.showShort(getApplicationContext(), R.string.server_failure);
		}
	}

	/**
	 * Runs after onCreate and after each return to this screen, so the first page is always
	 * reloaded and the rows are replaced.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pageIndex = 1;
		refresh = true;
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the confirmation screen ends with its REQUES_TCODE result, this list screen closes
		// as well.
		if (resultCode == RideOrderConfirmationActivity.REQUES_TCODE) {
			finish();
		}
	}

	class WindAdapter extends BaseAdapter {

		private ArrayList<WindOrderList.Data> arrays = new ArrayList<WindOrderList.Data>();
		private LayoutInflater inflater = null;
		private Activity activity;

		public WindAdapter(Activity context,
				ArrayList<WindOrderList.Data> arrays) {
			activity = context;
			this.arrays = arrays;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrays.size();
		}

		/**
		 * Returns the position rather than the row; the click handler reads orderList directly.
		 */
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
			View vi = convertView;
			ViewHolder holder;
			// A new row view gets a holder with its text views looked up once; reused rows take
			// that holder from their tag.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.item_wind_order, null);
				holder = new ViewHolder();
				holder.tv_start_city = (TextView) vi
						.findViewById(R.id.tv_start_city);
				holder.tv_price = (TextView) vi.findViewById(R.id.tv_price);
				holder.tv_start_time = (TextView) vi
						.findViewById(R.id.tv_start_time);
				holder.tv_car_type = (TextView) vi
						.findViewById(R.id.tv_car_type);
				holder.tv_num = (TextView) vi.findViewById(R.id.tv_num);
				holder.tv_remark = (TextView) vi.findViewById(R.id.tv_remark);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			holder.tv_start_city.setText(arrays.get(position).startcity + "->"
					+ arrays.get(position).endcity);
			// The price is shown with a per-seat suffix appended.
			holder.tv_price.setText(arrays.get(position).windprice + "￥/座");
			holder.tv_start_time.setText(TimeUtil.str2Time(arrays
					.get(position).depaturetime));
			holder.tv_car_type.setText(arrays.get(position).typename);
			holder.tv_num.setText(arrays.get(position).lastnum);
			// An empty or null remark shows a placeholder so no row is left with a bare label.
			if (TextUtils.isEmpty(arrays.get(position).remark))
				holder.tv_remark.setText("备注：暂无");
			else
				holder.tv_remark
						.setText("备注：" + arrays.get(position).remark);
			return vi;
		}

		class ViewHolder {
			TextView tv_start_city;
			TextView tv_price;
			TextView tv_start_time;
			TextView tv_car_type;
			TextView tv_num;
			TextView tv_remark;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the latest loading dialog from outliving the activity if a
		// response has not arrived yet.
		if (mDialog != null)
			mDialog.dismiss();
		mDialog = null;
	}
}
