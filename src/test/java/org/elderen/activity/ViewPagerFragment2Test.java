/*
 * Tests the type page ViewPagerFragment2 and MessageTypeSearch against PhoneWebService and the
 * local type table. It covers types fetched on open and by pulling, follow and unfollow confirmed
 * through a dialog, search by name followed by a follow, and the failure toast for each remote
 * call while the server is down. The flags helper reads the table as a sorted type_id to use_flag
 * string, so each step's effect on the table is one assertion.
 */
package org.elderen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.SearchView;

import com.example.cqcoal.R;

import java.util.Map;
import java.util.TreeMap;

import org.apache.http.impl.client.DefaultHttpClient;
import org.elderen.AppTestBase;
import org.elderen.client.Login;
import org.elderen.database.DBAdapter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewPagerFragment2Test extends AppTestBase {

	/** 本地类别：type_id -> use_flag */
	private String flags() {
		DBAdapter db = new DBAdapter(app).open();
		Cursor cursor = db.getAllType();
		// TreeMap sorts by type_id text, giving a stable string such as "{1=1, 2=1}".
		Map<String, String> flags = new TreeMap<String, String>();
		while (cursor.moveToNext()) {
			flags.put(cursor.getString(0), cursor.getString(4));
		}
		cursor.close();
		db.close();
		return flags.toString();
	}

	/** 点一行并确认，返回结果的 toast */
	private String confirm(ListView list, int row) throws Exception {
		ShadowToast.reset();
		// Tapping a row opens a confirm dialog; its positive button sends the request, and the
		// result arrives as a toast.
		list.performItemClick(null, row, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast texts end with a space, so the asserts include it.
		return ShadowToast.getTextOfLatestToast();
	}

	private ViewPagerFragment2 openTypes() {
		return Robolectric.buildActivity(ViewPagerFragment2.class).setup().get();
	}

	@Test
	public void settingsOpensTheTypesFetchedFromTheServerAndAPullAddsNewOnes() throws Exception {
		saveLogin("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu item 0 of MainActivity starts the type page; the started intent is then used to
		// build it.
		shadowOf(main).clickMenuItem(0);
		ViewPagerFragment2 types = Robolectric.buildActivity(ViewPagerFragment2.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = types.listView;
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Both types from the service are stored with use_flag 1.
		assertEquals("{1=1, 2=1}", flags());
		standIn.apply("type|5|运价通知|index.png|运价|5|1");
		MainActivityTest.pullDown(list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// A type fetched by the pull is stored with use_flag 0, while the earlier types keep
		// theirs.
		assertEquals("{1=1, 2=1, 5=0}", flags());
	}

	@Test
	public void followAndUnfollowUpdateOrDeleteTheTypeAsDefaultSendSays() throws Exception {
		saveLogin("13800000001");
		DBAdapter db = new DBAdapter(app).open();
		// The last argument differs: type 1 gets "1", types 2 and 9 get "0", and the test name
		// ties the follow outcome to it.
		db.insertType(1, "煤炭新闻", "news.png", "新闻", "1", "1", "1");
		db.insertType(2, "船舶动态", "ship.png", "船舶", "1", "2", "0");
		db.insertType(9, "旧类别", "index.png", "服务器已删除", "1", "9", "0");
		db.close();
		ListView list = openTypes().listView;
		assertEquals("操作成功！ ", confirm(list, 0));
		// Confirming type 1 switches its use_flag from 1 to 0 in place; the second confirm
		// switches it back.
		assertEquals("{1=0, 2=1, 9=1}", flags());
		assertEquals("操作成功！ ", confirm(list, 0));
		assertEquals("{1=1, 2=1, 9=1}", flags());
		assertEquals("操作成功！ ", confirm(list, 1));
		// Confirming type 2, at row 1, removes it from the table.
		assertEquals("{1=1, 9=1}", flags());
		// Type 9 is now row 1; the service refuses it, so the toast reports failure and the table
		// is unchanged.
		assertEquals("远程更新失败！ ", confirm(list, 1));
		assertEquals("{1=1, 9=1}", flags());
	}

	@Test
	public void theMenuSearchFindsTypesByNameAndFollowsOne() throws Exception {
		saveLogin("13800000001");
		ViewPagerFragment2 types = openTypes();
		assertEquals("搜索", shadowOf(types).getOptionsMenu().findItem(0).getTitle());
		shadowOf(types).clickMenuItem(0);
		MessageTypeSearch search = Robolectric.buildActivity(MessageTypeSearch.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The search field is the menu item's action view; setQuery with submit set to true runs
		// the search.
		SearchView field = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
		field.setQuery("货轮", true);
		waitFor(() -> search.listView.getAdapter() != null);
		assertEquals(1, search.listView.getAdapter().getCount());
		assertEquals("长江货轮", ((Map<?, ?>) search.listView.getAdapter().getItem(0)).get("title"));
		assertEquals("操作成功！ ", confirm(search.listView, 0));
		String followed = new Login(new DefaultHttpClient()).getUserMessageTypeShowList("13800000001");
		// Following updates the server's own list: the user's types now include the found one with
		// use_flag 1.
		assertTrue(followed.contains("<type_name>长江货轮</type_name><picture_name>ship.png</picture_name><type_content>长江货轮动态</type_content><use_flag>1</use_flag>"));
	}

	@Test
	public void withTheServerDownTheTypesStayAndEachRequestSaysItFailed() throws Exception {
		saveLogin("13800000001");
		// Stopped before the page opens, so the fetch on open itself fails and toasts.
		standIn.stop();
		ShadowToast.reset();
		openTypes();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("远程更新失败！ ", ShadowToast.getTextOfLatestToast());
		DBAdapter db = new DBAdapter(app).open();
		db.insertType(1, "煤炭新闻", "news.png", "新闻", "1", "1", "1");
		db.close();
		// A type inserted locally is still listed with the server down, and the pull, confirm and
		// search that follow each toast the same failure.
		ListView list = openTypes().listView;
		ShadowToast.reset();
		MainActivityTest.pullDown(list);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("远程更新失败！ ", ShadowToast.getTextOfLatestToast());
		assertEquals("远程更新失败！ ", confirm(list, 0));
		// The failed confirm leaves the local flag unchanged.
		assertEquals("{1=1}", flags());
		MessageTypeSearch search = Robolectric.buildActivity(MessageTypeSearch.class).setup().get();
		ShadowToast.reset();
		((SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("货轮", true);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("远程更新失败！ ", ShadowToast.getTextOfLatestToast());
	}
}
