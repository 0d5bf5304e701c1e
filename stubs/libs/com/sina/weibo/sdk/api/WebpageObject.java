// Stand-in for the Weibo SDK's WebpageObject: a shared web page link. Nothing is sent anywhere, so
// the thumbnail is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;

    public void setThumbImage(Bitmap thumb) {
    }
}
