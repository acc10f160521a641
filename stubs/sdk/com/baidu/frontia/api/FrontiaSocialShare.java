// Stand-in for the Baidu Frontia SDK's FrontiaSocialShare: show() answers as a user who completed the share.
package com.baidu.frontia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class FrontiaSocialShare {

    public enum FrontiaTheme {
        LIGHT
    }

    public FrontiaSocialShare() {
    }

    public void setContext(Context context) {
    }

    public void setClientId(String mediaType, String clientId) {
    }

    public void setClientName(String mediaType, String clientName) {
    }

    /** The share is reported done to the listener through the main looper. */
    public void show(View parent, FrontiaSocialShareContent content, FrontiaTheme theme,
            final FrontiaSocialShareListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }
}
