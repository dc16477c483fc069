/*
 * 替身：第三方崩溃 SDK 的上报设置（该 SDK 的这部分不可得），存在 SharedPreferences "testin_settings" 中。
 */
package com.testin.agent.util;

import android.content.Context;

public class DeviceInfo {

	/**
	 * 发送超时（毫秒），默认 30 秒
	 */
	public static int getTimeout(Context context) {
		return context.getSharedPreferences("testin_settings", Context.MODE_PRIVATE).getInt("timeout", 30000);
	}

	/**
	 * 上报方式：0 立即发送（默认），1 只保存
	 */
	public static int getReportMode(Context context) {
		return context.getSharedPreferences("testin_settings", Context.MODE_PRIVATE).getInt("report_mode", 0);
	}
}
