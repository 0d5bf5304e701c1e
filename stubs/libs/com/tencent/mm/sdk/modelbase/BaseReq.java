// Stand-in for the WeChat SDK's BaseReq: a request sent with IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    public String transaction;
}
