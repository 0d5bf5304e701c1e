// Stand-in for UnionPay's payment plug-in screen (billing, not rebuilt; answers unpaid): it finishes
// at once with result code 10 and the String extra "pay_result" = "cancel".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(10, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
