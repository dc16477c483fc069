/*
 * 替身：第三方崩溃 SDK 的异常工具（该 SDK 的这部分不可得）。
 */
package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {

	// 下一条报告的时间
	static Long timestamp;

	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * 设定报告时间，null 表示现在
	 */
	public static void setTimestamp(Long time) {
		timestamp = time != null ? time : System.currentTimeMillis();
	}
}
