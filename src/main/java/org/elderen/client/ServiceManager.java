/*
 * Starts NotificationService from any Context and holds the counter used as notification ids.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;

/**
 * 说明：启动通知服务
 */
public class ServiceManager {

	/**
	 * 通知栏消息的编号，NotificationService 每发一条加一
	 */
	static int alarm_count = 1;

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/**
	 * Resets the notification id counter; ids issued after a reset can match notifications still
	 * shown, which then get replaced.
	 */
	public static void setAlarm_count(int count) {
		alarm_count = count;
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}
}
