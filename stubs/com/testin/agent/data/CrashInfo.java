/*
 * 替身：第三方崩溃 SDK 的一条崩溃报告（该 SDK 的这部分不可得）。
 */
package com.testin.agent.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CrashInfo {
	// 调用方给的类型
	private final int type;
	// 报告类型：10 提交，11 异常
	private final int reportType;
	private final String tag;
	// 标题或堆栈
	private final String text;
	// 用户反馈
	private final String feedback;
	private final long time;
	private final String device;

	public CrashInfo(int type, int reportType, String tag, String text, String feedback, long time, String device) {
		this.type = type;
		this.reportType = reportType;
		this.tag = tag;
		this.text = text;
		this.feedback = feedback;
		this.time = time;
		this.device = device;
	}

	public int getType() {
		return reportType;
	}

	/**
	 * 报告内容；includeFeedback 为 false 时不带用户反馈
	 */
	public JSONObject toJson(boolean includeFeedback) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("reportType", reportType);
		map.put("tag", tag);
		map.put("text", text);
		if (includeFeedback) {
			map.put("feedback", feedback);
		}
		map.put("time", time);
		map.put("device", device);
		return new JSONObject(map);
	}
}
