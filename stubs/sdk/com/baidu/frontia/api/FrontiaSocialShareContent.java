// Stand-in for the Baidu Frontia SDK's FrontiaSocialShareContent: what is shared (the stand-in's share keeps none of it).
package com.baidu.frontia.api;

import android.net.Uri;

public class FrontiaSocialShareContent {

    public void setTitle(String title) {
    }

    public void setContent(String content) {
    }

    public void setLinkUrl(String linkUrl) {
    }

    public void setImageUri(Uri imageUri) {
    }

    public void setWXMediaObjectType(int type) {
    }

    public void setQQRequestType(int type) {
    }
}
