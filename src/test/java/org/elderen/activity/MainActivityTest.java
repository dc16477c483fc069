/*
 * Tests MainActivity's notice list against PhoneWebService and the local DBAdapter tables. Opening
 * the list starts NotificationService and lists fetched notices, and pulling down fetches newer
 * ones. A tap opens MessageDetail and a long press can delete a notice. A newer server version
 * offers a download, while a failed check shows a toast.
 */
package org.elderen.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.cqcoal.R;

import java.util.Map;

import org.elderen.AppTestBase;
import org.elderen.client.LoginServer;
import org.elderen.client.NotificationService;
import org.elderen.database.DBAdapter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	private MainActivity openList() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void store(int id, String title, String content) {
		DBAdapter db = new DBAdapter(app).open();
		// Fixed time and picture, so only id, title and content vary between rows; message_id is
		// the id as a string.
		db.insertNotification(id, id + "", title, content, "2014-06-01 08:00", "news.png");
		db.close();
	}

	private int storedCount() {
		DBAdapter db = new DBAdapter(app).open();
		Cursor cursor = db.getAllNotification();
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/** 在列表顶部下拉并松手 */
	static void pullDown(android.view.View list) {
		long t = SystemClock.uptimeMillis();
		// Each event is at x 10, with y at 0, 400, 400. The move gives a RefreshableView distance
		// of (400 - 0) / 2 = 200. That exceeds its header height at any density below about 3.3,
		// so the release starts a refresh.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
		}
	}

	@Test
	public void startingTheListStartsTheServiceAndListsFetchedNotices() throws Exception {
		saveLogin("13800000001");
		MainActivity main = openList();
		// Opening the list page is expected to start NotificationService.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The two notices come from PhoneWebService for this number and are also stored locally.
		waitFor(() -> main.lv.getAdapter().getCount() == 2);
		assertEquals(2, storedCount());
		Map<?, ?> newest = (Map<?, ?>) main.lv.getAdapter().getItem(0);
		assertEquals("煤船到港", newest.get("ItemTitle"));
		// Row 0 holds the newest notice, with R.drawable.ship as its icon.
		assertEquals(R.drawable.ship, newest.get("ItemIcon"));
	}

	@Test
	public void pullingTheListFetchesWhatTheServerGotSince() throws Exception {
		saveLogin("13800000001");
		MainActivity main = openList();
		waitFor(() -> main.lv.getAdapter().getCount() == 2);
		// Adds one more message to the service after the first fetch, so only a new fetch can show
		// it.
		standIn.apply("message|7|1|港口通知|三号码头明日停止作业。|2014-06-06 08:00");
		pullDown(main.lv);
		waitFor(() -> main.lv.getAdapter().getCount() == 3);
		// The newly fetched notice appears first.
		assertEquals("港口通知", ((Map<?, ?>) main.lv.getAdapter().getItem(0)).get("ItemTitle"));
	}

	@Test
	public void tappingANoticeOpensItsDetail() throws Exception {
		store(5, "停电通知", "明日检修停电。");
		MainActivity main = openList();
		main.lv.performItemClick(null, 0, 0);
		Intent opened = shadowOf(app).getNextStartedActivity();
		// The intent the tap started is passed to MessageDetail by hand, since Robolectric does
		// not launch it.
		MessageDetail detail = Robolectric.buildActivity(MessageDetail.class, opened).setup().get();
		TextView body = (TextView) detail.findViewById(R.id.tv_notification_detail2);
		// The body is filled later, so the test waits for text before checking it.
		waitFor(() -> body.getText().length() > 0);
		assertEquals("停电通知", ((TextView) detail.findViewById(R.id.tv_notification_detail1)).getText().toString());
		// The detail page puts two full-width spaces before the body.
		assertEquals("　　明日检修停电。", body.getText().toString());
		shadowOf(detail).clickMenuItem(android.R.id.home);
		// Pressing home finishes the detail page.
		assertEquals(true, detail.isFinishing());
	}

	@Test
	public void longPressAndDeleteRemovesTheNotice() throws Exception {
		store(5, "停电通知", "明日检修停电。");
		store(6, "复电通知", "线路已恢复。");
		MainActivity main = openList();
		main.lv.getOnItemLongClickListener().onItemLongClick(main.lv, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 0 is the notice stored with id 6, so higher ids come first; the dialog's title is
		// that notice's title.
		assertEquals("复电通知", shadowOf(dialog).getTitle().toString());
		// Item 0 of the dialog deletes the notice from both the list and the table.
		shadowOf(dialog).clickOnItem(0);
		waitFor(() -> main.lv.getAdapter().getCount() == 1);
		assertEquals(1, storedCount());
		assertEquals("停电通知", ((Map<?, ?>) main.lv.getAdapter().getItem(0)).get("ItemTitle"));
	}

	@Test
	public void aNewerVersionIsOfferedAndAFailedCheckIsToasted() throws Exception {
		// Makes the service report version 2, which the page is expected to treat as newer than
		// the installed one.
		standIn.apply("version|2");
		openList();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(new LoginServer().getDownLoadUrl(), download.getDataString());

		standIn.stop();
		// A second page opened with the service stopped, so its version check fails with the
		// server-error toast.
		openList();
		waitFor(() -> "服务器异常...".equals(ShadowToast.getTextOfLatestToast()));
	}
}
