/*
 * Drives LoginActivity through its phone and code fields against PhoneWebService. It covers the
 * get-code button's enabling and countdown, and a successful login that saves the phone and opens
 * MainActivity. It also checks the toast for each input error, refused account, server failure and
 * missing network.
 */
package org.elderen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;

import com.example.cqcoal.R;

import org.elderen.AppTestBase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {
	private LoginActivity login;
	private SharedPreferences preferences;

	@Before
	public void openLogin() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		preferences = app.getSharedPreferences("client_preferences", 0);
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	/** 点登录，等到出现 toast 或页面关闭 */
	private String clickLogin(String phone, String code) throws Exception {
		type(R.id.login_user_edit, phone);
		type(R.id.login_user_edit1, code);
		// Clearing the last toast keeps an earlier one from ending the wait at once.
		ShadowToast.reset();
		login.findViewById(R.id.login_login_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null || login.isFinishing());
		// Null when the page finished without a toast, which is how a successful login shows.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void elevenDigitsGetACodeThatIsStoredSentAndCountedDown() throws Exception {
		Button getCode = (Button) login.findViewById(R.id.login_bt_getcode);
		type(R.id.login_user_edit, "1380000000");
		// Ten digits leave the button disabled; the eleventh digit enables it.
		assertFalse(getCode.isEnabled());
		type(R.id.login_user_edit, "13800000001");
		assertTrue(getCode.isEnabled());
		getCode.performClick();
		// The activity stores the code in preferences under "code"; the wait checks that the
		// service received the same code for this number.
		String code = preferences.getString("code", null);
		waitFor(() -> code.equals(standIn.sentCodes.get("13800000001")));
		assertEquals("60秒后重新获取", getCode.getText().toString());
	}

	@Test
	public void rightCodeLogsInAndOpensTheList() throws Exception {
		type(R.id.login_user_edit, "13800000001");
		login.findViewById(R.id.login_bt_getcode).performClick();
		waitFor(() -> standIn.sentCodes.containsKey("13800000001"));
		// The code is taken from what the service recorded, so it matches whatever the activity
		// generated.
		assertEquals(null, clickLogin("13800000001", standIn.sentCodes.get("13800000001")));
		assertEquals("13800000001", preferences.getString("XMPP_USERNAME", null));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inputMistakesAndRefusedAccountsGetTheirToasts() throws Exception {
		assertEquals("请输入手机号码...", clickLogin("", ""));
		assertEquals("请点击按钮获取验证码...", clickLogin("13800000001", ""));
		// Storing a code directly lets later clicks pass the request check without asking for one.
		// The checks run in order: phone present, code requested, code typed, code matching, then
		// the server's answer.
		preferences.edit().putString("code", "123456").commit();
		assertEquals("请输入验证码...", clickLogin("13800000001", ""));
		assertEquals("验证码输入错误...", clickLogin("13800000001", "654321"));
		// The service answers these numbers differently, giving the unauthorized and
		// abnormal-account toasts; an unknown number gets the unauthorized one.
		assertEquals("对不起，您没用授权，请联系客服开通...", clickLogin("13800000002", "123456"));
		assertEquals("账号异常，请联系管理员...", clickLogin("13800000003", "123456"));
		assertEquals("对不起，您没用授权，请联系客服开通...", clickLogin("13900000000", "123456"));
		// With the service stopped the request fails, giving the server-error toast.
		standIn.stop();
		assertEquals("服务器异常...", clickLogin("13800000001", "123456"));
		// With no active network the network toast is shown instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("网络连接异常...", clickLogin("13800000001", "123456"));
		// None of the failure paths closes the page.
		assertFalse(login.isFinishing());
	}
}
