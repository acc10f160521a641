// Stand-in for the Baidu Frontia SDK's entry point: keeps the API key and hands out the push and share services.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPush;
import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

    private static String apiKey;
    private static final FrontiaPush push = new FrontiaPush();
    private static final FrontiaSocialShare socialShare = new FrontiaSocialShare();

    public static boolean init(Context context, String key) {
        apiKey = key;
        return true;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static FrontiaPush getPush() {
        return push;
    }

    public static FrontiaSocialShare getSocialShare() {
        return socialShare;
    }
}
