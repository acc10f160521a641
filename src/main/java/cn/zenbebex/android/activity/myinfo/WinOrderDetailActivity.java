/*
 * Shows the passenger orders of one ride order as a list and lets the user cancel individual ones.
 * The list and the parent order's status both arrive as intent extras; no list data is fetched
 * here. The inner adapter reads the outer winData directly and shows each row's status, passenger,
 * head count, prepayment (unit amount times head count) and times. A cancel button appears only
 * while the parent status is outside a fixed set of finished or running states and the row itself
 * is not cancelled. A confirmed cancel sends a GET request and, on success, finishes the whole
 * activity. The title's right button opens FeeRelusActivity.
 */
package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.WinOrderDetailBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.DialogUtil.OnClickButtonListener;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;
import cn.zenbebex.android.view.TitleView.OnLeftButtonClickListener;
import cn.zenbebex.android.view.TitleView.OnRightButtonClickListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinOrderDetailActivity extends Activity {

	private ListView listview;
	private WinOrderDetailAdapter winAdapter;
	/**
	 * Taken unchanged from the "winData" extra; the adapter indexes it by list position and
	 * nothing here adds to or removes from it.
	 */
	private ArrayList<WinOrderDetailBean> winData;
	private SharePreferenceUtil spUtil;
	private String verifycode;
	private MApplication app;
	private Dialog mDialog;
	/**
	 * Status of the parent order from the "orderStatus" extra. It decides for every row whether
	 * cancelling is still offered.
	 */
	private String orderStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_win_order_detail);
		app = MApplication.getInstance();
		spUtil = app.getmSpUtil();
		verifycode = spUtil.getkey();
		// Must run before init, because the adapter that init attaches reads winData for its
		// count.
		getIntentInit();
		init();
	}

	private void init() {
		listview = (ListView) findViewById(R.id.win_detail_lv);

		TitleView mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.ride_order_confir_passenger_list);
		mTitle.setLeftButton("", new OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		mTitle.setRightButton(R.string.deduction_relus,
				new OnRightButtonClickListener() {

					@Override
					public void onClick(View button) {
						startActivity(new Intent(WinOrderDetailActivity.this,
								FeeRelusActivity.class));
					}
				});

		// winAdapter is always null on a fresh onCreate, so the first branch creates and attaches
		// the adapter.
		if (winAdapter == null) {
			winAdapter = new WinOrderDetailAdapter(this);
			listview.setAdapter(winAdapter);
		} else {
			winAdapter.notifyDataSetChanged();
		}

	}

	private void getIntentInit() {
		winData = (ArrayList<WinOrderDetailBean>) getIntent()
				.getSerializableExtra("winData");
		orderStatus = getIntent().getStringExtra("orderStatus");
		// An empty list still opens the screen and only adds the "no data" message.
		if (winData.size() <= 0) {
			T.showShort(this, "没有任何数据");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	/**
	 * Writes the outer mDialog and reads the outer winData, orderStatus and verifycode, so it
	 * works only as an inner class of this activity.
	 */
	public class WinOrderDetailAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Activity activity;

		public WinOrderDetailAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return winData.size();
		}

		@Override
		public Object getItem(int position) {
			return winData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_win_deital_lv,
						parent, false);
				holder = new ViewHolder();

				holder.tv_order_status = (TextView) convertView
						.findViewById(R.id.tv_order_status);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_person_num = (TextView) convertView
						.findViewById(R.id.tv_person_num);
				holder.tv_order_time = (TextView) convertView
						.findViewById(R.id.tv_order_time);
				holder.tv_pay_time = (TextView) convertView
						.findViewById(R.id.tv_pay_time);
				holder.tv_order_money = (TextView) convertView
						.findViewById(R.id.tv_order_money);
				holder.tv_deductime = (TextView) convertView
						.findViewById(R.id.tv_deductime);
				holder.tv_deductmoney = (TextView) convertView
						.findViewById(R.id.tv_deductmoney);

				holder.btn_cancel_order = (Button) convertView
						.findViewById(R.id.btn_cancel_order);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_order_status.setText("订单状态："
					+ winData.get(position).getOrder_status());
			holder.tv_name.setText("乘车人："
					+ winData.get(position).getName()
					+ "（"
					+ winData.get(position).getPassengerphone() + "）");
			// personNum stays 0 when person_num is empty, and that row is hidden; a non-numeric
			// value makes Integer.parseInt throw NumberFormatException.
			int personNum = 0;
			if (TextUtils.isEmpty(winData.get(position).getPerson_num())) {
				holder.tv_person_num.setVisibility(View.GONE);
			} else {
				// recycled rows may have been hidden before
				holder.tv_person_num.setVisibility(View.VISIBLE);
				personNum = Integer.parseInt(winData.get(position)
						.getPerson_num());
			}
			holder.tv_person_num.setText("乘车人数：" + personNum + "人");
			// Left at 0.0 and hidden when order_money is empty; otherwise parsed with
			// Double.parseDouble.
			Double orderMoney = 0d;
			if (TextUtils.isEmpty(winData.get(position).getOrder_money())) {
				holder.tv_order_money.setVisibility(View.GONE);
			} else {
				holder.tv_order_money.setVisibility(View.VISIBLE);
				orderMoney = Double.parseDouble(winData.get(position)
						.getOrder_money());
			}
			holder.tv_order_time.setText("下单时间："
					+ winData.get(position).getCreatetime());
			// Prepayment is the unit amount times the head count: order_money "25.5" with
			// person_num "2" gives "预付款：51.0元". An empty person_num gives 0.0 whatever the amount.
			holder.tv_order_money.setText("预付款：" + orderMoney * personNum
					+ "元");
			holder.tv_pay_time.setText("预支付时间："
					+ winData.get(position).getPay_time());
			// Cancel is offered only when orderStatus matches none of the five listed states and
			// the row's trimmed status is not "已取消". Because equals is called on the literals, a
			// null orderStatus passes all five checks.
			if (!"订单完成".equals(orderStatus) && !"二次付款".equals(orderStatus) && !"服务结束".equals(orderStatus) && !"服务取消".equals(orderStatus) &&!"服务中".equals(orderStatus) &&
					!winData.get(position).getOrder_status().trim().equals("已取消") ) {
				
				holder.tv_deductime.setVisibility(View.GONE);
				holder.tv_deductmoney.setVisibility(View.GONE);
				holder.btn_cancel_order.setVisibility(View.VISIBLE);
				// Runs on each bind, and setOnClickListener replaces the earlier listener, so a
				// recycled button cancels the row it now shows.
				addListener(convertView, holder, position);
			}else {
				holder.btn_cancel_order.setVisibility(View.GONE);
				
				// Deduction amount and cancel time appear only on cancelled rows whose matching
				// field is non-empty; otherwise they are hidden, so values from a recycled row do
				// not carry over.
				if ( winData.get(position).getOrder_status().trim().equals("已取消") && !TextUtils.isEmpty(winData.get(position).getDeductmoney()) ) {
					holder.tv_deductmoney.setVisibility(View.VISIBLE);
					holder.tv_deductmoney.setText("扣费金额："+winData.get(position).getDeductmoney()+"元");
				}else {
					holder.tv_deductmoney.setVisibility(View.GONE);
				}
				
				if ( winData.get(position).getOrder_status().trim().equals("已取消") && !TextUtils.isEmpty(winData.get(position).getDeductime()) ) {
					holder.tv_deductime.setVisibility(View.VISIBLE);
					holder.tv_deductime.setText("取消时间："+winData.get(position).getDeductime());
				}else {
					holder.tv_deductime.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		private void addListener(View v, final ViewHolder holder,
				final int position) {

			holder.btn_cancel_order.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nothing is sent until the user confirms; cancel() is empty, so dismissing
					// the dialog just closes it.
					DialogUtil.getTipsDialog(activity, "提示",
							"取消订单后会根据扣费规则扣除相应费用，确定取消订单？",
							new OnClickButtonListener() {

								@Override
								public void cancel() {

								}

								@Override
								public void ok(Bundle bundle) {
									// Created here and dismissed in cancelHttp's callbacks;
									// onDestroy covers the case where the activity closes first.
									mDialog = DialogUtil.getLoadingDialog(activity);
									mDialog.show();
									RequestParams params = new RequestParams();
									// Identifies the row's order by its windid and owner uid, plus
									// the key read in onCreate.
									params.put("windid", winData.get(position)
											.getWindid());
									params.put("uid", winData.get(position)
											.getUserId());
									params.put("verifycode", verifycode);
									String urlString = URLManage
											.GetWinCancelOrder();
									cancelHttp(urlString, params);

								}
							}).show();
				}
			});
		}

		/**
		 * Sends the cancel request as a GET. It overrides failure handlers for both a JSONArray
		 * and a JSONObject error body, and each one dismisses the loading dialog before reporting.
		 */
		private void cancelHttp(String urlString, RequestParams params) {
			HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Throwable e,
						JSONArray errorResponse) {
					super.onFailure(statusCode, e, errorResponse);
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// A status code of 0 is reported as a network failure, any other as a server
					// failure.
					if (statusCode == 0) {
						T.showShort(activity, R.string.http_failure);
					} else {
						T.showShort(activity, R.string.server_failure);
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// A null errorResponse means no response body arrived.
					if (errorResponse == null) {
						T.showShort(activity, R.string.http_failure);
					} else {
						T.showShort(activity, R.string.server_failure);
					}
				}

				@Override
				public void onSuccess(JSONObject result) {
					super.onSuccess(result);
					if (mDialog != null) {
						mDialog.dismiss();
					}
					try {
						// getInt throws JSONException when "resultcode" is missing; that exception
						// is printed and nothing is shown, though the dialog is already gone.
						int resultcode = result.getInt("resultcode");
						if (resultcode == 0) {
							T.showShort(activity, "订单取消成功");
							// Success closes the activity rather than refreshing the list, so the
							// updated status shows only where this screen was opened from.
							activity.finish();
						} else {
							String msg = result.optString("msg");
							T.showShort(activity, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			});
		}

		/**
		 * Cached in each row view's tag so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder {

			public TextView tv_order_status, tv_name, tv_person_num,tv_order_money, tv_order_time, tv_pay_time;
			public Button btn_cancel_order;
			public TextView tv_deductime,tv_deductmoney;
			
		}

	}

}
