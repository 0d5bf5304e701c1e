// Stand-in for UnionPay's UPPayAssistEx (billing, not rebuilt; answers unpaid): startPayByJAR starts
// the given pay activity (com.unionpay.uppay.PayActivity) for a result with request code 10, the
// trade number in the String extra "tn". The stand-in PayActivity always answers "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn), 10);
        return 0;
    }
}
