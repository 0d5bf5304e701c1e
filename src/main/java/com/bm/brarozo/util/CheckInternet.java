/*
 * Reports whether an active connected network exists, and shows a toast itself when there is none.
 */
package com.bm.brarozo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态检查
 */
public class CheckInternet {

	/**
	 * 有可用网络时返回true；否则提示用户并返回false（调用处不再另行提示）
	 */
	public static boolean getNetwrokState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		return false;
	}
}
