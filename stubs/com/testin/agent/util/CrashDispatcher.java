/*
 * 替身：第三方崩溃 SDK 的报告生成与保存（该 SDK 的这部分不可得）。
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.data.CrashCache;
import com.testin.agent.data.CrashInfo;
import com.testin.agent.payload.JsonPayload;

import org.json.JSONObject;

public class CrashDispatcher {

	/**
	 * 生成一条报告，时间取 ThrowableUtils.setTimestamp 设定的时间
	 */
	public static CrashInfo create(Context context, int type, int reportType, String tag, String text, String feedback) {
		long time = ThrowableUtils.timestamp != null ? ThrowableUtils.timestamp : System.currentTimeMillis();
		String device = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ ", " + context.getPackageName();
		return new CrashInfo(type, reportType, tag, text, feedback, time, device);
	}

	/**
	 * action 为 "submit" 的内容：带用户反馈
	 */
	public static JSONObject toSubmitContent(CrashInfo crash) {
		return crash.toJson(true);
	}

	/**
	 * action 为 "exception" 的内容：只有堆栈与设备信息
	 */
	public static JSONObject toExceptionContent(CrashInfo crash) {
		return crash.toJson(false);
	}

	/**
	 * 存入缓存，随下一次报告发送
	 */
	public static void save(Context context, CrashInfo crash) {
		JsonPayload payload = new JsonPayload();
		if (crash.getType() == 11) {
			payload.setAction("exception");
			payload.setContent(toExceptionContent(crash));
		} else {
			payload.setAction("submit");
			payload.setContent(toSubmitContent(crash));
		}
		new CrashCache(context).add(payload.toJson());
	}
}
