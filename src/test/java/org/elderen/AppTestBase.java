/*
 * Gives each Robolectric test a fresh PhoneWebService on a free port and points the app's server
 * and collector properties at it. waitFor polls background work while running main-thread
 * messages.
 */
package org.elderen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PhoneWebService;

/** 每个测试各用一个本机的替身服务 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected PhoneWebService standIn;
	protected Application app;

	@Before
	public void startStandIn() throws Exception {
		standIn = new PhoneWebService(0, "stubs/standin/webservice.txt");
		// Must be set before a test builds any app code that reads these properties.
		System.setProperty("cqcoal.server", standIn.url());
		System.setProperty("testin.collector", standIn.collectorUrl());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopStandIn() {
		standIn.stop();
		// Clears any default handler a test installed, so it cannot catch exceptions in later
		// tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** 等后台线程完成，其间处理主线程的消息 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s. The main looper is idled first in each
		// round, so results posted from background threads are applied before done is checked.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("等待超时");
	}

	protected void saveLogin(String phone) {
		app.getSharedPreferences("client_preferences", 0).edit().putString("XMPP_USERNAME", phone).commit();
	}
}
