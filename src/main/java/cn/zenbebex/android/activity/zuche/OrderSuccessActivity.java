package cn.zenbebex.android.activity.zuche;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.PasswordUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 下单成功, 去支付: shown after an order is submitted (SubOrderActivity, RideOrderConfirmationActivity)
 * or from the pay button of OrderDetialActivity. Extras: "orderid", "totalId" (ride-share only),
 * "balance" (double), "orderMoney" (String) and "flag" (handed on to PayFinishActivity).
 * The order is paid from the account balance with the pay password; online channels are not
 * available in this build and leave the order unpaid.
 */
public class OrderSuccessActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "OrderSuccessActivity";
    private String orderid;
    private String totalId;
    private double balance;
    private double money;
    /**
     * Handed on to PayFinishActivity: false makes it switch the main screen to the order tab
     * when it closes.
     */
    private boolean flag;
    private RadioGroup rg_pay_type;
    private Dialog mDialog;
    private MApplication app;
    private SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        app = MApplication.getInstance();
        spUtil = app.getmSpUtil();
        Intent intent = getIntent();
        orderid = intent.getStringExtra("orderid");
        totalId = intent.getStringExtra("totalId");
        // SubOrderActivity puts a boxed Double, the others a double; both read back here.
        balance = intent.getDoubleExtra("balance", 0);
        money = parseMoney(intent.getStringExtra("orderMoney"));
        flag = intent.getBooleanExtra("flag", false);
        initView();
    }

    private void initView() {
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle("订单支付");
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_pay_orderid)).setText("订单号：" + orderid);
        ((TextView) findViewById(R.id.tv_pay_money)).setText("应付金额：" + String.format("%.2f", money) + "元");
        ((TextView) findViewById(R.id.tv_pay_balance)).setText("账户余额：" + String.format("%.2f", balance) + "元");
        rg_pay_type = (RadioGroup) findViewById(R.id.rg_pay_type);
        Button btn_pay = (Button) findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pay:
            int checked = rg_pay_type.getCheckedRadioButtonId();
            if (checked == R.id.rb_pay_balance) {
                payByBalance();
            } else if (checked == R.id.rb_pay_alipay) {
                payOnline("支付宝支付");
            } else if (checked == R.id.rb_pay_wxpay) {
                payOnline("微信支付");
            } else if (checked == R.id.rb_pay_unionpay) {
                payOnline("银联支付");
            } else {
                T.showShort(getApplicationContext(), "请选择支付方式");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Online channels are billing: none is available here, so the order stays unpaid.
     */
    private void payOnline(String channel) {
        T.showShort(getApplicationContext(), channel + "暂不可用，订单未支付");
    }

    private void payByBalance() {
        if (balance < money) {
            T.showShort(getApplicationContext(), "账户余额不足，请选择其他支付方式");
            return;
        }
        DialogUtil.getPayPwdDialog(this, this, new DialogUtil.OnClickButtonListener() {

            @Override
            public void ok(Bundle bundle) {
                String password = bundle.getString("password");
                if (!TextUtils.isEmpty(password) && password.length() == 6) {
                    pay(password);
                } else {
                    T.showShort(getApplicationContext(), "请输入正确的支付密码");
                }
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * 现金支付（带支付密码）
     */
    private void pay(String password) {
        mDialog = DialogUtil.getLoginDialog(this);
        mDialog.show();
        RequestParams params = new RequestParams();
        params.put("userid", spUtil.getUserid());
        params.put("verifycode", spUtil.getkey());
        params.put("orderid", orderid);
        if (!TextUtils.isEmpty(totalId)) {
            params.put("totalId", totalId);
        }
        params.put("paypwd", password);
        params.put("money", String.format("%.2f", money));
        HttpUtil.get(URLManage.PaybyCashPwd(), params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (statusCode == 0) {
                    T.showShort(getApplicationContext(), R.string.http_failure);
                } else {
                    T.showShort(getApplicationContext(), R.string.server_failure);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                L.i(TAG, json.toString());
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                try {
                    int resultcode = json.getInt("resultcode");
                    if (resultcode == 0) {
                        T.showShort(getApplicationContext(), "支付成功");
                        if (app.mainActivity != null && app.orderFragment != null) {
                            app.orderFragment.RefreshData();
                        }
                        Intent intent = new Intent(getApplicationContext(), PayFinishActivity.class);
                        intent.putExtra("flag", flag);
                        intent.putExtra("orderid", orderid);
                        intent.putExtra("paytype", PayFinishActivity.TYPE_CASHPAY);
                        startActivity(intent);
                        finish();
                    } else {
                        T.showShort(getApplicationContext(), json.optString("msg"));
                    }
                } catch (Exception e) {
                    L.e(e.toString());
                }
            }
        });
    }

    /**
     * 忘记密码: called by the pay-password dialog; the server sends the pay password by SMS.
     */
    public void getPaypassword() {
        PasswordUtil.getPayPasswd(this);
    }

    private static double parseMoney(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDialog = null;
    }
}
