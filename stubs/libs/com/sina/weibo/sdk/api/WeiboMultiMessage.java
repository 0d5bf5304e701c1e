// Stand-in for the Weibo SDK's WeiboMultiMessage: the shared message (here a web page).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
