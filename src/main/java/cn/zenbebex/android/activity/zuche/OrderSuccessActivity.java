package cn.zenbebex.android.activity.zuche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.activity.BalancePayActivity;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

/**
 * 下单成功, 去支付: shown after an order is submitted (SubOrderActivity, RideOrderConfirmationActivity)
 * or from the pay button of OrderDetialActivity. Extras: "orderid", "totalId" (ride-share only),
 * "balance" (double), "orderMoney" (String) and "flag" (handed on to PayFinishActivity).
 * The order is paid from the account balance with the pay password; online channels are not
 * available in this build and leave the order unpaid.
 */
public class OrderSuccessActivity extends BalancePayActivity implements View.OnClickListener {
    private String totalId;
    /**
     * Handed on to PayFinishActivity: false makes it switch the main screen to the order tab
     * when it closes.
     */
    private boolean flag;
    private RadioGroup rg_pay_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);
        Intent intent = getIntent();
        totalId = intent.getStringExtra("totalId");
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
        findViewById(R.id.btn_pay).setOnClickListener(this);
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
        DialogUtil.getPayPwdDialog(this, this, payPwdListener(totalId)).show();
    }

    @Override
    protected void onPaid() {
        Intent intent = new Intent(getApplicationContext(), PayFinishActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("orderid", orderid);
        intent.putExtra("paytype", PayFinishActivity.TYPE_CASHPAY);
        startActivity(intent);
        finish();
    }
}
