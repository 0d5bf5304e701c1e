// Stand-in for the WeChat SDK's WXAPIFactory (sign-in/share service, not rebuilt; no networking).
// The IWXAPI it makes: isWXAppInstalled() is true only when the PackageManager knows the package
// "com.tencent.mm"; sendReq and openWXApp just answer that. handleIntent reads the int extra
// "_wxapi_baseresp_errcode" (BaseResp.ErrCode values) that WeChat puts on the Intent it answers into
// the app's WXEntryActivity with, and calls handler.onResp with it; without that extra it does nothing
// and returns false. A test answers as WeChat would by starting WXEntryActivity with that extra.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendReq(BaseReq req) {
                return isWXAppInstalled();
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) return false;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }

            public boolean openWXApp() {
                return isWXAppInstalled();
            }
        };
    }
}
