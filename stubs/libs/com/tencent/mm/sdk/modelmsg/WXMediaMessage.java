// Stand-in for the WeChat SDK's WXMediaMessage: the shared message (title, description, a media
// object and a thumbnail). Nothing is sent anywhere, so the object and thumbnail are not kept.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
    }

    public void setThumbImage(Bitmap thumb) {
    }
}
