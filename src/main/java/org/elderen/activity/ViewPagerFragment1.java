/*
 * Fragment that only inflates the menu_page1 layout and logs its creation; it does not use the
 * message, parser and adapter fields it declares.
 */
package org.elderen.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.cqcoal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.elderen.client.Login;
import org.elderen.client.MessageEntity;
import org.elderen.client.PullMessageParser;

public class ViewPagerFragment1 extends Fragment {

	private String TAG = ViewPagerFragment1.class.getName();
	Login login;
	// ListViewAdapter类变量
	ListViewAdapter lva;
	// Message类变量
	MessageEntity message;
	// List<MessageEntity>类变量
	List<MessageEntity> messages;
	// PullMessageParser类变量
	PullMessageParser pullmessageparser;
	// ListItem类变量
	ArrayList<HashMap<String, Object>> listItem;
	List<MessageEntity> all_messages;

	/**
	 * A public no-argument constructor lets the platform recreate the fragment, for example after
	 * a configuration change.
	 */
	public ViewPagerFragment1() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves the view unattached, since the returned view is added to the
		// container by the framework.
		View view = inflater.inflate(R.layout.menu_page1, container, false); // 引入布局

		Log.i(TAG, "--------onCreateView");
		return view;
	}

}
