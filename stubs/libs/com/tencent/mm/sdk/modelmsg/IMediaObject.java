// Stand-in for the WeChat SDK's IMediaObject: what a WXMediaMessage carries (here a WXWebpageObject).
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
}
