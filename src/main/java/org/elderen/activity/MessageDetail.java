/*
 * Shows the title and body of one stored notification, chosen by the id string MainActivity puts
 * in the "id" extra. onCreate starts GetDataThread, which reads the row through DBAdapter into two
 * fields and then posts message 1. messageDetailHandle then writes those fields into the two
 * TextViews on the UI thread. The handler is built without an explicit looper, so it binds to the
 * thread that creates the activity.
 */
package org.elderen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.TextView;

import com.example.cqcoal.R;

import org.elderen.database.DBAdapter;

public class MessageDetail extends Activity {

	/**
	 * Stay empty when no row matches, so the views then show empty text.
	 */
	private String message_title = "";
	private String message_content = "";

	@SuppressLint("HandlerLeak")
	Handler messageDetailHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				TextView tv1 = (TextView) findViewById(R.id.tv_notification_detail1);
				tv1.setText(message_title);
				TextView tv2 = (TextView) findViewById(R.id.tv_notification_detail2);
				// Two full-width spaces indent the first line of the body.
				String content = "　　" + message_content;
				tv2.setText(content);
				break;
			}
		}
	};

	/**
	 * 发布信息列表中的每个Item的详细信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);

		/**
		 * 设置ActionBar左边的有个向左的返回箭头
		 */
		android.app.ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		/**
		 * 将选择的发布信息内容加到该布局的TextView中去
		 */
		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		/**
		 * 从数据库获取相关内容显示在界面
		 */
		GetDataThread dst = new GetDataThread(id);
		new Thread(dst).start();
	}

	/**
	 * 返回按钮
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean f = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			f = super.onOptionsItemSelected(item);
		}
		return f;
	}

	/**
	 * 全角转半角
	 * 
	 * @param str
	 * @return
	 */
	public static String toDBC(String str) {
		// 将字符串转为字符数组
		char[] c = str.toCharArray();
		// 逐一处理字符
		for (int i = 0; i < c.length; i++) {
			// 如果为全角空格，则替换为半角的空格
			if (c[i] == '\u3000') {
				// A full-width space becomes an ASCII space; in the next branch, characters above
				// U+FF00 and below U+FF5F shift down by 0xFEE0, e.g. U+FF21 becomes U+0041.
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// 如果为全角字符，则：全角字符-0xfee0=半角字符
				c[i] = (char) (c[i] - 0xfee0);
			}
		}
		// 生成新的字符串
		return new String(c);
	}

	class GetDataThread implements Runnable {
		private String id;

		public GetDataThread(String id) {
			this.id = id;
		}

		public void run() {
			DBAdapter dbadapter = new DBAdapter(getApplicationContext());
			dbadapter.open();
			Cursor cursor1 = dbadapter.getNotificationByMessageId(id);
			// When several rows match, the values from the last row win.
			while (cursor1.moveToNext()) {
				message_title = cursor1.getString(2);// 获得标题
				message_content = cursor1.getString(3);// 获得具体内容
			}
			cursor1.close();
			dbadapter.close();

			Message msg = new Message();
			msg.what = 1;
			messageDetailHandle.sendMessage(msg);
		}
	}

}
