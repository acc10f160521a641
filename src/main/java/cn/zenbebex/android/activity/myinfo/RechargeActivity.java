package cn.zenbebex.android.activity.myinfo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import cn.zenbebex.android.R;
import cn.zenbebex.android.util.EditTextUtil;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.ClearEditText;
import cn.zenbebex.android.view.TitleView;

/**
 * 账户充值 by an online channel (the "其它方式" choice of the recharge dialog; recharge cards go to
 * ConversionCouponActivity). The online channels are billing and none is available in this
 * build, so every top-up answers unpaid and the balance stays as it is.
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
    private ClearEditText cet_recharge_money;
    private RadioGroup rg_recharge_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        TitleView mTitle = (TitleView) findViewById(R.id.title);
        mTitle.setTitle("账户充值");
        mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        cet_recharge_money = (ClearEditText) findViewById(R.id.cet_recharge_money);
        EditTextUtil.setPricePoint(cet_recharge_money);
        rg_recharge_type = (RadioGroup) findViewById(R.id.rg_recharge_type);
        findViewById(R.id.btn_recharge_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_recharge_confirm:
            String money = cet_recharge_money.getText().toString();
            double amount = 0;
            try {
                amount = Double.parseDouble(money);
            } catch (Exception e) {
                amount = 0;
            }
            if (TextUtils.isEmpty(money) || amount <= 0) {
                T.showShort(getApplicationContext(), "请输入充值金额");
                cet_recharge_money.requestFocus();
                break;
            }
            int checked = rg_recharge_type.getCheckedRadioButtonId();
            if (checked == R.id.rb_recharge_wxpay) {
                payOnline("微信支付");
            } else if (checked == R.id.rb_recharge_unionpay) {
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
     * Online channels are billing: none is available here, so nothing is paid.
     */
    private void payOnline(String channel) {
        T.showShort(getApplicationContext(), channel + "暂不可用，充值未完成");
    }
}
