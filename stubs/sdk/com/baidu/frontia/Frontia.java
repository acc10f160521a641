// Stand-in for the Baidu Frontia SDK's entry point: hands out the push and share services.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaPush;
import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {

    private static final FrontiaPush push = new FrontiaPush();
    private static final FrontiaSocialShare socialShare = new FrontiaSocialShare();

    public static boolean init(Context context, String key) {
        return true;
    }

    public static FrontiaPush getPush() {
        return push;
    }

    public static FrontiaSocialShare getSocialShare() {
        return socialShare;
    }
}
