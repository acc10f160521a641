// Stand-in for the Baidu Frontia SDK's FrontiaSocialShareContent: what is shared.
package com.baidu.frontia.api;

import android.net.Uri;

public class FrontiaSocialShareContent {

    private String title;
    private String content;
    private String linkUrl;
    private Uri imageUri;
    private int wxMediaObjectType;
    private int qqRequestType;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setWXMediaObjectType(int type) {
        this.wxMediaObjectType = type;
    }

    public void setQQRequestType(int type) {
        this.qqRequestType = type;
    }
}
