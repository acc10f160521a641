/*
 * Shows the user's saved quick car orders from the server, deletes one through a swipe menu, and
 * turns a tapped entry into a PickUpBean sent to SubOrderActivity. Every request goes through
 * getDataByHttp with a type code (0 loads the list, 1 deletes, 2 looks up an airport id), and
 * parseJson switches on that code once the reply's resultcode is 0. dataList, the adapter and
 * pickUp are shared fields: the list is refilled in place, and the adapter holds the same list
 * object. A swipe-left guide with a shimmer effect is shown over a non-empty list until the first
 * swipe sets a preference flag.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.FastCarBean;
import cn.zenbebex.android.bean.PickUpBean;
import cn.zenbebex.android.bean.QuickDbBean;
import cn.zenbebex.android.db.QuickDB;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.CarUseWay;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.util.TimePick;
import cn.zenbebex.android.util.TimeUtil;
import cn.zenbebex.android.view.TitleView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class KuaiJieActivity extends Activity {

    private final String TAG = "KuaiJieActivity";

    private SwipeMenuListView listView;
    private TextView tv_no_data;
    private ProgressBar progressBar1;
    private ShimmerTextView stv_guide;
    private LinearLayout ll_guide;
    /**
     * Filled in place by parseJson type 0 and read by the click handlers by position. The adapter
     * keeps this same object, so assigning a new list here would leave the adapter showing the old
     * rows.
     */
    ArrayList<FastCarBean> dataList;
    /**
     * 本地数据库
     */
    private QuickDB quickDB;
    ArrayList<QuickDbBean> quickDbBeans;

    private Adapter adapter;

    private MApplication app;
    /**
     * Loading dialog shown in onCreate and dismissed by every response path. onDestroy sets it to
     * null, so a reply that arrives later skips the dismiss through the null checks.
     */
    private Dialog mDialog;
    /**
     * One bean reused for every tap. Each click overwrites its fields before it is serialized into
     * the Intent.
     */
    PickUpBean pickUp;
    /**
     * Created lazily the first time the guide is shown. It stays null if the guide was never
     * needed.
     */
    Shimmer shimmer;
    SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuai_jie);

        app = MApplication.getInstance();
        spUtil = app.getmSpUtil();
        dataList = new ArrayList<FastCarBean>();
        quickDB = app.getQuickDB();
        // The whole quick-order array is loaded from the local database when the screen is
        // created.
        quickDbBeans = quickDB.getQuickArray();
        findView();
        pickUp = new PickUpBean();
        // The dialog is shown before the list request goes out. Both the success and the failure
        // callback dismiss it.
        mDialog = DialogUtil.getLoadingDialog(KuaiJieActivity.this);
        mDialog.show();

        String urlString = URLManage.GetQuickOrderCarList();
        RequestParams params = new RequestParams();
        params.put("userID", app.getmSpUtil().getUserid());
        params.put("verifyCode", app.getmSpUtil().getkey());
        // Type 0 sends the loaded rows to the list-filling branch of parseJson.
        getDataByHttp(urlString, params, 0);

        // The adapter is attached after the request is sent. The response handler is called back
        // on this main thread only after onCreate returns, so the adapter already exists when
        // parseJson calls notifyDataSetChanged.
        adapter = new Adapter(dataList);
        listView.setAdapter(adapter);
    }

    void findView() {
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle("一键订车");
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        ll_guide = (LinearLayout) findViewById(R.id.ll_guide);
        stv_guide = (ShimmerTextView) findViewById(R.id.stv_guide);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(MUtil.dip2px(KuaiJieActivity.this, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position,
                                        SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The delete request is sent only after the user confirms in the tips
                        // dialog. Cancel does nothing.
                        DialogUtil.getTipsDialog(KuaiJieActivity.this, "提示", "删除一键订车？", new DialogUtil.OnClickButtonListener() {
                            @Override
                            public void ok(Bundle bundle) {

                                String urlString = URLManage.DelQuickOrderCar();
                                RequestParams params = new RequestParams();
                                params.put("userID",app.getmSpUtil().getUserid());
                                params.put("verifyCode",app.getmSpUtil().getkey());
                                // position is the row that was swiped. Its server ID is sent as
                                // quickorderId, and type 1 makes parseJson reload the list when
                                // the delete succeeds.
                                params.put("quickorderId",dataList.get(position).getID());
                                getDataByHttp(urlString,params,1);
                            }

                            @Override
                            public void cancel() {

                            }
                        }).show();
						break;
				}
			}
		});

		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				spUtil.setGuideSlideLeftQuickInfo(true);
				if(shimmer!=null && shimmer.isAnimating()){
					shimmer.cancel();
				}
				ll_guide.setVisibility(View.GONE);
			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
                                    long arg3) {
				// A use-way id of 7 skips the time picker and takes the departure time from
				// MUtil.getOnCallTime. Every other id lets the user choose a time first.
				if (7 == dataList.get(arg2).getCarUseWayID()) {
					pickUp.setStartDetail(dataList.get(arg2)
							.getUpAddressDetail());
					pickUp.setPassangerTel(dataList.get(arg2)
							.getPassangerPhone());
					pickUp.setPassangerName(dataList.get(arg2)
							.getPassangerName());
					pickUp.setRentcarID(dataList.get(arg2).getRentCarID());
					pickUp.setMapposition(dataList.get(arg2).getUpPositaion());
					pickUp.setTargetCityName(dataList.get(arg2).getDownCity());
					pickUp.setDepartureCityName(dataList.get(arg2).getUpCity());
					pickUp.setDepartureCityID(dataList.get(arg2)
							.getStartCountryID());
					pickUp.setOrderMoney(dataList.get(arg2).getDiscountprice());
					pickUp.setEndposition(dataList.get(arg2).getDownPosition());
					pickUp.setTargetCityID(dataList.get(arg2)
							.getArriveCountryID());
					pickUp.setArriveAdress(dataList.get(arg2).getDownAddressDetail());
					pickUp.setOrderInfo(dataList.get(arg2).getRentDetail());
					pickUp.setRentcarName(dataList.get(arg2).getCarType());
					pickUp.setCaruseway(7);
					pickUp.setDepartureTime(MUtil.getOnCallTime());
					Intent intent = new Intent(getApplicationContext(),
							SubOrderActivity.class);
					Bundle pickBd = new Bundle();
					pickBd.putSerializable("pickUp", pickUp);
					intent.putExtras(pickBd);
					startActivity(intent);
					// finish() after startActivity removes this screen from the back stack, so
					// going back from SubOrderActivity does not return here.
					finish();
				} else {
					// The picker's start time is a city-dependent default string parsed with the
					// "yyyy-MM-dd HH:mm" pattern. The delay in minutes for that same city type is
					// passed to the picker.
					Date date = TimeUtil.getTimeFromString(MUtil.getDefTimeByCity(app.getmSpUtil().getCityType()),"yyyy-MM-dd HH:mm");
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					TimePick timepick = new TimePick();
					timepick.showTimePick(KuaiJieActivity.this, calendar,MUtil.getDelayMinute(app.getmSpUtil().getCityType()), new DialogUtil.OnClickButtonListener() {
						@Override
						public void ok(Bundle bundle) {
							// The chosen time comes back in the picker bundle under "datetime" and
							// becomes the departure time.
							String datetime = bundle.getString("datetime");
							int carUserWay = dataList.get(arg2).getCarUseWayID();
							pickUp.setStartDetail(dataList.get(arg2).getUpAddressDetail());
							pickUp.setPassangerTel(dataList.get(arg2).getPassangerPhone());
							pickUp.setPassangerName(dataList.get(arg2).getPassangerName());
							pickUp.setRentcarID(dataList.get(arg2).getRentCarID());
							pickUp.setMapposition(dataList.get(arg2).getUpPositaion());
							pickUp.setTargetCityName(dataList.get(arg2).getDownCity());
							pickUp.setDepartureCityName(dataList.get(arg2).getUpCity());
							pickUp.setDepartureCityID(dataList.get(arg2).getStartCountryID());
							pickUp.setOrderMoney(dataList.get(arg2).getDiscountprice());
							pickUp.setEndposition(dataList.get(arg2).getDownPosition());
							pickUp.setTargetCityID(dataList.get(arg2).getArriveCountryID());
							pickUp.setArriveAdress(dataList.get(arg2).getDownAddressDetail());
							pickUp.setCaruseway(carUserWay);
							pickUp.setRentcarID(dataList.get(arg2).getRentCarID());
							pickUp.setRentcarName(dataList.get(arg2).getCarType());
							pickUp.setOrderInfo(dataList.get(arg2).getRentDetail());
							pickUp.setDepartureTime(datetime);
							// Use-way 1 looks up the airport from the pick-up address and use-way
							// 2 from the drop-off address, each with its matching country id. Both
							// send a type 2 request, and SubOrderActivity is opened later from
							// parseJson. Any other use-way opens it at once.
							switch (carUserWay) {
								case 1:
									String airportNameJ = dataList.get(arg2).getUpAddressDetail();
									String urlString = URLManage.GetAirportId();
									RequestParams params = new RequestParams();
									// The city id sent with the airport name is the departure
									// country id.
									params.put("cityid", dataList.get(arg2).getStartCountryID());
									params.put("airportName", airportNameJ);
									getDataByHttp(urlString, params, 2);
									break;
								case 2:
									String airportNameS = dataList.get(arg2)
											.getDownAddressDetail();
									String urlString1 = URLManage.GetAirportId();
									RequestParams params1 = new RequestParams();
									// For use-way 2 the airport is at the drop-off end, so the
									// arrival country id goes with its name.
									params1.put("cityid", dataList.get(arg2)
											.getArriveCountryID());
									params1.put("airportName", airportNameS);
									getDataByHttp(urlString1, params1, 2);
									break;
								default:
									Intent intent = new Intent(
											getApplicationContext(),
											SubOrderActivity.class);
									Bundle pickBd = new Bundle();
									pickBd.putSerializable("pickUp", pickUp);
									intent.putExtras(pickBd);
									startActivity(intent);
									finish();
									break;
							}
						}
						@Override
						public void cancel() {

						}
					});
				}
			}
		});
	}

	/**
	 * The type is captured as final and passed unchanged to parseJson. Callers choose the
	 * follow-up action through it: 0, 1 or 2 as used in this class.
	 */
	void getDataByHttp(String urlString, RequestParams params, final int type) {
		HttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
                                  String responseBody, Throwable e) {
				super.onFailure(statusCode, headers, responseBody, e);
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A zero status code shows the http_failure message. Any other code shows
				// server_failure.
				if (statusCode == 0) {
					T.showLong(getApplicationContext(),
							R.string.http_failure);
				} else {
					T.showLong(getApplicationContext(),
							R.string.server_failure);
				}
			}

            @Override
            public void onSuccess(JSONObject json) {
                L.i("json", "" + json.toString());
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // The JSONObject is turned back into a string and parsed again in parseJson. This
                // lets parseJson also accept a raw string.
                String jsonStr = json.toString();
                parseJson(jsonStr, type);
            }
        });
    }

    void parseJson(String josnStr, int type) {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        try {
            JSONObject json = new JSONObject(josnStr);
            // getInt throws if resultcode is missing, and the catch below handles it. A non-zero
            // code falls through with no message and no change to the list.
            int resultcode = json.getInt("resultcode");
            if (resultcode == 0) {
                switch (type) {
                    case 0:
                        // The list is cleared before it is refilled, so a reload after a delete
                        // does not duplicate rows.
                        dataList.clear();
                        JSONArray data = json.getJSONArray("data");
                        // optString and optInt return an empty string or 0 for a missing key, so a
                        // row with gaps is still added rather than aborting the loop.
                        for (int i = 0; i < data.length(); i++) {
                            FastCarBean info = new FastCarBean();
                            info.setID(data.getJSONObject(i).optString("ID"));
                            info.setName(data.getJSONObject(i).optString("name"));
                            info.setUserID(data.getJSONObject(i).optString(
                                    "userID"));
                            info.setCarUseWayID(data.getJSONObject(i).optInt(
                                    "carUseWayID"));
                            info.setRentCarID(data.getJSONObject(i).optString(
                                    "rentCarID"));
                            info.setUpAddress(data.getJSONObject(i).optString(
                                    "upAddress"));
                            info.setUpAddressDetail(data.getJSONObject(i)
                                    .optString("upAddressDetail"));
                            info.setDownAddress(data.getJSONObject(i)
                                    .optString("downAddress"));
                            info.setDownAddressDetail(data.getJSONObject(i)
                                    .optString("downAddressDetail"));
                            info.setStartCountryID(data.getJSONObject(i)
                                    .optString("startCountryID"));
                            info.setArriveCountryID(data.getJSONObject(i)
                                    .optString("arriveCountryID"));
                            info.setPassangerName(data.getJSONObject(i)
                                    .optString("passangerName"));
                            info.setPassangerPhone(data.getJSONObject(i)
                                    .optString("passangerPhone"));
                            info.setDiscountprice(data.getJSONObject(i)
                                    .optString("discountprice"));
                            // The server key "upPosition" is stored through setUpPositaion. The
                            // click handlers read it back with getUpPositaion as the map position.
                            info.setUpPositaion(data.getJSONObject(i)
                                    .optString("upPosition"));
                            info.setDownPosition(data.getJSONObject(i)
                                    .optString("downPosition"));
                            info.setCarType(data.getJSONObject(i).optString(
                                    "carType"));
                            info.setUpCity(data.getJSONObject(i).optString(
                                    "upCity"));
                            info.setDownCity(data.getJSONObject(i).optString(
                                    "downCity"));
                            info.setRentDetail(data.getJSONObject(i).optString(
                                    "rentDetail"));
                            dataList.add(info);
                        }
                        // Notified once after the loop. getCount then switches between the list
                        // and the no-data text.
                        adapter.notifyDataSetChanged();

                        // Example: with 3 rows and the flag unset, the guide shows and the shimmer
                        // starts. With 0 rows, or once the flag is set, any running shimmer is
                        // cancelled and the guide is hidden.
                        if (dataList.size()>0){
                            if(!spUtil.getGuideSlideLeftQuickInfo()){
                                ll_guide.setVisibility(View.VISIBLE);
                                // The first load creates and starts the shimmer. Later reloads
                                // restart it only if it has stopped, so the animation is never
                                // started twice.
                                if(shimmer ==null){
                                    shimmer = new Shimmer();
                                    shimmer.start(stv_guide);
                                    shimmer.setDirection(Shimmer.ANIMATION_DIRECTION_RTL);
                                    L.i("debug","isstart");
                                }else{
                                    if(!shimmer.isAnimating()){
                                        shimmer.start(stv_guide);
                                    }

                                }
                            }else{
                                if(shimmer !=null && shimmer.isAnimating()){
                                    shimmer.cancel();
                                }
                                ll_guide.setVisibility(View.GONE);
                            }

                        }else{
                            if(shimmer !=null && shimmer.isAnimating()){
                                shimmer.cancel();
                            }
                            ll_guide.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // A successful delete triggers a fresh type 0 list request. This request
                        // does not show the loading dialog again.
                        String urlString = URLManage.GetQuickOrderCarList();
                        RequestParams params = new RequestParams();
                        params.put("userID",app.getmSpUtil().getUserid());
                        params.put("verifyCode",app.getmSpUtil().getkey());
                        getDataByHttp(urlString,params,0);
                        Toast.makeText(this,"删除成功",Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // The airport id is read from the top-level "id" key. getString throws if
                        // it is absent, and then SubOrderActivity is not opened. The other pickUp
                        // fields were already set in the time-picker callback.
                        String airportId = json.getString("id");
                        pickUp.setAirporoID(airportId);
                        Intent intent = new Intent(getApplicationContext(),
                                SubOrderActivity.class);
                        Bundle pickBd = new Bundle();
                        pickBd.putSerializable("pickUp", pickUp);
                        intent.putExtras(pickBd);
                        startActivity(intent);
                        finish();
                        break;

					default:
						break;
				}
			}

		} catch (Exception e) {
			// Any exception from parsing or from the branches above ends up here. It is passed to
			// L.e with TAG, and no message is shown to the user.
			L.e(TAG, e.toString());
		}
	}

    /**
     * Backs the SwipeMenuListView with the activity's dataList. It reads the list at each call, so
     * in-place changes show after notifyDataSetChanged.
     */
    class Adapter extends BaseAdapter {
        private ArrayList<FastCarBean> arrList;

        public Adapter(ArrayList<FastCarBean> arrayList) {
            this.arrList = arrayList;
        }

        /**
         * Replaces the list reference and refreshes at once. After this call, changes to the
         * activity's dataList no longer reach this adapter.
         */
        public void setData(ArrayList<FastCarBean> arrayList) {
            this.arrList = arrayList;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Each count query also toggles visibility: a null or empty list hides the ListView
            // and shows tv_no_data. Any other size does the reverse.
            if (null == arrList || arrList.size() == 0) {
                listView.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.VISIBLE);
                return 0;
            } else {
                listView.setVisibility(View.VISIBLE);
                tv_no_data.setVisibility(View.GONE);
            }
            return arrList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, boxed, not the FastCarBean. Callers in this class read
            // dataList directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;
            // Rows are inflated only when no recycled view is given. The ViewHolder stored in the
            // view's tag saves repeating findViewById on reuse.
            if (null == view) {
                view = getLayoutInflater().inflate(R.layout.item_quickorder,
                        parent, false);
                holder = new ViewHolder();
                holder.text1 = (TextView) view.findViewById(R.id.text1);
                holder.text2 = (TextView) view.findViewById(R.id.text2);
                holder.text3 = (TextView) view.findViewById(R.id.text3);
                holder.text4 = (TextView) view.findViewById(R.id.text4);
                holder.delBtn = (Button) view.findViewById(R.id.delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.text1.setText(arrList.get(position).getName());
            holder.text2.setText(arrList.get(position).getUpAddress());
            holder.text3.setText(arrList.get(position).getDownAddress());
            // The fourth text shows the use-way id converted by CarUseWay.code2Str, not the raw
            // number.
            holder.text4.setText(CarUseWay.code2Str(arrList.get(position)
                    .getCarUseWayID()));
            return view;
        }

        private class ViewHolder {
            public TextView text1;
            public TextView text2;
            public TextView text3;
            public TextView text4;
            public Button delBtn;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed if still showing so it does not outlive the activity's window.
        // It is then set to null so late HTTP callbacks skip it.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
