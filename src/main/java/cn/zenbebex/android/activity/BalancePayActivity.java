package cn.zenbebex.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zenbebex.android.R;
import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.PasswordUtil;
import cn.zenbebex.android.util.SharePreferenceUtil;
import cn.zenbebex.android.util.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Pays an order from the account balance with the pay password (现金支付（带支付密码）), shared by
 * OrderSuccessActivity and HandletwicepayActivity. Reads the extras "orderid", "balance" (double)
 * and "orderMoney" (String, may be null). A subclass opens DialogUtil's pay-password dialog typed
 * to itself with payPwdListener, and onPaid says what follows once the server has taken the payment.
 */
public abstract class BalancePayActivity extends Activity {
    protected String orderid;
    protected double balance;
    protected double money;
    protected MApplication app;
    protected SharePreferenceUtil spUtil;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MApplication.getInstance();
        spUtil = app.getmSpUtil();
        Intent intent = getIntent();
        orderid = intent.getStringExtra("orderid");
        // SubOrderActivity puts a boxed Double, the others a double; both read back here.
        balance = intent.getDoubleExtra("balance", 0);
        try {
            money = Double.parseDouble(intent.getStringExtra("orderMoney"));
        } catch (Exception e) {
            money = 0;
        }
    }

    /**
     * The pay-password dialog's listener: a six-digit password pays the order (with totalId, the
     * ride-share total, when not empty); anything else is refused.
     */
    protected DialogUtil.OnClickButtonListener payPwdListener(final String totalId) {
        return new DialogUtil.OnClickButtonListener() {

            @Override
            public void ok(Bundle bundle) {
                String password = bundle.getString("password");
                if (!TextUtils.isEmpty(password) && password.length() == 6) {
                    pay(password, totalId);
                } else {
                    T.showShort(getApplicationContext(), "请输入正确的支付密码");
                }
            }

            @Override
            public void cancel() {

            }
        };
    }

    /** Called once the server has taken the payment and the order list has been refreshed. */
    protected abstract void onPaid();

    /**
     * 现金支付（带支付密码）
     */
    private void pay(String password, String totalId) {
        mDialog = DialogUtil.getLoadingDialog(this);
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
        HttpUtil.post(URLManage.PaybyCashPwd(), params, new JsonHttpResponseHandler() {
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
                L.i(BalancePayActivity.this.getClass().getSimpleName(), json.toString());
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
                        onPaid();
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
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
