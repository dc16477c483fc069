/*
 * 替身：第三方崩溃 SDK 的日志类（该 SDK 的这部分不可得），写入 android.util.Log。
 */
package com.testin.agent.base;

import android.util.Log;

public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
