/*
 * Holds the installed version number shared across the app, and a check for a connected network.
 */
package org.elderen.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 说明：公共常量与网络判断
 */
public class Constants {

	/**
	 * 本地安装的版本号，版本检查时写入
	 */
	public static int VERSION_CODE = 0;

	/**
	 * 判断当前是否有已连接的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null test must come
		// before isConnected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
