package cn.zenbebex.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.TitleView;

/**
 * 二次付款: pays the unpaid amount of a running order from the account balance with the pay
 * password. Started for a result by OrderDetialActivity and PayAndEvaluationActivity with
 * "orderid", "balance" (double, may be null) and "orderMoney" (String, may be null); answers
 * TWICE_PAY_SUCCESS (18) once the server has taken the payment.
 */
public class HandletwicepayActivity extends BalancePayActivity implements View.OnClickListener {
    private static final int TWICE_PAY_SUCCESS = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_twice_pay);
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
        findViewById(R.id.btn_twice_pay_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_twice_pay_confirm:
            if (balance < money) {
                T.showShort(getApplicationContext(), "账户余额不足，请先充值");
                break;
            }
            DialogUtil.getPayPwdDialog(this, this, payPwdListener(null)).show();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPaid() {
        setResult(TWICE_PAY_SUCCESS);
        finish();
    }
}
