/*
 * Shows a dialog that cannot be cancelled, saying the account has logged in on another device.
 * Confirming it clears user_id in the "user" preferences and closes this activity, which has no
 * layout of its own.
 */
package com.bm.brarozo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.bm.brarozo.custom.widget.CustomDialog;
import com.brarozo.activity.R;

public class SecurityLoginDialogActivity extends Activity {

	private SharedPreferences preferences = null; 
	private SharedPreferences.Editor editor = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("user",MODE_PRIVATE);
		editor = preferences.edit();
		
		final CustomDialog dialog = new CustomDialog(this,R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("您的账号已在其他设备登录！");
		dialog.setCancelable(false);
		
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A null value removes the key; commit writes it synchronously before finish.
					editor.putString("user_id", null);
					editor.commit();
					dialog.dismiss();
					finish();
			}
		});
		
		dialog.show();
	}
}
