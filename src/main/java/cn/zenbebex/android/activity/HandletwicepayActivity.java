package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
 * 二次付款: pays the unpaid amount of a running order from the account balance with the pay
 * password. Started for a result by OrderDetialActivity and PayAndEvaluationActivity with
 * "orderid", "balance" (double, may be null) and "orderMoney" (String, may be null); answers
 * TWICE_PAY_SUCCESS (18) once the server has taken the payment.
 */
public class HandletwicepayActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "HandletwicepayActivity";
    private static final int TWICE_PAY_SUCCESS = 18;
    private String orderid;
    private double balance;
    private double money;
    private Dialog mDialog;
    private MApplication app;
    private SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_twice_pay);
        app = MApplication.getInstance();
        spUtil = app.getmSpUtil();
        Intent intent = getIntent();
        orderid = intent.getStringExtra("orderid");
        balance = intent.getDoubleExtra("balance", 0);
        try {
            money = Double.parseDouble(intent.getStringExtra("orderMoney"));
        } catch (Exception e) {
            money = 0;
        }
        initView();
    }

    private void initView() {
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle("二次付款");
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_twice_orderid)).setText("订单号：" + orderid);
        ((TextView) findViewById(R.id.tv_twice_money)).setText("待付金额：" + String.format("%.2f", money) + "元");
        ((TextView) findViewById(R.id.tv_twice_balance)).setText("账户余额：" + String.format("%.2f", balance) + "元");
        Button btn_twice_pay = (Button) findViewById(R.id.btn_twice_pay_confirm);
        btn_twice_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_twice_pay_confirm:
            if (balance < money) {
                T.showShort(getApplicationContext(), "账户余额不足，请先充值");
                break;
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
            break;
        default:
            break;
        }
    }

    /**
     * 现金支付（带支付密码）of the unpaid amount.
     */
    private void pay(String password) {
        mDialog = DialogUtil.getLoginDialog(this);
        mDialog.show();
        RequestParams params = new RequestParams();
        params.put("userid", spUtil.getUserid());
        params.put("verifycode", spUtil.getkey());
        params.put("orderid", orderid);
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
                        setResult(TWICE_PAY_SUCCESS);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDialog = null;
    }
}
