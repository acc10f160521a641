// Stand-in for the Baidu Frontia SDK's FrontiaSocialShare: show() answers as a user who completed the share.
package com.baidu.frontia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FrontiaSocialShare {

    public enum FrontiaTheme {
        LIGHT
    }

    private Context context;
    private final Map<String, String> clientIds = new HashMap<String, String>();
    private final Map<String, String> clientNames = new HashMap<String, String>();

    public FrontiaSocialShare() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setClientId(String mediaType, String clientId) {
        clientIds.put(mediaType, clientId);
    }

    public void setClientName(String mediaType, String clientName) {
        clientNames.put(mediaType, clientName);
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
