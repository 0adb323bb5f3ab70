/*
 * Lists stored messages; tapping one opens MessageInfoActivity with its text and marks it read.
 * getAllMessages returns two parallel arrays: the first is checked for emptiness, and the second
 * holds the keys given to the adapter and used to look up text and read state. After the adapter
 * is set, the list height is fixed to the sum of its rows plus dividers, so every row appears at
 * full height inside the parent layout.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppConstants;
import com.talvatro.esafetoken.util.MessageListAdapter;
import com.talvatro.passpod.corner.MyListView;

public class MessageActivity extends Activity implements OnItemClickListener, OnItemLongClickListener {

	private ImageButton backButton;
	private String selectedAppId;
	private MyListView messageList;
	private String[][] messages;
	private TextView emptyView;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		selectedAppId = AppConstants.cachedAppId;
		DatabaseHelper database = new DatabaseHelper(this);
		messages = database.getAllMessages();
		// Messages are read into memory once, and the helper is closed right away.
		database.close();

		backButton = (ImageButton) findViewById(R.id.message_button_back);
		messageList = (MyListView) findViewById(R.id.message_listview);
		emptyView = (TextView) findViewById(R.id.message_none);
		if (messages[0].length == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}

		messageList.setAdapter(new MessageListAdapter(this, messages[1]));
		messageList.setOnItemClickListener(this);

		ListView listView = messageList;// 将定义好的MyListView给一个listview引用
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			// 遍历出所有子节点listitem
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = adapter.getView(i, null, listView);// adapter即messageList的适配器
				// measure(0, 0) passes UNSPECIFIED in both directions, so each row reports its
				// natural height.
				view.measure(0, 0);
				totalHeight += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			// For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
			layoutParams.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
			listView.setLayoutParams(layoutParams);
		}
		backButton.setOnClickListener(new MessageCloseListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		DatabaseHelper database = new DatabaseHelper(this);
		Intent intent = new Intent(MessageActivity.this, MessageInfoActivity.class);
		// position indexes the key array directly, so the adapter must show rows in that array's
		// order.
		intent.putExtra("text", database.getMsgText(messages[1][position]));
		startActivity(intent);
		// Marked read after the detail screen is started; the in-memory arrays are not reloaded
		// here.
		database.setMessageRead(messages[1][position]);
		database.close();
	}

	@Override
	protected void onResume() {
		// Rebuilt from the arrays loaded in onCreate, not re-read from the database.
		messageList.setAdapter(new MessageListAdapter(this, messages[1]));
		super.onResume();
	}
}
