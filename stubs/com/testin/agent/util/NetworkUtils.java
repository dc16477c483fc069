/*
 * 替身：第三方崩溃 SDK 的网络工具（该 SDK 的这部分不可得）。
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 崩溃收集服务器的地址，由系统属性 testin.collector 设定，默认本机的替身服务
	 */
	public static String buildUrl(String path) {
		return System.getProperty("testin.collector", "http://127.0.0.1:9001") + path;
	}
}
