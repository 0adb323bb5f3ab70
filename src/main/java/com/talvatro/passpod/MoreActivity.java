/*
 * Presents a three-entry menu for one token app, whose ID and name come from the launching intent.
 * The entries add a home screen shortcut, open the service card password flow, or share a download
 * message. setupListView binds the views and adapter and resizes the list to fit all rows; it runs
 * in onCreate and again in every onResume. onItemClick dispatches on the row position, which
 * matches the index in menuItems, and onStop closes the database helper.
 */
package com.talvatro.passpod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talvatro.esafetoken.R;
import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.passpod.corner.MyListView;

public class MoreActivity extends Activity implements AdapterView.OnItemClickListener {

	private MyListView listView;
	private String appId;
	private String appName;
	private DatabaseHelper tokenStore;
	private ImageButton backButton;

	/**
	 * Row order matters, because onItemClick's cases 0, 1 and 2 and MoreMenuAdapter both index
	 * into this array.
	 */
	String[] menuItems = { "发送到桌面快捷方式", "服务卡密码", "推荐给好友" };

	private void setupListView() {
		// PasspodActivity sets both extras when it opens this screen, and appName becomes the
		// shortcut title.
		appId = getIntent().getStringExtra("appid");
		appName = getIntent().getStringExtra("appname");
		tokenStore = new DatabaseHelper(this);

		backButton = (ImageButton) findViewById(R.id.mores_button_back);
		listView = (MyListView) findViewById(R.id.mylistview_1);
		listView.setAdapter(new MoreMenuAdapter(this));
		listView.setOnItemClickListener(this);
		// This must follow setAdapter, since the height is measured from the adapter's rows.
		setListViewHeightBasedOnChildren(listView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mores);
		setupListView();
		backButton.setOnClickListener(new MoreBackListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			String name = appName;
			Bundle bundle = new Bundle();
			bundle.putString("appid", appId);
			// Only the IDs ZP10001 through ZP10020 get an icon. Any other ID leaves iconResource
			// null in the shortcut.
			Intent.ShortcutIconResource iconResource = null;
			if ("ZP10001".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10001);
			} else if ("ZP10002".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10002);
			} else if ("ZP10003".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10003);
			} else if ("ZP10004".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10004);
			} else if ("ZP10005".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10005);
			} else if ("ZP10006".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10006);
			} else if ("ZP10007".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10007);
			} else if ("ZP10008".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10008);
			} else if ("ZP10009".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10009);
			} else if ("ZP10010".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10010);
			} else if ("ZP10011".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10011);
			} else if ("ZP10012".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10012);
			} else if ("ZP10013".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10013);
			} else if ("ZP10014".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10014);
			} else if ("ZP10015".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10015);
			} else if ("ZP10016".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10016);
			} else if ("ZP10017".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10017);
			} else if ("ZP10018".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10018);
			} else if ("ZP10019".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10019);
			} else if ("ZP10020".equals(appId)) {
				iconResource = Intent.ShortcutIconResource
						.fromContext(this, R.drawable.zp10020);
			}
			// 桌面的入口
			Intent ishortcut = new Intent(this, PasspodActivity.class);
			// 创建快捷的Intent
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式上面的title
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			// 快捷方式上面的icon
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
			// The shortcut relaunches PasspodActivity with the same appid extra that it reads in
			// onCreate, so tapping it reopens this token directly.
			ishortcut.putExtras(bundle);
			// 快捷方式入口的Intent
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, ishortcut);
			// 是否允许重复
			shortcutintent.putExtra("duplicate", false);
			// 发送广播添加快捷方式
			sendBroadcast(shortcutintent);
			// The toast is shown as soon as the broadcast is sent, without waiting for any reply
			// from the launcher.
			Toast.makeText(this, "已创建\"" + name + "\"快捷方式",
					Toast.LENGTH_LONG).show();
			break;

		case 1:
			Intent authCode = new Intent();
			authCode.setClass(this, AuthcodeActivity.class);
			// AuthcodeActivity takes the app ID from AppConstants.cachedAppId rather than from
			// this intent, so no extras are passed. This screen finishes first, so it is not left
			// behind the new one.
			MoreActivity.this.finish();
			startActivity(authCode);
			break;

		case 2:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/*");
			share.putExtra(Intent.EXTRA_SUBJECT, "Share");
			share.putExtra(
					Intent.EXTRA_TEXT,
					"我在使用免费的安全令牌，它可以生成唯一的一次性密码保护账号的安全，防止被盗，下载地址 http://m.token-download.example");
			// The message text is fixed. The chooser lets the user pick the target app and uses
			// the activity title as its heading.
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(share, this.getTitle()));
			break;
		}
	}

	/**
	 * Sizes the list to show every row at once by adding the measured row heights and the dividers
	 * between them. For example, three 60px rows with 1px dividers give 180 + 2 = 182.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目

			View listItem = listAdapter.getView(i, null, listView);
			// A spec of 0 means UNSPECIFIED, so each row reports its natural height rather than
			// one bounded by the parent.
			listItem.measure(0, 0);
			// 计算子项View 的宽高

			totalHeight += listItem.getMeasuredHeight();
			// 统计所有子项的总高度

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度

		// params.height最后得到整个ListView完整显示需要的高度

		listView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		// Rebuilds the list, the intent data and the helper on each resume, including right after
		// onCreate.
		setupListView();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Closes the helper created by the latest setupListView call.
		tokenStore.close();
		super.onStop();
	}

}
