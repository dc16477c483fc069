/*
 * 替身：第三方崩溃 SDK 发给收集服务器的一项数据（该 SDK 的这部分不可得）。
 */
package com.testin.agent.payload;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonPayload {
	private String action;
	private Object content;

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * content 为 JSONObject 或 JSONArray
	 */
	public void setContent(Object content) {
		this.content = content;
	}

	public JSONObject toJson() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", action);
		map.put("content", content);
		return new JSONObject(map);
	}
}
