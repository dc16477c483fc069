/*
 * 替身：第三方崩溃 SDK 的异步异常报告线程（该 SDK 的这部分不可得），与 SyncReportThread 相同，报告类型为 11。
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.CrashDispatcher;
import com.testin.agent.util.DeviceInfo;

class AsyncReportThread extends Thread {
	private final int type;
	private final String message;
	private final String extra;
	final CrashHandler owner;

	AsyncReportThread(CrashHandler owner, int type, String crashTitle, String userFeedback) {
		this.owner = owner;
		this.type = type;
		this.message = crashTitle;
		this.extra = userFeedback;
	}

	@Override
	public void run() {
		CrashInfo crash = CrashDispatcher.create(owner.context, type, 11, "", message, extra);
		try {
			if (DeviceInfo.getReportMode(owner.context) == 0) {
				owner.reportCrash(crash);
			} else {
				CrashDispatcher.save(owner.context, crash);
			}
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			owner.exceptionReported = true;
		}
	}
}
