/*
 * Lets the user search message types by keyword and follow one. Submitting a query in the
 * action-bar SearchView starts RefreshDataThread, which fetches and parses the matching types into
 * message_types and posts 1. searchHandle then rebuilds list through getData and shows it. Tapping
 * a row opens a confirmation dialog; confirming starts DataSubmitThread, which sends that row's
 * type id with the stored phone number and posts 2 or 3 for the result toast. Rows in list and
 * message_types share positions, so one index serves both. A failed search posts 3 and leaves the
 * list as it was.
 */
package org.elderen.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.cqcoal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elderen.client.Login;
import org.elderen.client.MessageTypeEntity;
import org.elderen.client.PullMessageParser;
import org.apache.http.impl.client.DefaultHttpClient;

public class MessageTypeSearch extends Activity implements
		SearchView.OnQueryTextListener {
	private String TAG = MessageTypeSearch.class.getName();
	ListView listView = null;
	/**
	 * Rebuilt by getData for each search result; dialog reads the tapped row's title and
	 * DataSubmitThread its type id from it by position.
	 */
	List<Map<String, Object>> list = null;
	View view = null;
	private SimpleAdapter adapter;
	PullMessageParser pullmessageparser;
	SearchView searchView;
	MessageTypeEntity message_type;
	/**
	 * Assigned by the search worker; getData indexes it by the same positions as the visible
	 * rows.
	 */
	List<MessageTypeEntity> message_types;
	private SharedPreferences preferences = null;
	/**
	 * Read from client_preferences in onCreate and sent with each follow request.
	 */
	private String user_phone = "";

	@SuppressLint("HandlerLeak")
	Handler searchHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The key and view arrays pair by index: icon goes to the image, and title and button
			// go to the two text views; type_id and default_send stay in the map but are not
			// shown.
			case 1:
				adapter = new SimpleAdapter(getApplicationContext(), getData(),
						R.layout.menu_page2_item, new String[] { "icon",
								"title", "button" }, new int[] {
								R.id.iv_menu_page2_item,
								R.id.tv_menu_page2_item,
								R.id.tv_menu_page2_item3 });
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "操作成功！ ",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "远程更新失败！ ",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getApplicationContext(), "本地更新失败！ ",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 搜索页面OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("client_preferences",
				Context.MODE_PRIVATE);
		user_phone = preferences.getString("XMPP_USERNAME", null);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.search_result);

		listView = (ListView) findViewById(R.id.lv_search_result);
		/**
		 * 点击列表项弹出关注确认框
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes both list and message_types.
				dialog(position);
			}
		});

		Log.i(TAG, "--------onCreate");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		searchView.setVisibility(View.VISIBLE);
		// Shows the field expanded with a submit button, so queries arrive through
		// onQueryTextSubmit rather than through typing.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint("船名");
		searchView.setIconified(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 获得消息类型的图标、id、名称和默认发送设置
	 * 
	 * @return List<Map<String,Object>>
	 */
	private List<? extends Map<String, ?>> getData() {
		list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < message_types.size(); i++) {
			message_type = message_types.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// 判断MessageTypeEntity里面的picture_name内容来设image的背景图片
			String picture_name = message_type.getPicture_name();
			// Names other than the three known ones fall back to the ship icon.
			if (picture_name.equals("news.png")) {
				map.put("icon", R.drawable.news);
			} else if (picture_name.equals("ship.png")) {
				map.put("icon", R.drawable.ship);
			} else if (picture_name.equals("index.png")) {
				map.put("icon", R.drawable.index);
			} else {
				map.put("icon", R.drawable.ship);
			}

			map.put("type_id", message_type.getType_id());
			map.put("title", message_type.getType_name());
			map.put("default_send", message_type.getDefault_send());
			// Every row gets the same fixed label in its third view.
			map.put("button", "关注>>");
			list.add(map);
		}
		return list;
	}

	/**
	 * 
	 * 按钮监听dialog提示框 attention 关注 cancel 取消
	 */
	public void dialog(final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要关注" + list.get(position).get("title") + "吗？");

		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataSubmitThread dst = new DataSubmitThread(position);
				new Thread(dst).start();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 处理提交请求
	 * 
	 * 
	 */
	class DataSubmitThread implements Runnable {
		private String type_id;

		public DataSubmitThread(int position) {
			// 取点击时显示的那一行的类别 id
			this.type_id = list.get(position).get("type_id") + "";
		}

		public void run() {
			DefaultHttpClient hc = new DefaultHttpClient();
			Login login = new Login(hc);
			Message msg = new Message();

			// A server reply of "1" counts as success and posts 2; any other reply, or none, posts 3.
			if ("1".equals(login.getAddMessageToUser(user_phone, type_id))) {
				msg.what = 2;
			} else {
				msg.what = 3;
			}
			searchHandle.sendMessage(msg);
		}
	}

	/**
	 * ActionBar左边返回图标的点击处理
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

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing is ignored; a search starts only on submit.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (query != null) {
			RefreshDataThread rdt = new RefreshDataThread(query);
			new Thread(rdt).start();
		}
		// Focus is cleared after every submit, including a null query that starts no search.
		searchView.clearFocus();
		return true;
	}

	class RefreshDataThread implements Runnable {
		private String key = "";

		public RefreshDataThread(String key) {
			this.key = key;
		}

		public void run() {
			onRefreshEvent(key);
		}
	}

	public void onRefreshEvent(String key) {
		DefaultHttpClient hc = new DefaultHttpClient();
		Login login = new Login(hc);
		pullmessageparser = new PullMessageParser();
		try {
			message_types = pullmessageparser.getMessageTypeList(login
					.getMessageTypeShowList(key));
		} catch (Exception e) {
			e.printStackTrace();
			// 搜索失败：提示远程失败，列表保持原样
			searchHandle.sendEmptyMessage(3);
			return;
		}
		Message msg = new Message();
		msg.what = 1;
		searchHandle.sendMessage(msg);
	}
}
