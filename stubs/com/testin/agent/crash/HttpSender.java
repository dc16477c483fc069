/*
 * 替身：第三方崩溃 SDK 的发送类（该 SDK 的这部分不可得），把报告 POST 给崩溃收集服务器。
 */
package com.testin.agent.crash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpSender {

	/**
	 * 返回服务器应答的内容，没有内容时返回 ""
	 */
	public static String post(String url, String body, String action, int timeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "?action="
				+ URLEncoder.encode(action, "UTF-8")).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
