// Part of the WeChat stand-in (no such class in the SDK): plays an installed WeChat whose user completes every share.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WXApiStandIn implements IWXAPI {

    /** A WeChat new enough for timeline sharing (0x21020001 and up). */
    private static final int SUPPORTED_API = 0x21020001;
    private static final String EXTRA_TRANSACTION = "wxstandin_transaction";
    private static final String EXTRA_ERR_CODE = "wxstandin_err_code";

    private final Context context;

    WXApiStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORTED_API;
    }

    /**
     * WeChat answers through the app's own {@code <package>.wxapi.WXEntryActivity}: it is
     * started (as a new task, on the main looper) with the request's transaction and ERR_OK.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            context.startActivity(intent);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }
        return true;
    }

    /** Reads WeChat's answer from an intent made by {@link #sendReq} and hands it to the handler's onResp. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
