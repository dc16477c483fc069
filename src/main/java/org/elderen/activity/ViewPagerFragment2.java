/*
 * Shows the locally stored message types as a list in which each row can be followed or
 * unfollowed, and keeps that local table in step with the server. getData rebuilds the shared list
 * field from the database, and the click dialog, DataSubmitThread and the adapter all find rows in
 * that list by position. Network work runs on plain threads or in the pull-to-refresh callback,
 * and each path reports back through loginHandler, whose what code decides whether the list is
 * rebuilt and which toast appears. The phone number read from preferences in onCreate is the
 * account that every server call uses.
 */
package org.elderen.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import org.elderen.client.RefreshableView;
import org.elderen.database.DBAdapter;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi")
public class ViewPagerFragment2 extends FragmentActivity {
	
	private String TAG = ViewPagerFragment2.class.getName();

	ListView listView = null;
	
	/**
	 * onCreate overwrites this with the stored XMPP_USERNAME, which is null rather than empty when
	 * that key is missing.
	 */
	private String user_phone = "";
	
	RefreshableView refreshableView;
	/**
	 * Set by onRefreshEvent and onUpdateEvent from the parsed server response; message_type only
	 * holds the element their loops are on.
	 */
	List<MessageTypeEntity> message_types;
	MessageTypeEntity message_type;
	/**
	 * Replaced by a new list on every getData call; each row map carries icon, type_id, title,
	 * use_flag and default_send, plus button and alert_message when use_flag is "1" or "0".
	 */
	List<Map<String, Object>> list = null;
	
	String alert_message = "";
	
	private SimpleAdapter adapter;
	PullMessageParser pullmessageparser;
	
	private SharedPreferences preferences = null;

	/**
	 * Sets FOCUS_BEFORE_DESCENDANTS whenever the selection changes, so the ListView takes focus
	 * before any child view inside a row.
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent,
				View view, int position, long id) {
			parent.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			parent.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_page1);
		
		ActionBar actionBar = this.getActionBar();
		// The up arrow this shows arrives as android.R.id.home, which onOptionsItemSelected
		// handles by finishing.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		preferences = getSharedPreferences("client_preferences", MODE_PRIVATE);
		user_phone = preferences.getString("XMPP_USERNAME", null);
		
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		listView = (ListView) findViewById(android.R.id.list);

		// getData(true) fills the shared list field that the click dialog and DataSubmitThread
		// index by position; an empty local table also starts RefreshDataThread to fetch the types
		// remotely.
		adapter = new SimpleAdapter(this, getData(true), R.layout.menu_page2_item,
				new String[] { "icon", "title", "button" }, new int[] {
						R.id.iv_menu_page2_item, R.id.tv_menu_page2_item, R.id.tv_menu_page2_item3 });

		listView.setAdapter(adapter);
		listView.setOnItemSelectedListener(onItemSelectedListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				parent.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
				dialog(position);
			}
		});
		
		// onUpdateEvent calls finishRefreshing itself on both its failure and success paths, so
		// the spinner stops either way.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() throws Exception {
				onUpdateEvent();
			}
		}, 0);
		
		Log.i(TAG, "--------onCreate");
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is what onOptionsItemSelected matches to open MessageTypeSearch.
		MenuItem search = menu.add(0, 0, 0, "搜索");
		search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case 0:
	    		//打开视图
	    		Intent intent=new Intent(this, MessageTypeSearch.class);  
	    		startActivity(intent);
	    		break;
	        case android.R.id.home:
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The text joins the row's alert_message and title, so alert_message "关注" with title T reads
	 * "确认要关注T吗？"; confirming starts a DataSubmitThread for that same position.
	 */
	public void dialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要" + list.get(position).get("alert_message") + list.get(position).get("title") + "吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//修改关注状态
						DataSubmitThread dst = new DataSubmitThread(position, list.get(position).get("use_flag").toString());
						new Thread(dst).start();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Runs off the UI thread because it does network calls; the result reaches the UI only through
	 * loginHandler with what = 2 (done), 3 (server refused or no answer) or 4 (local database update failed).
	 */
	class DataSubmitThread implements Runnable
	{
		private String use;
		// 在点击时（主线程）取出该行的值，列表之后重建也不影响
		private String type_id;
		private String default_send;
		
	    public DataSubmitThread(int position, String use)
	    {
	        this.use = use;
	        this.type_id = list.get(position).get("type_id").toString();
	        this.default_send = list.get(position).get("default_send").toString();
	    }
	  
		public void run() {
			Login login = new Login(new DefaultHttpClient());
			String message = null;
			Message msg = new Message();
			
			Log.i("type_id", type_id + "");
			Log.i("user_phone", user_phone);
			
			//如果是关注，用户类别状态为1
			if(use.equals("0")){
				message = login.getAddMessageToUser(user_phone, type_id);
				
				// The server answers "1" for success; anything else, or no answer, is reported as a
				// remote failure without touching the local table.
				if("1".equals(message)){
					DBAdapter dbadapter = new DBAdapter(getApplicationContext());
					dbadapter.open();
					if(dbadapter.updateType(type_id, "1")){
						msg.what = 2;
					}else{
						msg.what = 4;
					}
					dbadapter.close();
				}else{
					msg.what = 3;
				}
			}

			//如果是取消关注，用户类别状态为"0"或者直接删除
			if(use.equals("1")){
				message = login.getMoveMessageToUser(user_phone, type_id);
				
				if("1".equals(message)){
					// Types with default_send "1" stay in the table with their flag set to "0";
					// types with "0" are deleted, so they drop out of the list once it is rebuilt.
					if(default_send.equals("1")){
						DBAdapter dbadapter = new DBAdapter(getApplicationContext());
						dbadapter.open();
						if(dbadapter.updateType(type_id, "0")){
							msg.what = 2;
						}else{
							msg.what = 4;
						}
						dbadapter.close();
					}
					else if(default_send.equals("0")){
						DBAdapter dbadapter = new DBAdapter(getApplicationContext());
						dbadapter.open();
						if(dbadapter.deleteMessageType(type_id)){
							msg.what = 2;
						}else{
							msg.what = 4;
						}
						dbadapter.close();
					}
				}else{
					msg.what = 3;
				}
			}
			
			// If use is neither "0" nor "1", or default_send is neither value after a successful
			// unfollow, what stays 0, and the handler's switch has no case for it, so nothing is
			// shown.
			loginHandler.sendMessage(msg);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
            	// Passing false means a table that is still empty does not start another
            	// RefreshDataThread; that thread ends by sending what 1 again, so true here could
            	// repeat the fetch without end.
            	adapter = new SimpleAdapter(getApplicationContext(), getData(false), R.layout.menu_page2_item,
        				new String[] { "icon", "title", "button" }, new int[] {
        						R.id.iv_menu_page2_item, R.id.tv_menu_page2_item, R.id.tv_menu_page2_item3 });
        		listView.setAdapter(adapter);
        		adapter.notifyDataSetChanged();
        		listView.invalidate();
                break;
            case 2:
                //修改关注状态
                adapter = new SimpleAdapter(getApplicationContext(), getData(false), R.layout.menu_page2_item,
                		new String[] { "icon", "title", "button" }, new int[] {
                		R.id.iv_menu_page2_item, R.id.tv_menu_page2_item, R.id.tv_menu_page2_item3 });
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listView.invalidate();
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
	 * Reads every stored type into fresh row maps, in the order getAllType returns them, and
	 * returns the same list object it stores in the list field. With refresh_flag true and no
	 * stored rows, it also starts a remote fetch whose result comes back later through
	 * loginHandler.
	 */
	private List<? extends Map<String, ?>> getData(boolean refresh_flag) {
		Log.v(TAG, "getData()....................................");
		list = new ArrayList<Map<String, Object>>();
		
		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();
		// cursor1 is used only for its row count; the rows are read from cursor2, by column index:
		// 0 id, 1 title, 2 picture name, 4 use flag, 5 default send.
		Cursor cursor1 = dbadapter.getAllType();
		Log.v(TAG, cursor1.getCount()+"");
		Cursor cursor2 = dbadapter.getAllType();
		
	    while(cursor2.moveToNext()){
	    	Map<String, Object> map = new HashMap<String, Object>();
	    	String picture_name = cursor2.getString(2);
	    	String use_flag = cursor2.getString(4);
	    	
	    	// Only three picture names have their own drawable; any other name, e.g. "coal.png",
	    	// falls back to the ship icon.
	    	if(picture_name.equals("news.png")){
				map.put("icon", R.drawable.news);
			}
			else if(picture_name.equals("ship.png")){
				map.put("icon", R.drawable.ship);
			}
			else if(picture_name.equals("index.png")){
				map.put("icon", R.drawable.index);
			}
	    	else{
	    		map.put("icon", R.drawable.ship);
	    	}
	    	
			map.put("type_id", cursor2.getString(0));
			map.put("title", cursor2.getString(1));
			map.put("use_flag", use_flag);
			map.put("default_send", cursor2.getString(5));
			
			if(use_flag.equals("1")){
				map.put("button", "取消>>");
				map.put("alert_message", "取消");
			}
			else if(use_flag.equals("0")){
				map.put("button", "关注>>");
				map.put("alert_message", "关注");
			}
			
			list.add(map);
	    }
	    
	    //本地没有类别数据且需要刷新时，开启更新数据的线程
	    if(cursor1.getCount()==0 && refresh_flag){
	    	RefreshDataThread rdt = new RefreshDataThread();
			new Thread(rdt).start();
	    }

		cursor1.close();
		cursor2.close();
		dbadapter.close();
		
		return list;
	}
	
	//从远程重新获取全部消息类别
	class RefreshDataThread implements Runnable
	{
		public void run() {
			onRefreshEvent();
		}
	}
	

	/**
	 * A full replace: after a successful fetch, every local type is deleted and the server's list
	 * is inserted, including the server's use flags.
	 */
	public void onRefreshEvent() {
		Login login = new Login(new DefaultHttpClient());
		pullmessageparser = new PullMessageParser();
		try {
			message_types = pullmessageparser.getMessageTypeList(login
					.getUserMessageTypeShowList(user_phone));
		} catch (Exception e1) {
			e1.printStackTrace();
			// 获取失败时保留本地类别
			loginHandler.sendEmptyMessage(3);
			return;
		}

		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();
		
		// The delete runs only after the server list has been parsed, so a failed fetch never
		// empties the table.
		dbadapter.deleteMessageType();

		for (int i = 0; i < message_types.size(); i++) {
			message_type = message_types.get(i);
			
			long result = dbadapter.insertType(message_type.getType_id(),
					message_type.getType_name(),
					message_type.getPicture_name(),
					message_type.getType_content(),
					message_type.getUse_flag(),
					message_type.getOrder_num(),
					message_type.getDefault_send());
			Log.v(TAG, "添加远程获取消息类别" + result);
		}
		dbadapter.close();

		Message msg = new Message();
		msg.what = 1;
		loginHandler.sendMessage(msg);
	}

	/**
	 * A merge, used by pull-to-refresh: only types whose id is not yet stored are inserted, so
	 * existing rows keep their local flags.
	 */
	public void onUpdateEvent() {
		Login login = new Login(new DefaultHttpClient());
		pullmessageparser = new PullMessageParser();
		try {
			message_types = pullmessageparser.getMessageTypeList(login
					.getUserMessageTypeShowList(user_phone));
		} catch (Exception e1) {
			e1.printStackTrace();
			loginHandler.sendEmptyMessage(3);
			refreshableView.finishRefreshing();
			return;
		}

		DBAdapter dbadapter = new DBAdapter(this);
		dbadapter.open();

		for (int i = 0; i < message_types.size(); i++) {
			message_type = message_types.get(i);
			
			Cursor cursor1 = dbadapter.getTypeById(message_type.getType_id() + "");
			
			//本地没有对应类别则插入
			if(cursor1.getCount()==0){
				long result = dbadapter.insertType(message_type.getType_id(),
						message_type.getType_name(),
						message_type.getPicture_name(),
						message_type.getType_content(),
						message_type.getUse_flag(),
						message_type.getOrder_num(),
						message_type.getDefault_send());
				Log.v(TAG, "添加远程获取消息类别" + result);
			}
			cursor1.close();
		}
		dbadapter.close();

		Message msg = new Message();
		msg.what = 1;
		loginHandler.sendMessage(msg);
		
		// 下拉后结束ListView旋转状态
		refreshableView.finishRefreshing();
	}
}
