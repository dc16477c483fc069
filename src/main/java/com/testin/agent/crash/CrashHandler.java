/*
 * Reports crashes to a remote endpoint and then hands them to the previous default handler. An
 * uncaught exception goes through reportSync, which starts a SyncReportThread and busy-waits until
 * that thread sets the shared volatile reported flag or ends. The thread either calls reportCrash
 * or only saves the crash locally. reportCrash uploads the new crash together with any cached
 * payload, and keeps the crash locally whenever the upload cannot be confirmed.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.data.CrashCache;
import com.testin.agent.data.CrashInfo;
import com.testin.agent.payload.JsonPayload;
import com.testin.agent.util.CrashDispatcher;
import com.testin.agent.util.DeviceInfo;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ThrowableUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Lazily created singleton; getInstance is unsynchronized and keeps the context of its first
	 * call, so contexts passed to later calls are ignored.
	 */
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	/**
	 * Written by the reporting worker and polled by the crashing thread in reportSync, hence
	 * volatile; once true, a later uncaught exception kills the process without reporting.
	 */
	volatile boolean reported = false;
	boolean exceptionReported = false;

	private CrashHandler(Context context) {
		this.context = context;
		initDefaultHandler();
	}

	public static CrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new CrashHandler(context);
		}

		return instance;
	}

	/**
	 * Remembers the current default UncaughtExceptionHandler so crashes can be
	 * passed on to it after reporting.
	 */
	private void initDefaultHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	void reportCrash(CrashInfo crash) {
		JsonPayload jsonPayload = new JsonPayload();
		CrashCache cache = new CrashCache(context);
		// The cache is read even when offline, but it is only sent, cleared or marked in the
		// online branch.
		JsonPayload cachePayload = cache.load();
		if (!NetworkUtils.isConnected(context)) {
			CrashDispatcher.save(context, crash);
			Logger.warn("TesetinCrashHandler",
					"Current network is disconnected or disabled");
			reported = true;
		} else {

			// Only types 10 and 11 set an action and content; any other type sends the payload
			// with neither set.
			switch (crash.getType()) {
			case 10:
				jsonPayload.setAction("submit");
				jsonPayload.setContent(CrashDispatcher.toSubmitContent(crash));
				break;
			case 11:
				jsonPayload.setAction("exception");
				jsonPayload.setContent(CrashDispatcher.toExceptionContent(crash));
				break;
			}

			JSONArray array = new JSONArray();
			array.put(jsonPayload.toJson());

			// The new crash goes first in the array and the cached payload second.
			if (cachePayload != null) {
				array.put(cachePayload.toJson());
			}

			try {
				ThrowableUtils.setTimestamp(null);
				int timeout = DeviceInfo.getTimeout(context);
				String responseData = HttpSender.post(
						NetworkUtils.buildUrl("/cpi/crash"), array.toString(),
						"submore", timeout);
				// An empty response body leaves the upload unconfirmed, so the crash is kept
				// locally and the cache is left untouched.
				if (TextUtils.isEmpty(responseData)) {
					CrashDispatcher.save(context, crash);
				} else {
					JSONObject responseJson = new JSONObject(responseData);
					// An "en" of 0 clears the cache that went out with this upload; any other
					// value saves the crash and marks the cache as failed instead of clearing it.
					switch (responseJson.getInt("en")) {
					case 0:
						if (cachePayload != null) {
							cache.clear(-1);
						}
						break;
					default:
						CrashDispatcher.save(context, crash);
						if (cachePayload != null) {
							cache.markFailed(-1);
						}
						break;
					}
				}

			} catch (Exception e) {
				CrashDispatcher.save(context, crash);
				reportException(e);
			} finally {
				// Set in every online outcome, failures included, so reportSync stops waiting.
				reported = true;
			}
		}

	}

	/**
	 * Posts the stack trace under "et" with a fixed 30000 timeout; any failure is only logged, so
	 * callers inside catch blocks never get a second exception.
	 */
	public static void reportException(Exception exception) {

		try {
			JSONObject object = new JSONObject();
			object.put("et", ThrowableUtils.getStackTrace(exception));
			String params = object.toString();
			HttpSender.post(NetworkUtils.buildUrl("/cpi/crash"), params,
					"sdkcatch", 30000);
		} catch (Exception e) {
			Logger.info("TesetinCrashHandler","Exception: " + e.toString());
		}
	}

	public void reportSync(int type, String crashTitle, String userFeedback) {
		if (context == null) {
			reportException(new Exception("mContext is null"));
		} else {
			ThrowableUtils.setTimestamp(null);
			SyncReportThread thread = new SyncReportThread(this, type, crashTitle,
					userFeedback);
			thread.start();

			// 报告线程结束（上报方式未知或出错）时也不再等待
			while (!reported && thread.isAlive()) {
				try {
					// Polls every 1 ms; an interrupted sleep is reported and the loop keeps
					// waiting.
					Thread.sleep(1L);
				} catch (Exception e) {
					reportException(e);
				}
			}
		}
	}

	public void reportAsync(int type, String crashTitle, String userFeedback) {
		// A null context makes this a silent no-op, whereas reportSync reports it.
		if (context == null) {
		} else if (exceptionReported) {
			Logger.info("TesetinCrashHandler","Exception info is reported");
		} else {
			ThrowableUtils.setTimestamp(null);
			// Starts the worker without waiting, so the caller returns before anything is sent.
			new AsyncReportThread(this, type,
					crashTitle, userFeedback).start();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Only the first uncaught exception is reported and forwarded; once reported is set, the
		// process is killed directly.
		if (reported) {
			Logger.info("TesetinCrashHandler","Crash info is reported");
			Process.killProcess(Process.myPid());
		} else {
			reportSync(0, ThrowableUtils.getStackTrace(throwable), "");
			// Runs after reportSync returns, that is, after the report attempt finished or its
			// thread ended.
			defaultHandler.uncaughtException(thread, throwable);
		}
	}
}
