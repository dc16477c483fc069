/*
 * Checks CrashHandler's reporting paths against the collector set up by AppTestBase. An uncaught
 * exception is sent, then passed to the previous default handler. Reports made offline or in
 * save-only mode are cached in CrashCache and sent with the next online report. A refusing reply
 * keeps the report cached. reportAsync sends only its first exception. An unknown report mode does
 * not block the crashing thread.
 */
package com.testin.agent.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.testin.agent.data.CrashCache;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.elderen.AppTestBase;
import org.elderen.activity.WelcomeActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CrashHandlerTest extends AppTestBase {
	/** 单例留在沙箱里，每个测试重新创建 */
	@Before
	public void forgetTheLastHandler() throws Exception {
		// CrashHandler keeps its singleton in a static field that survives between tests in one
		// sandbox, so the field is cleared by reflection. getInstance then builds a handler bound
		// to this test's application and preferences.
		Field instance = CrashHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private void setNetwork(NetworkInfo info) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void anUncaughtExceptionIsReportedThenPassedOn() throws Exception {
		Throwable[] passedOn = new Throwable[1];
		// Installed before the activity starts, so CrashHandler captures this lambda as the
		// previous handler; passedOn records what it forwards.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn[0] = e);
		Robolectric.buildActivity(WelcomeActivity.class).create();
		IllegalStateException crash = new IllegalStateException("列表崩溃");
		// Calls whatever handler is now the default, which the test expects WelcomeActivity's
		// creation to have installed.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(1, standIn.crashReports.size());
		String report = standIn.crashReports.get(0);
		assertTrue(report, report.startsWith("submore [{") && report.contains("java.lang.IllegalStateException: 列表崩溃"));
		assertSame(crash, passedOn[0]);
	}

	@Test
	public void offlineAndSaveOnlyReportsAreSavedAndSentWithTheNextOne() throws Exception {
		// Saved so the network can be restored after the offline report.
		NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		setNetwork(null);
		CrashHandler handler = CrashHandler.getInstance(app);
		handler.reportSync(0, "离线时的崩溃", "");
		assertNotNull(new CrashCache(app).load());
		setNetwork(network);
		SharedPreferences settings = app.getSharedPreferences("testin_settings", 0);
		// report_mode 1 is the save-only mode. The cache is expected to gain this report while
		// nothing reaches the collector.
		settings.edit().putInt("report_mode", 1).commit();
		handler.reportSync(0, "只保存的崩溃", "");
		waitFor(() -> new CrashCache(app).load().toJson().toString().contains("只保存的崩溃"));
		assertEquals(0, standIn.crashReports.size());
		settings.edit().putInt("report_mode", 0).commit();
		// With report_mode back to 0 and a network present, this report carries both cached ones,
		// marked "action":"cache", and the cache is emptied afterwards.
		handler.reportSync(0, "联网后的崩溃", "反馈");
		waitFor(() -> standIn.crashReports.size() == 1);
		String report = standIn.crashReports.get(0);
		assertTrue(report, report.contains("联网后的崩溃") && report.contains("\"action\":\"cache\"")
				&& report.contains("离线时的崩溃") && report.contains("只保存的崩溃"));
		waitFor(() -> new CrashCache(app).load() == null);
	}

	@Test
	public void aReportTheCollectorRefusesStaysSaved() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress().getPort().
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refusing.createContext("/", exchange -> {
			// Every request gets this body with status 200, so the kept cache follows from the
			// body rather than from an HTTP error.
			byte[] reply = "{\"en\":3}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		refusing.start();
		// Points the handler created next at this server instead of the collector set up by
		// AppTestBase.
		System.setProperty("testin.collector", "http://127.0.0.1:" + refusing.getAddress().getPort());
		CrashHandler handler = CrashHandler.getInstance(app);
		handler.reportSync(0, "被拒的崩溃", "");
		refusing.stop(0);
		assertTrue(new CrashCache(app).load().toJson().toString().contains("被拒的崩溃"));
	}

	@Test
	public void reportAsyncSendsOneExceptionReport() throws Exception {
		CrashHandler handler = CrashHandler.getInstance(app);
		handler.reportAsync(0, "后台异常", "");
		// exceptionReported flips once the first report is sent. The second call then gets a 300
		// ms window in which a second report would show up in crashReports.
		waitFor(() -> handler.exceptionReported);
		handler.reportAsync(0, "第二个异常", "");
		Thread.sleep(300);
		assertEquals(1, standIn.crashReports.size());
		assertTrue(standIn.crashReports.get(0).contains("\"reportType\":11"));
		// A sent exception report leaves nothing cached.
		assertNull(new CrashCache(app).load());
	}

	@Test
	public void anUnknownReportModeDoesNotHangTheCrashingThread() throws Exception {
		// The value 2 matches neither mode used in the tests above.
		app.getSharedPreferences("testin_settings", 0).edit().putInt("report_mode", 2).commit();
		Thread crashing = new Thread(() -> CrashHandler.getInstance(app).reportSync(0, "未知方式", ""));
		// Daemon, so a hung reporting thread cannot keep the JVM alive. join waits at most 5 s,
		// and the assertion fails if the thread is still running.
		crashing.setDaemon(true);
		crashing.start();
		crashing.join(5000);
		assertFalse(crashing.isAlive());
	}
}
