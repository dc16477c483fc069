/*
 * Splash screen that waits two seconds on a background thread, then opens either the login screen
 * or the main screen, based on the stored phone number, network availability and a server check
 * keyed by phone and device id. onCreate gathers the phone number and device id into fields that
 * CheckLoginTask reads afterwards.
 */
package org.elderen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.example.cqcoal.R;
import com.testin.agent.crash.CrashHandler;

import org.elderen.client.Constants;
import org.elderen.client.Function;
import org.elderen.client.LogUtil;
import org.elderen.client.Login;
import org.apache.http.impl.client.DefaultHttpClient;

public class WelcomeActivity extends ActionBarActivity {
	
	private static final String LOGTAG = LogUtil.makeLogTag(WelcomeActivity.class);
	
	private ActionBar actionBar;
	
	private SharedPreferences preferences = null;
	private String lastUserPhone = "";
	private String deviceId;
	
	private TelephonyManager telephonyManager;
	
	Login lo = new Login(new DefaultHttpClient());
	Function fun = new Function();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes CrashHandler the process-wide handler for exceptions that no thread catches
        // itself.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(getApplicationContext()));
        actionBar = getSupportActionBar();
        actionBar.hide();
        setContentView(R.layout.welcome);
        
        preferences = getSharedPreferences("client_preferences", MODE_PRIVATE);
		lastUserPhone = preferences.getString("XMPP_USERNAME", null);
		
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId can return null, for example on a device without telephony, and
		// CheckLoginTask then sends the user to login.
		deviceId = telephonyManager.getDeviceId();
		
		CheckLoginTask clt = new CheckLoginTask();
		new Thread(clt).start();
		
		Log.i(LOGTAG, "deviceId=" + deviceId);
		Log.i(LOGTAG, "lastUserPhone:" + fun.CheckNull(lastUserPhone));
    }
    
    //暂停两秒，且再次校验是否登录
    class CheckLoginTask implements Runnable{
		@Override
    	public void run() {
			try {
				Thread.sleep(2000);
				
				// A missing stored phone or device id always means logging in again.
				if(lastUserPhone==null || deviceId==null){
					turnPageLogin();
				}
				else{
					// With no network, the stored login is trusted and the main screen opens
					// without a server check.
					if(!Constants.isNetworkAvailable(getApplicationContext())){
						turnPageList();
					}
					else{
						// Only a server answer of exactly "1" counts as still logged in; a null
						// answer throws here and lands in the catch.
						if(lo.getLoginUsedInfo(lastUserPhone, deviceId).equals("1")){
							turnPageList();
						}
						else{
							turnPageLogin();
						}
					}
				}
			} catch (Exception e) {
				// After an exception neither turnPage method runs, so the app stays on the splash
				// screen with only this toast.
				e.printStackTrace();
				// Toast 需在主线程中显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WelcomeActivity.this, "服务器异常...", Toast.LENGTH_SHORT).show();
					}
				});
			}
    	}
    }
	
	/**
	 * Both turnPage methods finish the splash, so pressing back from the next screen does not
	 * return here.
	 */
	private void turnPageLogin(){
		Intent intent=new Intent(WelcomeActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void turnPageList(){
		Intent intent=new Intent(WelcomeActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
}
