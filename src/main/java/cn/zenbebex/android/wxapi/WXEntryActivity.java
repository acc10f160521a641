package cn.zenbebex.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answer to a share. A completed web-page share (the transaction that
 * OrderDetialActivity and ShareRewardActivity build as "webpage" + time) is announced with the
 * in-app (local) broadcasts those screens register for, which no other app can send; only the
 * screen that is waiting has its receiver registered. Then this screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.transaction != null
                && resp.transaction.startsWith("webpage")) {
            // 分享成功：订单分享（OrderDetialActivity）与分享有奖（ShareRewardActivity）
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.zenbebex.android.wxordershare.success"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.zenbebex.android.wxshare.success"));
        }
        finish();
    }
}
