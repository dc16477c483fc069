/*
 * Runs the app in Robolectric as a launcher would, against a PhoneWebService on port 9001, and
 * prints each started page with its visible text. The launch loop builds the activity named by the
 * last started intent and waits for it to start the next one. It then prints the page's view tree.
 * The loop stops when a page starts nothing within about four seconds.
 */
package org.elderen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.elderen.activity.WelcomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PhoneWebService;

/**
 * 启动（不属于测试）：本机启动替身服务，像手机一样启动 WelcomeActivity，依次打开它启动的页面，打印每个页面和它显示的文字。
 * -Dphone=手机号 表示已用该手机号登录过。
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		PhoneWebService standIn = new PhoneWebService(9001, "stubs/standin/webservice.txt");
		// Set before any activity is built, so the app's server and collector addresses point at
		// the local service.
		System.setProperty("cqcoal.server", standIn.url());
		System.setProperty("testin.collector", standIn.collectorUrl());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Grants READ_PHONE_STATE and fixes the device id TelephonyManager reports, so every run
		// sees the same id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		if (System.getProperty("phone") != null) {
			// XMPP_USERNAME is where the app keeps the logged-in phone number, so -Dphone makes
			// the app start as already logged in.
			app.getSharedPreferences("client_preferences", 0).edit().putString("XMPP_USERNAME", System.getProperty("phone")).commit();
		}
		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
		while (next != null) {
			// setup() takes the activity to its resumed, visible state; the intent carries any
			// extras the previous page added.
			Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			// 等页面的后台线程（启动页停 2 秒，列表页 2 秒后取消息）
			for (int i = 0; i < 40 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
				// Each 100 ms pause is followed by idling the main looper so the page's posted
				// work runs. After 40 rounds, about 4 s, next stays null and the outer loop ends
				// once this page is printed.
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("   [提示] " + ShadowToast.getTextOfLatestToast());
			}
		}
		standIn.stop();
	}

	private static void print(View view) {
		// Hidden views and their whole subtrees are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.length() > 0 || text.getHint() != null) {
				// Empty fields print their hint in brackets, so input boxes show what they ask
				// for.
				System.out.println("   " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
			}
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			// AdapterView is tested before ViewGroup, so lists print every adapter row, built
			// fresh with getView, rather than only their laid-out children; "--" separates rows.
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("   --");
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
