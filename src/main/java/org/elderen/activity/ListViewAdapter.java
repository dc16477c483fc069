/*
 * Adapts message row maps to the list_item layout, so each row shows an icon, title, text and send
 * time.
 */
package org.elderen.activity;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.example.cqcoal.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 说明：消息列表的适配器，每行显示图标、标题、内容和发布时间
 */
public class ListViewAdapter extends SimpleAdapter {

	public ListViewAdapter(ArrayList<HashMap<String, Object>> data, Context context) {
		// Keys and view ids pair up by position: ItemIcon fills R.id.ItemIcon, ItemTitle fills
		// R.id.ItemTitle, and so on, so both arrays must keep the same order and length.
		super(context, data, R.layout.list_item,
				new String[] { "ItemIcon", "ItemTitle", "ItemText", "ItemSendTime" },
				new int[] { R.id.ItemIcon, R.id.ItemTitle, R.id.ItemText, R.id.ItemSendTime });
	}
}
