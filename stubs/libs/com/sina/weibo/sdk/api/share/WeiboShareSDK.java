// Stand-in for the Weibo SDK's WeiboShareSDK (share service, not rebuilt; no networking). The
// IWeiboShareAPI it makes: isWeiboAppInstalled() is true only when the PackageManager knows the package
// "com.sina.weibo"; sendRequest and launchWeibo just answer that. handleWeiboResponse reads the int
// extra "_weibo_resp_errcode" (0 ok, 1 cancelled, 2 failed) and the String extra "_weibo_resp_errstr"
// that Weibo puts on the Intent it answers into the app's WBEntryActivity with, and calls
// onResponse with them; without the int extra it does nothing and returns false. A test answers as
// Weibo would by starting WBEntryActivity with these extras.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WeiboShareSDK {
    private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    private static final String EXTRA_ERRSTR = "_weibo_resp_errstr";

    public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return true;
            }

            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return isWeiboAppInstalled();
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) return false;
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
                resp.errMsg = intent.getStringExtra(EXTRA_ERRSTR);
                handler.onResponse(resp);
                return true;
            }

            public boolean launchWeibo(Activity activity) {
                return isWeiboAppInstalled();
            }
        };
    }
}
