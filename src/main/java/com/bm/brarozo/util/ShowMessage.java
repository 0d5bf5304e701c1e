/*
 * Shared helpers for user messages: a short toast, and a CustomDialog asking the user to log in.
 * Confirming the dialog starts the login screen and then closes it, while cancelling only closes
 * it.
 */
package com.bm.brarozo.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.bm.brarozo.activity.UserLoginActivity;
import com.bm.brarozo.custom.widget.CustomDialog;
import com.brarozo.activity.R;

/**
 * 公用提示信息
 */
public class ShowMessage {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提醒登录对话框，确定后进入登录界面
	 */
	public static void showLoginDialog(final Context context) {
		// The dialog is final so the two click listeners can dismiss it.
		final CustomDialog dialog = new CustomDialog(context, R.style.customDialog);
		dialog.setTitle("提示");
		dialog.setMessage("您还没有登录，是否登录？");
		dialog.setOnConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login screen is started before the dismiss, using the context that was
				// passed in.
				context.startActivity(new Intent(context, UserLoginActivity.class));
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
