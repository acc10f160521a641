/*
 * Lists the user's current orders from NowOrderBean items and turns taps into a dialer, a toast or
 * another activity. getView fills each row and attaches a fresh lvButtonListener, holding the row
 * position, to each of the four buttons and to the row itself. On a click, the listener first
 * reads the order id, job number and a page code into adapter fields. The page code comes from the
 * order status id. The listener then compares the clicked view's id with ids from the viewHolder
 * field to pick the action. The page code decides which actions are allowed and which screen gets
 * which extras.
 */
package cn.zenbebex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.CarLocationActivity;
import cn.zenbebex.android.activity.myinfo.CarPathActivity;
import cn.zenbebex.android.activity.myinfo.OrderDetialActivity;
import cn.zenbebex.android.activity.order.GetOnOrderActivity;
import cn.zenbebex.android.activity.order.PayAndEvaluationActivity;
import cn.zenbebex.android.activity.order.RoutePlanActivity;
import cn.zenbebex.android.bean.NowOrderBean;
import cn.zenbebex.android.util.GetOrderStatusById;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.util.TimeUtil;

import java.util.List;

/*
 * 当前订单数据显示，还有显示详细信息的时候页面进行跳转
 */
public class TheCurrentOrderAdapter extends BaseAdapter {
	private Activity activity;
	private List<NowOrderBean> data;
	private LayoutInflater inflater = null;
	/**
	 * Holds whichever row holder was bound last; onClick uses it only for the ids of its views,
	 * which come from the same layout in every row.
	 */
	private ViewHolder viewHolder;
	/**
	 * orderId, toPageId and jobNum are overwritten on each click from the clicked row, before any
	 * intent is built.
	 */
	private String orderId;
	/**
	 * Overwritten on each bind and used only within getView.
	 */
	private int OrderStatusId;
	private int toPageId;
	String jobNum;

	public TheCurrentOrderAdapter() {

	}

	public TheCurrentOrderAdapter(Activity a, List<NowOrderBean> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the list and redraws. Listeners already attached keep their old positions, which
	 * onClick checks against the new size.
	 */
	public void setData(List<NowOrderBean> d) {
		data = d;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_current_order, null);
			viewHolder.day = (TextView) convertView.findViewById(R.id.order_date);
			viewHolder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
			viewHolder.address = (TextView) convertView.findViewById(R.id.order_adderess);
			viewHolder.car_style = (TextView) convertView.findViewById(R.id.car_style);
			viewHolder.car_state = (TextView) convertView.findViewById(R.id.car_state);
			viewHolder.car_location = (Button) convertView.findViewById(R.id.car_location);
			viewHolder.btn_driver_location = (Button) convertView.findViewById(R.id.btn_driver_location);
			viewHolder.btn_call_driver = (Button) convertView.findViewById(R.id.btn_call_driver);
			viewHolder.btn_call_custom_server = (Button) convertView.findViewById(R.id.btn_call_custom_server);

			viewHolder.view = convertView;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String date = TimeUtil.getStringToCal(data.get(position).getDepartureTime());
		viewHolder.day.setText(date);

		viewHolder.phonenumber.setText(data.get(position).getPassengerPhone());
		viewHolder.address.setText(data.get(position).getStartAddress());
		viewHolder.car_style.setText(data.get(position).getCarType());
		// The status id arrives as a string; a non-numeric value throws NumberFormatException
		// here.
		OrderStatusId = Integer.parseInt(data.get(position).getOrderStatusID());// 获取数据传过来的订单状态id
		String orderStatus = GetOrderStatusById.getOrderStatusById(OrderStatusId);// 根据id拿到订单状态
		viewHolder.car_state.setText(orderStatus);

		// These three status texts label the button 行驶轨迹 and all others 规划线路. The label is set on
		// every bind because rows are recycled.
		if ("服务中".equals(orderStatus) || "服务结束".equals(orderStatus) || "二次付款（未支付）".equals(orderStatus)) {
			viewHolder.car_location.setText("行驶轨迹");
		} else {
			viewHolder.car_location.setText("规划线路");
		}

		// A new listener is attached on every bind, so a recycled button always carries its
		// current row's position.
		viewHolder.car_location.setOnClickListener(new lvButtonListener(position)); // 查看车辆位置
		viewHolder.btn_driver_location.setOnClickListener(new lvButtonListener(position)); // 查看司机位置
		viewHolder.btn_call_driver.setOnClickListener(new lvButtonListener(position)); // 跳转到拨号界面
		viewHolder.btn_call_custom_server.setOnClickListener(new lvButtonListener(position)); // 拨打服务电话
		convertView.setOnClickListener(new lvButtonListener(position));

		return convertView;
	}

	public static class ViewHolder {
		TextView day;
		TextView phonenumber;
		TextView address;
		TextView car_style;
		TextView car_state;
		Button car_location;
		Button btn_driver_location;
		Button btn_call_driver, btn_call_custom_server;

		View view;
	}

	// 点击按钮和item跳转到不同的详细界面
	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// A position left from before the list shrank is never read; the adapter redraws and
			// the click is dropped. For example, position 3 with 2 orders ends here.
			if (position >= data.size()) {
				TheCurrentOrderAdapter.this.notifyDataSetChanged();
				return;
			} else {
				orderId = data.get(position).getOrderId(); //得到整个界面的订单id
				// Page codes 2, 3 and 4 unlock the driver actions below; code 5 gets the unpaid
				// message.
				toPageId = GetOrderStatusById.getToPageById(Integer.parseInt(data.get(position).getOrderStatusID()));
				jobNum = data.get(position).getJobNumber();

				// Each check below is a separate if on this id, compared with ids taken from
				// viewHolder.
				int vid = v.getId();
				if (vid == viewHolder.btn_call_custom_server.getId()) { //拨打客服电话
					try {
						// If no activity handles ACTION_DIAL, startActivity throws; the catch
						// shows the short no_tel_app toast instead.
						Uri uri = Uri.parse("tel:01012345678");
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						activity.startActivity(intent);
					} catch (Exception e) {
						T.showShort(activity, R.string.no_tel_app);
						e.printStackTrace();
					}
				}

				if (vid == viewHolder.btn_call_driver.getId()) { //拨打司机电话
					if(toPageId == 2 || toPageId == 3 || toPageId == 4){
						try {
							// Dials the value returned by getCarNoAndPhone for this order.
							Uri uri = Uri.parse("tel:"+data.get(position).getCarNoAndPhone());//拨打电话
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							activity.startActivity(intent);
						} catch (Exception e) {
							T.showShort(activity, R.string.no_tel_app);
							e.printStackTrace();
						}
					}else if(toPageId == 5){//未支付
						Toast.makeText(activity, "您尚未付款，支付后才能派车。", 0).show();
					}else{
						Toast.makeText(activity, "正在派车，请等待...", 0).show();
					}

				}

				if (vid == viewHolder.btn_driver_location.getId()) { // 展现司机位置
					if(toPageId == 2 || toPageId == 3 || toPageId == 4){ //成功派车后的状态才能查看车辆位置
						Intent intent = new Intent(activity, CarLocationActivity.class);
						// Page code 2 sends flag false to CarLocationActivity; codes 3 and 4 send
						// true.
						if(toPageId == 2){
							intent.putExtra("flag", false);
						}else{
							intent.putExtra("flag", true);
						}
						intent.putExtra("orderid", orderId);
						activity.startActivity(intent);
					}else if(toPageId == 5){
						T.showShort(activity, "您尚未付款，支付后才能派车");
					}else{
						T.showShort(activity, "暂不能查看司机位置");
					}
				}

				if (vid == viewHolder.car_location.getId()) { // 查看车辆位置
					// For codes 3 and 4, the path screen opens with status "0" when the status
					// text is 服务中, and "1" otherwise.
					if(toPageId == 3 || toPageId == 4){ // 可以查看行驶轨迹
						Intent intent = new Intent(activity, CarPathActivity.class);
						String status;
						if("服务中".equals(GetOrderStatusById.getOrderStatusById(Integer.parseInt(data.get(position).getOrderStatusID())))){
							status = "0";
						}else{
							status = "1";
						}
						intent.putExtra("status", status);
						intent.putExtra("orderid", orderId);
						activity.startActivity(intent);
					}else{ //否则，可以预览
						// Other codes preview the route instead, which needs an end position;
						// without one, only the no_addr_tip toast appears.
						if(TextUtils.isEmpty(data.get(position).getEndPosition())){
							T.showShort(activity, R.string.no_addr_tip);
						}else{
							Intent intent = new Intent(activity, RoutePlanActivity.class);
							intent.putExtra("orderid", orderId);
							intent.putExtra("flag", "0");
							
							intent.putExtra("spoint", data.get(position).getMapPoint());
							intent.putExtra("epoint", data.get(position).getEndPosition());
							activity.startActivity(intent);
						}
					}
				}
				if (vid == viewHolder.view.getId()) { //点击每个选项出来的详细界面
					// Row taps open one screen per page code from 1 to 5; any other code does
					// nothing.
					switch (toPageId) {
					case 1:
						System.out.println("toPageId:" + toPageId);
						Intent intent = new Intent(activity, OrderDetialActivity.class);
						intent.putExtra("orderid", orderId);
						activity.startActivity(intent);
						break;
					case 2:

						Intent intentRoutePlan = new Intent(activity, RoutePlanActivity.class);
						intentRoutePlan.putExtra("orderid", orderId);
						intentRoutePlan.putExtra("jobNum", jobNum);
						
						intentRoutePlan.putExtra("spoint", data.get(position).getMapPoint());
						intentRoutePlan.putExtra("epoint", data.get(position).getEndPosition());
						
						// caruseway is put only when the car use way is 顺风车; other orders send no
						// such extra.
						if("顺风车".equals(data.get(position).getCarUseWay())){
							intentRoutePlan.putExtra("caruseway", data.get(position).getCarUseWay());
						}
						
						activity.startActivity(intentRoutePlan);
						break;
					case 3:

						// Code 3 also sends the start and arrive addresses and the target city.
						Intent intentGetOnOrder = new Intent(activity, GetOnOrderActivity.class);
						intentGetOnOrder.putExtra("orderid", orderId);
						intentGetOnOrder.putExtra("startAddress", data.get(position).getStartAddress());
						intentGetOnOrder.putExtra("endAddress", data.get(position).getArriveAddress());
						intentGetOnOrder.putExtra("city", data.get(position).getTargetCity());
						
						intentGetOnOrder.putExtra("spoint", data.get(position).getMapPoint());
						intentGetOnOrder.putExtra("epoint", data.get(position).getEndPosition());
						
						intentGetOnOrder.putExtra("jobNum", jobNum);
						
						if("顺风车".equals(data.get(position).getCarUseWay())){
							intentGetOnOrder.putExtra("caruseway", data.get(position).getCarUseWay());
						}
						activity.startActivity(intentGetOnOrder);
						break;
					case 4: //支付和评价
						Intent intentPayAndEvaluation = new Intent(activity, PayAndEvaluationActivity.class);
						intentPayAndEvaluation.putExtra("orderid", orderId);
						// Passes the balance and unpaid amount from the bean to the payment
						// screen.
						intentPayAndEvaluation.putExtra("balance", data.get(position).getBalance());
						intentPayAndEvaluation.putExtra("unpaidmoney", data.get(position).getUnpaidMoney());
						intentPayAndEvaluation.putExtra("jobNum", jobNum);
						activity.startActivity(intentPayAndEvaluation);
						break;
					case 5: //未支付
						// Code 5 opens the same detail screen as code 1, with only the order id.
						Intent intentOrderDetial = new Intent(activity, OrderDetialActivity.class);
						intentOrderDetial.putExtra("orderid", orderId);
						activity.startActivity(intentOrderDetial);
						break;
					}
				}
			}
		}

	}
}
