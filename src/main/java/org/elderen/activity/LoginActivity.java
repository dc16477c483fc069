/*
 * Phone-number login screen that checks a one-time code generated on the device. The get-code
 * button creates a random code, stores it in "client_preferences", sends it through
 * Login.sendIdentifyCode on a worker thread and starts a 60-second countdown that clears it. The
 * login button compares the typed code with the stored one and, on a match, runs
 * Login.getLoginInfo on a worker thread. Worker results reach the UI only through loginHandler
 * messages, which close the progress dialog, show toasts, reset FLAG or open MainActivity.
 */
package org.elderen.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.cqcoal.R;

import java.security.SecureRandom;

import org.elderen.client.Constants;
import org.elderen.client.Login;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends ActionBarActivity {
	private EditText login_user_edit;
	private EditText login_user_edit1;
	private Button login_login_btn;
	private Button login_getcode_btn;
	private ProgressDialog pd;// 进度条对话框
	private SharedPreferences.Editor editor;
	/**
	 * Lets a LoginThread run its loop body once; cleared when a login starts and set back by each
	 * failure message, so a thread started while it is false sends nothing.
	 */
	private boolean FLAG = true;
	private SharedPreferences preferences = null;

	@SuppressLint("HandlerLeak")
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bundle data = msg.getData();
				int status = data.getInt("status");
				if (status == 0) {
					// Status 0 and any value other than 0 or 1 both end the attempt and re-allow
					// login; status 1 leaves FLAG alone because the activity finishes.
					pd.cancel();
					Toast.makeText(LoginActivity.this, "对不起，您没用授权，请联系客服开通...", Toast.LENGTH_SHORT).show();
					FLAG = true;
				} else if (status == 1) {
					Log.v("---111", "登陆成功");
					// Saves the phone number under "XMPP_USERNAME" before leaving for
					// MainActivity.
					editor.putString("XMPP_USERNAME",login_user_edit.getText().toString());
					editor.commit();

					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
					pd.dismiss();
				} else {
					pd.cancel();
					Toast.makeText(LoginActivity.this, "账号异常，请联系管理员...", Toast.LENGTH_SHORT).show();
					FLAG = true;
				}
				break;
			case 2:
				pd.dismiss();
				FLAG = true;
				Toast.makeText(LoginActivity.this, "服务器异常...", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				pd.dismiss();
				FLAG = true;
				Toast.makeText(LoginActivity.this, "网络连接异常...", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(LoginActivity.this, "请点击按钮获取验证码...", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(LoginActivity.this, "请输入验证码...", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(LoginActivity.this, "验证码输入错误...", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(LoginActivity.this, "请输入手机号码...", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		preferences = this.getSharedPreferences("client_preferences",MODE_PRIVATE);
		editor = preferences.edit();

		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		login_user_edit1 = (EditText) findViewById(R.id.login_user_edit1);

		login_login_btn = (Button) findViewById(R.id.login_login_btn);
		login_login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String user_phone = login_user_edit.getText().toString();
				String input_code = login_user_edit1.getText().toString();
				// Null before any code was requested and "" after the countdown expired; both lead
				// to message 4.
				String rand_code = preferences.getString("code",null);

				// Checks run in order (phone, stored code, typed code, equality); the first
				// failing check sends its prompt and stops.
				if (user_phone == null || user_phone.equals("")) {
					Message msg = new Message();
					msg.what = 7;
					loginHandler.sendMessage(msg);// 验证手机号是否为空
				} else if (rand_code == null || rand_code.equals("")) {
					Message msg = new Message();
					msg.what = 4;
					loginHandler.sendMessage(msg);
				} else if(input_code == null || input_code.equals("")){
					Message msg = new Message();
					msg.what = 5;
					loginHandler.sendMessage(msg);
				}else if (!rand_code.equals(input_code)) {
					Message msg = new Message();
					msg.what = 6;
					loginHandler.sendMessage(msg);
				} else if (rand_code.equals(input_code)) {
					pd = new ProgressDialog(LoginActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage("正在登陆...");
					pd.show();
					// The progress dialog is already showing; the offline path dismisses it
					// through message 3.
					boolean isNetworkAvailable = Constants.isNetworkAvailable(getApplicationContext());
					if (isNetworkAvailable) {
						LoginThread loginThread = new LoginThread();
						new Thread(loginThread).start();
					} else {
						Message msg = new Message();
						msg.what = 3;
						loginHandler.sendMessage(msg);
					}
				}
			}
		});

		login_getcode_btn = (Button) findViewById(R.id.login_bt_getcode);
		login_getcode_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Yields 0 to 999999, stored without padding, so a draw of 42 must be typed as
				// "42".
				int code = new SecureRandom().nextInt(1000000);
				editor.putString("code",String.valueOf(code));
				// commit writes synchronously, so SendIdentifyCodeThread reads this new code back
				// from preferences.
				editor.commit();

				// 计时器60秒
				TimeCount time = new TimeCount(60000, 1000);
				time.start();

				SendIdentifyCodeThread sict = new SendIdentifyCodeThread();
				Thread t1 = new Thread(sict);
				t1.start();

			}
		});
		login_user_edit.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private final int charMaxNum = 11;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				temp = s;
				// Below 11 characters the get-code button cannot be clicked; at exactly 11 it is
				// enabled and the phone field is disabled, which nothing here undoes; longer text
				// changes nothing.
				if (temp.length() < charMaxNum) {
					login_getcode_btn.setClickable(false);// 不能点击
				} else if (temp.length() == charMaxNum) {
					login_getcode_btn.setClickable(true);// 能点击
					login_getcode_btn.setEnabled(true);
					login_user_edit.setEnabled(false);
					login_user_edit1.requestFocus();
				}
			}

		});

	}

	class LoginThread implements Runnable {
		@Override
		public void run() {

			// FLAG is cleared first, so the body runs once; any exception from the request becomes
			// message 2.
			while (FLAG) {
				try {
					FLAG = false;
					Log.v("11", "LoginThread is  starting..");
					Log.v("user_phone", login_user_edit.getText().toString());
					Login login = new Login(new DefaultHttpClient());
					// Uses the field's current text, not the value checked in onClick.
					int status = login.getLoginInfo(login_user_edit.getText().toString());
					Bundle data = new Bundle();
					data.putInt("status", status);
					Message msg = new Message();
					msg.setData(data);
					msg.what = 1;
					loginHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					loginHandler.sendMessage(msg);
				}
			}
		}
	}

	class SendIdentifyCodeThread implements Runnable {
		@Override
		public void run() {
			String user_phone = login_user_edit.getText().toString();
			// Reads the code back from preferences instead of receiving it, relying on the earlier
			// commit.
			String rand_code = preferences.getString("code",null);

			Login l = new Login(new DefaultHttpClient());
			// The send result is not checked; the countdown runs either way.
			l.sendIdentifyCode(user_phone, rand_code);
		}
	}

	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			login_getcode_btn.setText("重新获取验证码");
			login_getcode_btn.setClickable(true);
			editor.putString("code","");
			editor.commit();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			login_getcode_btn.setClickable(false);
			// With a 1000 ms interval, 59000 ms left shows "59秒后重新获取"; the button is made
			// unclickable on every tick.
			login_getcode_btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
