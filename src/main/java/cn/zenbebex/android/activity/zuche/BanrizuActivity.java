/*
 * Collects the choices for a booking with car-use way 5 and a default of 4 hours into one
 * PickUpBean, then passes it on to SubOrderActivity. Defaults come from the stored login, location
 * and city settings. The user can change the passenger, time, addresses and car type through child
 * screens, and onActivityResult writes their results back into both the bean and the matching text
 * views. The next button checks the bean, can also send a quick-order save request, and finishes
 * this screen. The bean, the passenger name and phone, the loading dialog and the location-service
 * connection are shared across the lifecycle callbacks.
 */
package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.myinfo.FeeRelusActivity;
import cn.zenbebex.android.activity.myinfo.LoginAcActivity;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.PickUpBean;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.Conf;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.LocationUtil;
import cn.zenbebex.android.util.LowestPriceCarUtil;
import cn.zenbebex.android.util.MUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.util.TimePick;
import cn.zenbebex.android.util.TimeUtil;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BanrizuActivity extends Activity implements View.OnClickListener {

    // 乘车人
    private LinearLayout chengcheren_layout;

    // 选择车型
    private TextView xzcx_tv;
    // 乘车人
    private TextView ccr_tv;
    // 上车时间
    private TextView scsj_tv;
    // 上车地址
    private TextView scdz_tv;
    // 下车地点
    private TextView xcdz_tv;
    // 用时
    private TextView ys_tv;
    // 备注
    private TextView bz_tv;
    // 快捷订车
    private CheckBox quick_cb;
    // 快捷订车
    private LinearLayout quick_layout;
    // 快捷订车
    private EditText quick_name_et;
    // 上车时间
    private LinearLayout uptime_layout;
    // 上车地址
    private LinearLayout upaddress_layout;
    // 下车地址
    private LinearLayout downaddress_layout;
    // 选择车型
    private LinearLayout seleccar_layout;
    // 用时
    private LinearLayout yongshi_layout;
    // 下一步
    private Button nextBt;

    /**
     * The single order record that every picker writes into; at submit it is serialized to
     * SubOrderActivity under the key "pickUp".
     */
    private PickUpBean pickUp;
    /**
     * Passenger name and phone, filled from stored login data or from the passenger screen's
     * result; they stay null while nobody is logged in.
     */
    String rname;
    String tel;
    private MApplication app;

    /**
     * Loading dialog shared by the lowest-price lookup and the quick-order request; onDestroy sets
     * it to null, which is why the HTTP callbacks check it first.
     */
    private Dialog mDialog;
    /**
     * Rebuilt on each quick-order submission.
     */
    RequestParams params;
    /**
     * Set only when a fresh location lookup is started, so onDestroy unbinds only in that case.
     */
    private ServiceConnection conn;

    private TextView tv_fee_relus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banrizu);

        app = MApplication.getInstance();
        mDialog = DialogUtil.getLoadingDialog(this);
        pickUp = new PickUpBean();
        // Use way and hours must be set before findView, which reads getUseHour() to show "4小时".
        pickUp.setCaruseway(5);
        pickUp.setUseHour("4");
        // findView must run before the price lookup because it assigns xzcx_tv and sets the
        // departure city ID, and both are passed to that call.
        findView();

        // Fetches the lowest-priced car for use way 5 in the stored city; the dialog, price text
        // view and bean are passed so the helper can show progress and fill them in.
        LowestPriceCarUtil.getLowestPriceCarHttp(pickUp.getCaruseway(), pickUp.getDepartureCityID(), this, mDialog, xzcx_tv, pickUp);
    }

    void findView() {
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle(R.string.banrizu);
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

            @Override
            public void onClick(View button) {
                finish();
            }
        });

        tv_fee_relus = (TextView) findViewById(R.id.tv_fee_relus);
        tv_fee_relus.setOnClickListener(this);
        ccr_tv = (TextView) findViewById(R.id.ccr_tv);
        scsj_tv = (TextView) findViewById(R.id.scsj_tv);
        scdz_tv = (TextView) findViewById(R.id.scdz_tv);
        xcdz_tv = (TextView) findViewById(R.id.xcdz_tv);
        ys_tv = (TextView) findViewById(R.id.ys_tv);
        xzcx_tv = (TextView) findViewById(R.id.xzcx_tv);
        bz_tv = (TextView) findViewById(R.id.bz_tv);
        nextBt = (Button) findViewById(R.id.next_bt);
        nextBt.setOnClickListener(this);

        // Takes focus off the remarks field when the screen first shows.
        bz_tv.clearFocus();

        // 乘车人
        if (app.getmSpUtil().getLogin()) {
            rname = app.getmSpUtil().getRealname();
            tel = app.getmSpUtil().getTel();
            ccr_tv.setText(rname + "(" + tel + ")");
        }

        // 上车地址
        if (app.getmSpUtil().getLastGeoPointTime() != 0
                && (new Date().getTime() - app.getmSpUtil().getLastGeoPointTime()) < Conf.LOCATIONTIMEINTERVAL) {
            pickUp.setMapposition(app.getmSpUtil().getLastLongitude() + "," + app.getmSpUtil().getLastLatitude());
            scdz_tv.setText(app.getmSpUtil().getAddress());
            pickUp.setStartDetail(app.getmSpUtil().getAddress());
        } else {
            // 定位服务
            conn = LocationUtil.getLoction(this, scdz_tv, pickUp);
        }

        // 用时
        ys_tv.setText(pickUp.getUseHour() + "小时");

        // Copied even when null, so the bean holds no passenger until login or a passenger choice.
        pickUp.setPassangerName(rname);
        pickUp.setPassangerTel(tel);
        pickUp.setDepartureCityID(app.getmSpUtil().getCityCode());
        pickUp.setDepartureCityName(app.getmSpUtil().getCity());
        // 上车时间
        String dateStr = MUtil.getDefTimeByCity(app.getmSpUtil().getCityType());
        scsj_tv.setText(dateStr);
        pickUp.setDepartureTime(dateStr);

        chengcheren_layout = (LinearLayout) findViewById(R.id.chengcheren_layout);
        uptime_layout = (LinearLayout) findViewById(R.id.uptime_layout);
        yongshi_layout = (LinearLayout) findViewById(R.id.yongshi_layout);
        upaddress_layout = (LinearLayout) findViewById(R.id.upaddress_layout);
        downaddress_layout = (LinearLayout) findViewById(R.id.downaddress_layout);
        seleccar_layout = (LinearLayout) findViewById(R.id.seleccar_layout);
        uptime_layout.setOnClickListener(this);
        chengcheren_layout.setOnClickListener(this);
        yongshi_layout.setOnClickListener(this);
        upaddress_layout.setOnClickListener(this);
        downaddress_layout.setOnClickListener(this);
        seleccar_layout.setOnClickListener(this);
        // 快捷订车
        quick_cb = (CheckBox) findViewById(R.id.quick_cb);
        quick_layout = (LinearLayout) findViewById(R.id.quick_layout);
        quick_name_et = (EditText) findViewById(R.id.quick_name_et);
        // Only shows or hides the name field; the next button reads the checkbox state itself when
        // deciding whether to save a quick order.
        quick_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    quick_layout.setVisibility(View.VISIBLE);
                } else {
                    quick_layout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only next, passenger, pick-up address and drop-off address require login. Time, car type
        // and fee rules still work when logged out. The login screen is started without awaiting a
        // result, and onResume picks up the passenger afterwards.
        if (!app.getmSpUtil().getLogin()
                && (v.getId() == R.id.next_bt || v.getId() == R.id.chengcheren_layout
                        || v.getId() == R.id.upaddress_layout || v.getId() == R.id.downaddress_layout)) {
            Intent intent = new Intent(getApplicationContext(), LoginAcActivity.class);
            startActivity(intent);
        } else {
            switch (v.getId()) {
            case R.id.chengcheren_layout:
                // Request code 110; the current name and phone are passed so the passenger screen
                // can start from them.
                Intent intent = new Intent(getApplicationContext(), ChangePassengerActivity.class);
                intent.putExtra("rname", rname);
                intent.putExtra("tel", tel);
                startActivityForResult(intent, 110);
                break;
            case R.id.uptime_layout:
                // Parses the shown text so the picker opens on the current time, and passes the
                // city's delay minutes from MUtil.getDelayMinute.
                Date date = TimeUtil.getTimeFromString(scsj_tv.getText().toString(), "yyyy-MM-dd HH:mm");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                new TimePick().showTimePick(this, calendar,
                        MUtil.getDelayMinute(app.getmSpUtil().getCityType()), new DialogUtil.OnClickButtonListener() {

                            @Override
                            public void ok(Bundle bd) {
                                String datetime = bd.getString("datetime");
                                // The chosen value goes into both the bean and the text view,
                                // keeping them in step; cancel leaves both unchanged.
                                pickUp.setDepartureTime(datetime);
                                scsj_tv.setText(datetime);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                break;
            case R.id.upaddress_layout:
                // Both address screens share request code 220; the "type" extra comes back in the
                // result and decides which address is updated. Only the pick-up request passes
                // carUseWay 5.
                Intent intent_upaddress = new Intent(getApplicationContext(), SelectAddressActivity.class);
                intent_upaddress.putExtra("type", "upaddress");
                intent_upaddress.putExtra("cityName", app.getmSpUtil().getCity());
                intent_upaddress.putExtra("townCode", app.getmSpUtil().getCityCode());
                intent_upaddress.putExtra("carUseWay", 5);
                startActivityForResult(intent_upaddress, 220);
                break;
            case R.id.downaddress_layout:
                Intent intent_downaddress = new Intent(getApplicationContext(), SelectAddressActivity.class);
                intent_downaddress.putExtra("type", "downaddress");
                intent_downaddress.putExtra("cityName", app.getmSpUtil().getCity());
                intent_downaddress.putExtra("townCode", app.getmSpUtil().getCityCode());
                startActivityForResult(intent_downaddress, 220);
                break;
            case R.id.seleccar_layout:
                // townID and townCode both carry the stored city code; the result returns under
                // request code 444.
                Intent intent_selectCar = new Intent(getApplicationContext(), SelectCarActivity.class);
                intent_selectCar.putExtra("caruseway", pickUp.getCaruseway());
                intent_selectCar.putExtra("townID", app.getmSpUtil().getCityCode());
                intent_selectCar.putExtra("townCode", app.getmSpUtil().getCityCode());

                startActivityForResult(intent_selectCar, 444);
                break;

            case R.id.tv_fee_relus:
                Intent fintent = new Intent(this, FeeRelusActivity.class);
                startActivity(fintent);
                break;

            case R.id.next_bt:
                // Checks run in order: time, pick-up, drop-off, car. The first missing one shows a
                // toast and returns without leaving the screen.
                if (TextUtils.isEmpty(pickUp.getDepartureTime())) {
                    T.showShort(getApplicationContext(), "请选择上车时间");
                    return;
                }

                if (TextUtils.isEmpty(pickUp.getStartDetail())) {
                    T.showShort(getApplicationContext(), "请填写上车地址");
                    return;
                }
                if (TextUtils.isEmpty(pickUp.getArriveAdress())) {
                    T.showShort(getApplicationContext(), "请填写下车地址");
                    return;
                }
                if (TextUtils.isEmpty(pickUp.getRentcarID())) {
                    T.showShort(getApplicationContext(), "请选择车型");
                    return;
                }
                // Remarks are read only here, so edits to the field are copied into the bean only
                // on submit.
                pickUp.setRemarks(bz_tv.getText().toString());
                // The shown time is checked again because it may have passed while the form was
                // filled in; MUtil.isTimeout judges it by the city type.
                Date sdate = TimeUtil.getTimeFromString(scsj_tv.getText().toString(), "yyyy-MM-dd HH:mm");
                Calendar scalendar = Calendar.getInstance();
                scalendar.setTime(sdate);
                if (MUtil.isTimeout(scalendar, app.getmSpUtil().getCityType())) {
                    T.showShort(getApplicationContext(), "订单已超时,请重新选择时间");
                    return;
                }

                // 是否为快捷订车
                if (quick_cb.isChecked()) {
                    // A quick order needs a non-blank name; trim() rejects a name that is only
                    // spaces.
                    if (quick_name_et.getText().toString().trim().length() == 0) {
                        T.showShort(getApplicationContext(), "请输入快捷订车名称");
                        return;
                    }
                    // startAddress and startAddressDetail both send the pick-up detail, and
                    // verifyCode sends the stored key.
                    params = new RequestParams();
                    params.put("targetCityID", pickUp.getTargetCityID());
                    params.put("carusewayID", pickUp.getCaruseway() + "");
                    params.put("arriveAddress", pickUp.getArriveAdress());
                    params.put("EndPosition", pickUp.getEndposition());
                    params.put("passengerName", pickUp.getPassangerName());
                    params.put("passengerPhone", pickUp.getPassangerTel());
                    params.put("userid", app.getmSpUtil().getUserid());
                    params.put("quickOrderName", quick_name_et.getText().toString());
                    params.put("rentCarID", pickUp.getRentcarID());
                    params.put("departureCityID", pickUp.getDepartureCityID());
                    params.put("startAddress", pickUp.getStartDetail());
                    params.put("startAddressDetail", pickUp.getStartDetail());
                    params.put("mapPoint", pickUp.getMapposition());
                    params.put("verifyCode", app.getmSpUtil().getkey());
                    mDialog.show();
                    mDialog.show();
                    // The request runs asynchronously; control goes straight on to the order
                    // screen, and the outcome appears only as a toast from getDataByHttp.
                    getDataByHttp(URLManage.AddQuickOrderCarT(), params);
                }

                // Reached with or without a quick order; finish removes this form from the back
                // stack.
                Intent intent_substance = new Intent(getApplicationContext(), SubOrderActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("pickUp", pickUp);
                intent_substance.putExtras(b);
                startActivity(intent_substance);
                finish();
                break;

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than 0 (RESULT_CANCELED) is handled, so cancelled child screens leave
        // the bean untouched.
        if (resultCode != 0) {
            switch (requestCode) {
            case 220:
                if (data != null) {
                    String address = data.getStringExtra("address");
                    // Missing coordinates default to 0.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String type = data.getStringExtra("type");
                    String city = data.getStringExtra("city");
                    String townCode = data.getStringExtra("townCode");
                    // Choosing a pick-up address also replaces the departure city with the one the
                    // address screen returned. A drop-off address sets the target city the same
                    // way.
                    if (type.equals("upaddress")) {
                        scdz_tv.setText(address);
                        pickUp.setStartDetail(address);
                        pickUp.setDepartureCityName(city);
                        pickUp.setDepartureCityID(townCode);
                        pickUp.setMapposition(longitude + "," + latitude);
                    } else if (type.equals("downaddress")) {
                        xcdz_tv.setText(address);
                        pickUp.setArriveAdress(address);
                        pickUp.setTargetCityName(city);
                        pickUp.setTargetCityID(townCode);
                        pickUp.setEndposition(longitude + "," + latitude);
                    }
                    L.d(address + "___" + latitude + "___" + longitude);
                }
                break;

            case 444:
                if (data != null) {
                    String carname = data.getStringExtra("carname");
                    // The numeric car ID is stored as a string, e.g. 12 becomes "12"; the
                    // passenger limit defaults to 4 when absent.
                    int rentcarid = data.getIntExtra("rentcarid", 0);
                    String orderMoney = data.getStringExtra("orderMoney");
                    String orderInfo = data.getStringExtra("orderInfo");
                    String startPrice = data.getStringExtra("startPrice");
                    int passenger_num = data.getIntExtra("passenger_num", 4);
                    pickUp.setRentcarID(rentcarid + "");
                    pickUp.setRentcarName(carname);
                    pickUp.setOrderMoney(orderMoney);
                    pickUp.setOrderInfo(orderInfo);
                    pickUp.setMaxpassangerNum(passenger_num);
                    // The car field shows the returned start price, not the car name.
                    xzcx_tv.setText(startPrice);
                }
                break;
            case 110:
                if (data != null) {
                    // Besides name and phone, this result also sets who receives the SMS.
                    rname = data.getStringExtra("rname");
                    tel = data.getStringExtra("tel");
                    pickUp.setPassangerName(rname);
                    pickUp.setPassangerTel(tel);
                    String SMSReceiver = data.getStringExtra("SMSReceiver");
                    pickUp.setSMSReceiver(SMSReceiver);
                    ccr_tv.setText(rname + "(" + tel + ")");
                }
                break;
            case 111:
                if (data != null) {
                    // Sets the passenger the same way as 110 but without an SMS receiver. The
                    // returned address goes only into the drop-off text view, not into the bean's
                    // arrive address.
                    rname = data.getStringExtra("rname");
                    tel = data.getStringExtra("tel");
                    pickUp.setPassangerName(rname);
                    pickUp.setPassangerTel(tel);
                    ccr_tv.setText(rname + "(" + tel + ")");
                    xcdz_tv.setText(data.getStringExtra("address"));
                }
                break;
            default:
                break;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 乘车人
        if (app.getmSpUtil().getLogin() && ccr_tv.getText().length() == 0) {
            rname = app.getmSpUtil().getRealname();
            tel = app.getmSpUtil().getTel();
            ccr_tv.setText(rname + "(" + tel + ")");
            pickUp.setPassangerName(rname);
            pickUp.setPassangerTel(tel);
        }
    }

    /**
     * Sends a GET through HttpUtil; both callbacks close the loading dialog before showing their
     * message.
     */
    void getDataByHttp(String url, RequestParams params) {
        HttpUtil.get(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Status 0 means no HTTP response arrived, so it reports a network failure; any
                // other status is reported as a server failure.
                if (statusCode == 0) {
                    T.showLong(getApplicationContext(), R.string.http_failure);
                } else {
                    T.showLong(getApplicationContext(), R.string.server_failure);
                }

            }

            @Override
            public void onSuccess(JSONObject json) {
                L.i("json", json.toString() + "");
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                try {
                    // Only resultcode 0 counts as saved. A reply without resultcode throws
                    // JSONException, which is printed, and no toast appears.
                    int resultcode = json.getInt("resultcode");
                    if (resultcode == 0) {
                        Toast.makeText(BanrizuActivity.this, "快捷订车保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BanrizuActivity.this, "快捷订车保存失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed before the reference is dropped so it does not outlive the window.
        // The location connection is unbound only if this screen bound one.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = null;
        if (conn != null) {
            unbindService(conn);
        }

    }

}
