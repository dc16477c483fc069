/*
 * Robolectric tests of where the splash screen sends the user. Each test builds WelcomeActivity
 * through routeFromSplash, which returns the class name of the next started activity or, when none
 * was started, the latest toast text. Tests set the saved login and the server or network state
 * before calling it. The last test calls it three times and changes one condition each time, so
 * each step relies on the state the earlier steps left behind.
 */
package org.elderen.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.elderen.AppTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTestBase {

	private String routeFromSplash() throws Exception {
		// Clears earlier toasts so that a second call in the same test does not read the toast
		// from the first call.
		ShadowToast.reset();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Every call reports the same device id, so repeated calls in one test present the same
		// device.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The route can be decided after setup returns, so the helper waits until the activity
		// finishes or a toast appears.
		waitFor(() -> welcome.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		// If no activity was started and no toast appeared, this returns null.
		return next != null ? next.getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void noSavedPhoneGoesToLogin() throws Exception {
		assertEquals(LoginActivity.class.getName(), routeFromSplash());
	}

	@Test
	public void validSavedLoginGoesToList() throws Exception {
		saveLogin("13800000001");
		assertEquals(MainActivity.class.getName(), routeFromSplash());
	}

	@Test
	public void theSavedLoginIsTrustedOfflineAndRefusedOrUncheckedOtherwise() throws Exception {
		saveLogin("13800000002");
		// The first saved number is refused and the user is sent back to login.
		assertEquals(LoginActivity.class.getName(), routeFromSplash());
		saveLogin("13800000001");
		standIn.stop();
		// Once standIn is stopped, no activity starts, so the toast text comes back instead.
		assertEquals("服务器异常...", routeFromSplash());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the saved login is accepted without a check and the list opens.
		assertEquals(MainActivity.class.getName(), routeFromSplash());
	}
}
