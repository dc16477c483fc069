/*
 * 替身：第三方崩溃 SDK 的离线报告缓存（该 SDK 的这部分不可得），存在 SharedPreferences 中。
 */
package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.payload.JsonPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashCache {
	private final SharedPreferences preferences;

	public CrashCache(Context context) {
		preferences = context.getSharedPreferences("testin_crash_cache", Context.MODE_PRIVATE);
	}

	/**
	 * 保存的全部报告，没有时返回 null
	 */
	public JsonPayload load() {
		JSONArray reports = reports();
		if (reports.length() == 0) {
			return null;
		}
		JsonPayload payload = new JsonPayload();
		payload.setAction("cache");
		payload.setContent(reports);
		return payload;
	}

	/**
	 * 保存一条待发送的报告
	 */
	public void add(JSONObject report) {
		store(reports().put(report));
	}

	/**
	 * 删除第 index 条报告，-1 删除全部
	 */
	public void clear(int index) {
		JSONArray kept = new JSONArray();
		JSONArray reports = reports();
		for (int i = 0; index >= 0 && i < reports.length(); i++) {
			if (i != index) {
				kept.put(reports.opt(i));
			}
		}
		store(kept);
	}

	/**
	 * 记下第 index 条报告（-1 全部）又一次发送失败
	 */
	public void markFailed(int index) {
		JSONArray reports = reports();
		for (int i = 0; i < reports.length(); i++) {
			JSONObject report = reports.optJSONObject(i);
			if (index < 0 || i == index) {
				try {
					report.put("failed", report.optInt("failed") + 1);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		store(reports);
	}

	private JSONArray reports() {
		try {
			return new JSONArray(preferences.getString("reports", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private void store(JSONArray reports) {
		preferences.edit().putString("reports", reports.toString()).commit();
	}
}
