// Stand-in for Alipay's PayTask (billing, not rebuilt; answers unpaid): pay() returns the result
// string of a payment the user cancelled (resultStatus 6001). It may be called from a background
// thread. `answer` holds that result; only test code may change it (e.g. to a paid result,
// resultStatus={9000}); the app never does.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static volatile String answer = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return answer;
    }
}
