package org.elderen.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @说明： 接收开机完成广播 启动通知服务
 */
public class BootBroadcast extends BroadcastReceiver {

	/**
	 * Called when the BroadcastReceiver is receiving an Intent broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			ServiceManager.setAlarm_count(1);
			ServiceManager serviceManager = new ServiceManager(context);
			serviceManager.startService();
		}

	}

}
