/*
 * Robolectric tests of the notification path. A boot broadcast must start NotificationService. One
 * run of the service for a saved login must add new notices to the DBAdapter table, post one
 * system notification and schedule an alarm for its next run.
 */
package org.elderen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.elderen.AppTestBase;
import org.elderen.database.DBAdapter;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationServiceTest extends AppTestBase {

	@Test
	public void bootCompletedStartsTheNotificationService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is only delivered once the main looper runs, so it is idled before
		// checking for a started service.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theServiceStoresAndPostsNewNoticesAndSchedulesItsNextRun() throws Exception {
		saveLogin("13800000001");
		// One notice is stored first, so a later count of 2 shows that exactly one new row was
		// added and the old row was kept.
		DBAdapter db = new DBAdapter(app).open();
		db.insertNotification(1, "1", "动力煤价格企稳", "已读", "2014-06-03 09:00", "news.png");
		db.close();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceManager.setAlarm_count(1);
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		// The service works after startCommand returns, so the test waits until the single
		// notification has been posted.
		waitFor(() -> shadowOf(notifications).size() == 1);
		// The posted notification is looked up under id 1, and its title must be that of the new
		// notice.
		Notification posted = shadowOf(notifications).getNotification(1);
		assertEquals("煤船到港", posted.extras.getString(Notification.EXTRA_TITLE));
		// The adapter was closed before the service ran, so it is reopened before the rows are
		// counted.
		db.open();
		Cursor cursor = db.getAllNotification();
		assertEquals(2, cursor.getCount());
		cursor.close();
		db.close();
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
