/*
 * Turns a JPush custom-message broadcast into the forced-logout dialog, but only while a user_id
 * is stored in the "user" preferences. When no user is logged in, the message is ignored.
 */
package com.bm.brarozo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.bm.brarozo.activity.SecurityLoginDialogActivity;

/**
 * 极光推送自定义消息：登录状态下收到的自定义消息即账号已在其他设备登录的通知
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String user_id = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", null);
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && user_id != null) {
			Intent dialog = new Intent(context, SecurityLoginDialogActivity.class);
			// A receiver's context is not an activity, so NEW_TASK is needed for startActivity to
			// open a screen from it.
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dialog);
		}
	}
}
