// Stand-in for the Baidu Frontia SDK's FrontiaAuthorization: the app uses only the media type names.
package com.baidu.frontia.api;

public class FrontiaAuthorization {

    public enum MediaType {
        SINAWEIBO,
        QZONE,
        QQFRIEND,
        WEIXIN,
        RENREN
    }
}
