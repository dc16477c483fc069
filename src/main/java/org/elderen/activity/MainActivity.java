/*
 * Shows the locally stored notifications in a pull-to-refresh list and keeps that store in step
 * with the server. On creation, if the network is up, two background runnables start: one compares
 * the installed version code with a remote one, and the other fetches messages newer than the
 * first stored id and inserts them through DBAdapter. Workers never touch views; they post
 * numbered messages to mainHandler, where 1 starts an update check, 2 and 4 show error toasts, and
 * 3 rebuilds the adapter from the database. getData also fills listItem, which item clicks and the
 * delete dialog index by row position.
 */
package org.elderen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cqcoal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.elderen.client.Constants;
import org.elderen.client.Login;
import org.elderen.client.MessageEntity;
import org.elderen.client.PullMessageParser;
import org.elderen.client.RefreshableView;
import org.elderen.client.ServiceManager;
import org.elderen.client.UpdateManager;
import org.elderen.database.DBAdapter;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 展示主界面
 * 
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity {

	String TAG = MainActivity.class.getName();
	ListView lv;
	RefreshableView refreshableView;
	RefreshDataThread rdt;
	List<MessageEntity> all_messages;
	/**
	 * Read from client_preferences in onCreate and becomes null when no username is stored; it is
	 * passed unchanged to the message request.
	 */
	String user_phone = "";
	// CheckVersionTask类变量
	CheckVersionTask cvt;
	// ListViewAdapter类变量
	ListViewAdapter lva;
	// PullMessageParser类变量
	PullMessageParser pullmessageparser;
	// ListItem类变量
	ArrayList<HashMap<String, Object>> listItem;
	/**
	 * Started only when the network is available at creation.
	 */
	ServiceManager serviceManager;
	SharedPreferences preferences = null;
	/**
	 * Each thread object is built once in onCreate and can be started only once, so a
	 * pull-to-refresh wraps rdt in a new Thread instead of reusing t2.
	 */
	Thread t1;
	Thread t2;
	TextView tv;
	/**
	 * Bound to the main looper, so each case runs on the UI thread even when a worker sends the
	 * message; the what codes are shared with RefreshDataThread, CheckVersionTask and
	 * deleteNotification.
	 */
	Handler mainHandler;
	//设置list的标题
	List<String> titleList = new ArrayList<String>();
	//获取远程版本号
	int remote_version = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mainHandler = new Handler(getApplicationContext().getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					//进行版本验证
					UpdateManager um = new UpdateManager(MainActivity.this);
					um.checkUpdateInfo();
					break;
				case 2:
					Toast.makeText(MainActivity.this, "服务器异常...",
							Toast.LENGTH_SHORT).show();
					break;
				// Rebuilding through getData also replaces listItem, which keeps click positions
				// aligned with the new rows.
				case 3:
					//更新Listview
					lva = new ListViewAdapter(getData(),
							getApplicationContext());
					lv.setAdapter(lva);
					break;
				case 4:
					Toast.makeText(MainActivity.this, "网络连接异常...",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		cvt = new CheckVersionTask();
		rdt = new RefreshDataThread();
		t1 = new Thread(cvt);
		t2 = new Thread(rdt);
		serviceManager = new ServiceManager(this);
		//判断网络是否可用
		if (Constants.isNetworkAvailable(this)) {
			t1.start();
			t2.start();
			serviceManager.startService();
		}
		//初始化用户配置文件
		preferences = getSharedPreferences("client_preferences",
				Context.MODE_PRIVATE);
		//获取用户手机号
		user_phone = preferences.getString("XMPP_USERNAME", null);
		//设置下拉刷新
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setVisibility(View.VISIBLE);
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() throws Exception {
						if (Constants
								.isNetworkAvailable(getApplicationContext())) {
							// The fetch runs in a new thread after its two-second sleep, and
							// finishRefreshing is called at once without waiting for it; the list
							// changes later, when message 3 arrives.
							new Thread(rdt).start();
							refreshableView.finishRefreshing();
							Log.i("refreshableView.onRefresh()",
									"refreshableView.onRefresh()");
						} else {
							Log.i("refreshableView.onRefresh()",
									"refreshableView.finishRefreshing()");
							refreshableView.finishRefreshing();
						}
					}
				}, 0);

		lv = (ListView) findViewById(android.R.id.list);
		/**
		 * 使用ListViewAdapter自定义布局
		 */
		lva = new ListViewAdapter(getData(), this);
		lv.setAdapter(lva);

		/**
		 * lv点击事件转跳发通知信息的详细信息界面
		 */
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getApplicationContext(),
						MessageDetail.class);
				// position indexes listItem; the stored "id" is database column 0
				// as a string, which MessageDetail uses for its lookup.
				intent.putExtra("id", listItem.get(position).get("id").toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dialog(position);
				return true;
			}
		});

		Log.i(TAG, "--------onCreate");
	}

	/**
	 * 按钮删除监听dialog提示框
	 */
	public void dialog(int position) {
		// Shows a one-item menu titled with the row's title; choosing it deletes that row by id on
		// a worker thread, after which deleteNotification posts 3 to rebuild the list.
		String[] mItems = { "删除" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(listItem.get(position).get("ItemTitle").toString());//获取所点击的Item的title
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DeleteDataThread ddt = new DeleteDataThread(Integer
						.parseInt(listItem.get(position).get("id").toString()));
				new Thread(ddt).start();
			}
		});
		builder.create().show();
	}

	/**
	 * 删除通知记录的线程
	 */
	class DeleteDataThread implements Runnable {
		/**
		 * Database row id, taken from column 0 of the row that was long-chosen.
		 */
		int id;

		public DeleteDataThread(int id) {
			this.id = id;
		}

		public void run() {
			deleteNotification(id);
		}
	}

	/**
	 * 按钮删除在消息通知栏中显示的记录
	 */
	private void deleteNotification(int id) {
		// Opens and closes its own adapter; message 3 is sent only after the delete, so getData
		// reads the table without the removed row.
		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();
		dbadapter.deleteNotification(id);
		dbadapter.close();

		Message msg = new Message();
		msg.what = 3;
		mainHandler.sendMessage(msg);
	}

	/**
	 * 刷新当前的listView内容
	 * 
	 * @throws Exception
	 */
	public void onRefreshEvent() throws Exception {
		// Asks the server for messages after the current first stored id, inserts each one, then
		// always posts 3, so the list is rebuilt from the database even when the request or an
		// insert failed.
		try {
			DefaultHttpClient hc = new DefaultHttpClient();
			Login login = new Login(hc);
			pullmessageparser = new PullMessageParser();
			//获取最新消息，通过当前数据库中最新的消息id来获取。
			// 局部变量：下拉刷新与启动时的获取线程可能同时运行
			List<MessageEntity> messages = pullmessageparser.getMessagesList(login
					.getUserMessageShowList(user_phone,
							getLastMessageId() + ""));
			// Queries the database a second time only to log the id used.
			Log.v("getLastMessageId()", getLastMessageId() + "");
			DBAdapter dbadapter = new DBAdapter(this);
			dbadapter.open();
			// An empty result inserts nothing, and the list is still rebuilt.
			for (int i = 0; i < messages.size(); i++) {
				MessageEntity message = messages.get(i);
				//保存到本地数据库
				dbadapter.insertNotification(message.getId(),
						message.getMessage_id() + "", message.getTitle(),
						message.getMessage(), message.getCreated_time(),
						message.getPicture_name());
			}
			dbadapter.close();
		} catch (Exception e) {
			e.printStackTrace();
			refreshableView.finishRefreshing();
		}
		Message msg = new Message();
		msg.what = 3;
		mainHandler.sendMessage(msg);
	}

	/**
	 * 获取当前数据库中第一条消息的id
	 * 
	 * @return
	 */
	private int getLastMessageId() {
		// Returns column 0 of the first row that getAllNotification yields, or 0 when the table is
		// empty, so an empty database requests from id 0; whether that row is the newest depends
		// on the ordering DBAdapter applies.
		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();
		Cursor cursor = dbadapter.getAllNotification();
		int id = 0;
		if (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		dbadapter.close();
		return id;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is what onOptionsItemSelected matches to open ViewPagerFragment2.
		MenuItem add = menu.add(0, 0, 0, "设置");
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(this, ViewPagerFragment2.class);
			startActivity(intent);
			break;
		}
		// Reports every item as handled, including ids other than 0.
		return true;
	}

	/**
	 * 该方法用于从数据库获取发布信息列表
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		// Builds one map per database row in cursor order, reading columns 0 id, 2 title, 3 text,
		// 4 send time and 5 picture name; it replaces the field listItem and returns that same
		// list, so the adapter and the click handlers share it.
		listItem = new ArrayList<HashMap<String, Object>>();
		// HashMap<String, Object> 设置有这样的内容:
		// id，icon，主题，内容，发布日期
		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();
		Cursor cursor = dbadapter.getAllNotification();
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String picture_name = cursor.getString(5);
			map.put("id", cursor.getString(0));
			// Only news.png gets its own icon; ship.png and any other name both map to the ship
			// icon.
			if (picture_name.equals("news.png")) {
				map.put("ItemIcon", R.drawable.news);
			} else if (picture_name.equals("ship.png")) {
				map.put("ItemIcon", R.drawable.ship);
			} else {
				map.put("ItemIcon", R.drawable.ship);
			}
			map.put("ItemTitle", cursor.getString(2));
			map.put("ItemText", cursor.getString(3));
			map.put("ItemSendTime", cursor.getString(4));
			listItem.add(map);
		}
		cursor.close();
		dbadapter.close();
		return listItem;
	}

	/**
	 * 获取软件版本号
	 * 
	 * @return
	 * @throws Exception
	 */
	private int getVersionCode() throws Exception {
		// Reads versionCode from the installed package; CheckVersionTask stores it in
		// Constants.VERSION_CODE before comparing.
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		int version = packInfo.versionCode;
		return version;
	}

	/**
	 * Waits two seconds, then either fetches and stores new messages or posts 4 for the no-network
	 * toast; an interrupted sleep or other exception is only logged.
	 */
	class RefreshDataThread implements Runnable {
		public RefreshDataThread() {
		}

		public void run() {
			try {
				Thread.sleep(2000);
				if (Constants.isNetworkAvailable(getApplicationContext())) {
					onRefreshEvent();
				} else {
					Message msg = new Message();
					msg.what = 4;
					mainHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查版本更新类
	 * 
	 */
	class CheckVersionTask implements Runnable {

		/**
		 * After a two-second pause, records the local version code and the server's; message 1 is
		 * posted only when the local one is lower, e.g. 3 against 4, and any failure, in the
		 * package lookup or in the request, posts 2.
		 */
		public void run() {
			try {
				// 休眠2秒钟
				Thread.sleep(2000);
				Constants.VERSION_CODE = getVersionCode();
				//获取远程的版本号
				Login lo = new Login(new DefaultHttpClient());
				remote_version = lo.getRemoteVersion();
				Log.v("getRemoteVersion()", lo.getRemoteVersion() + "");

				if (Constants.VERSION_CODE < remote_version) {
					// 发送更新通知
					Message msg = new Message();
					msg.what = 1;
					mainHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				// 发送服务器异常信息
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				mainHandler.sendMessage(msg);
			}
		}
	}

}
