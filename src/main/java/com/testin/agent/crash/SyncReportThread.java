/*
 * Builds a CrashInfo from the stored title and feedback, then acts on the device's report mode:
 * mode 0 uploads through reportCrash, mode 1 only saves locally, and other modes do nothing.
 */
package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.CrashDispatcher;
import com.testin.agent.util.DeviceInfo;

class SyncReportThread extends Thread {
	private final int type;
	private final String message;
	private final String extra;
	final CrashHandler owner;

	SyncReportThread(CrashHandler owner, int type, String crashTitle,
			String userFeedback) {
		this.owner = owner;
		this.type = type;
		this.message = crashTitle;
		this.extra = userFeedback;
	}

	@Override
	public void run() {
		CrashInfo crash = CrashDispatcher.create(owner.context, type,
				10, "", this.message, this.extra);
		// Only modes 0 and 1 set owner.reported; for other modes reportSync stops waiting only
		// because this thread ends.
		switch (DeviceInfo.getReportMode(owner.context)) {
		case 0:
			owner.reportCrash(crash);
			break;
		case 1:
			try {
				CrashDispatcher.save(owner.context, crash);
			} catch (Exception e) {
				CrashHandler.reportException(e);
			} finally {
				owner.reported = true;
			}

			break;
		default:
			break;
		}

		super.run();
	}

}
