// Stand-in for the Weibo SDK's IWeiboHandler: its Response is what handleWeiboResponse answers to.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
