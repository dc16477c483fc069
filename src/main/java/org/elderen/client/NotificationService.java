/*
 * Fetches messages newer than the newest stored one for the phone number saved at login. It stores
 * each message in the local database and shows a status bar notification for it. Each start runs
 * the fetch on a new thread and stops that start when done. Meanwhile an alarm schedules the next
 * start five minutes later, so the cycle repeats even after the app is closed.
 * ServiceManager.alarm_count supplies the notification ids.
 */
package org.elderen.client;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.example.cqcoal.R;

import java.util.List;

import org.elderen.activity.MainActivity;
import org.elderen.database.DBAdapter;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 说明：通知服务，为保存的手机号获取新消息，存入本地数据库并在通知栏提示，再定时下次运行
 */
public class NotificationService extends Service {

	private static final String LOGTAG = LogUtil.makeLogTag(NotificationService.class);

	// 下次获取消息的间隔：5分钟
	private static final long INTERVAL = 5 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The network call must not run on the main thread, so the work moves to a background
		// thread. stopSelf(startId) stops the service only if no later start has arrived in the
		// meantime.
		new Thread(new Runnable() {
			@Override
			public void run() {
				pullMessages();
				stopSelf(startId);
			}
		}).start();
		// 关闭应用后也能按时获取消息
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// INTERVAL is 300000 ms. The PendingIntent is built the same way on every start, so each
		// new alarm replaces the pending one rather than adding another.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL,
				PendingIntent.getService(this, 0, new Intent(this, NotificationService.class), 0));
		// If the system kills the service it is not recreated; the alarm set above starts it
		// again.
		return START_NOT_STICKY;
	}

	/**
	 * 获取本地最新消息id之后的消息，保存并通知
	 */
	private void pullMessages() {
		String user_phone = getSharedPreferences("client_preferences", MODE_PRIVATE)
				.getString("XMPP_USERNAME", null);
		if (user_phone == null || !Constants.isNetworkAvailable(this)) {
			return;
		}
		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();
		try {
			Cursor cursor = dbadapter.getAllNotification();
			// The first row's first column is sent as the last known id, or 0 when the table is
			// empty, so the server returns only messages after that id.
			int id = cursor.moveToNext() ? cursor.getInt(0) : 0;
			cursor.close();
			Login login = new Login(new DefaultHttpClient());
			List<MessageEntity> messages = new PullMessageParser()
					.getMessagesList(login.getUserMessageShowList(user_phone, id + ""));
			for (MessageEntity message : messages) {
				// Only rows the database accepts trigger a notification; a result of -1 skips it.
				if (dbadapter.insertNotification(message.getId(), message.getMessage_id() + "",
						message.getTitle(), message.getMessage(), message.getCreated_time(),
						message.getPicture_name()) != -1) {
					notify(message);
				}
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "获取消息失败", e);
		}
		// Reached after both success and a caught exception, so the database is closed either way.
		dbadapter.close();
	}

	/**
	 * 在通知栏显示一条消息，点击打开消息列表
	 */
	private void notify(MessageEntity message) {
		Intent intent = new Intent(this, MainActivity.class);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.news)
				.setContentTitle(message.getTitle())
				.setContentText(message.getMessage())
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
				.setAutoCancel(true)
				.build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Post-increment gives each notification a new id, so a new message adds a notification
		// instead of replacing the previous one.
		notificationManager.notify(ServiceManager.alarm_count++, notification);
	}
}
