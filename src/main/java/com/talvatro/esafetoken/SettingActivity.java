/*
 * Shows the settings menu: startup password, feedback, help, version check, and an about row whose
 * label carries the installed version name. Taps on rows 0–2 and 4 start other activities. Row 3
 * runs in two passes. A real tap starts SettingCheckTask on a new thread, and the task later calls
 * onItemClick again with id -1. On that second pass, versionFound and latestVersion decide which
 * dialog appears. setupList runs in both onCreate and onResume, so every resume rebuilds the list
 * and rereads pwdState.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppVersionUtil;
import com.talvatro.esafetoken.util.HttpClientUtil;
import com.talvatro.esafetoken.util.HttpResultParser;
import com.talvatro.passpod.corner.MyListView;

public class SettingActivity extends Activity implements OnItemClickListener {

	private ImageButton backButton;
	private MyListView settingsList;
	/**
	 * Refreshed from the database each time setupList runs.
	 */
	int pwdState;
	String latestVersion = "";
	boolean versionFound; // SettingCheckTask 在后台线程取版本号的结果
	private TextView listTitle;
	private DatabaseHelper store;
	private int menuIndex = 0;
	private Intent launchIntent = null;
	/**
	 * Index 4 is replaced in onCreate with the live version name before setupList builds the list.
	 */
	String menuItems[] = {"启动密码","意见反馈","使用帮助","检查新版","安全令牌V2.0.1"};
	/**
	 * Finds the views, attaches the adapter and sets the list height so every row shows. Each row
	 * is measured unconstrained, the heights are summed, and one divider is added between each
	 * pair of rows. For example, 5 rows of 60 px with 1 px dividers give 5×60 + 4×1 = 304 px.
	 */
	private void setupList() {
		backButton = (ImageButton) findViewById(R.id.settings_button_back);
		listTitle = (TextView) findViewById(R.id.tv_list_name);
		settingsList = (MyListView) findViewById(R.id.mylistview_1);
		settingsList.setAdapter(new SettingListAdapter(this));
		settingsList.setOnItemClickListener(this);
		// 按子项高度之和设置列表高度
		ListAdapter adapter = settingsList.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, settingsList);
				// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural
				// height.
				item.measure(0, 0);
				totalHeight += item.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = settingsList.getLayoutParams();
			params.height = settingsList.getDividerHeight() * (adapter.getCount() - 1) + totalHeight;
			settingsList.setLayoutParams(params);
		}
		// Read password state from database.
		pwdState = store.getPwdState();

	}
	/**
	 * Makes a blocking network call, which is why row 3 reaches it from SettingCheckTask's thread.
	 * The first element of the parsed reply is taken as the version. Any exception, including an
	 * empty result list, resets latestVersion to "" and returns false.
	 */
	boolean fetchLatestVersion() {
		try {
			latestVersion = (String) HttpResultParser.parse(
					HttpClientUtil.fetch("http://version.example/sotpcms/GetProductVersion?productID=passpod")).get(0);
			return true;
		} catch (Exception e) {
			this.latestVersion = "";
			Log.e("Exception", String.valueOf(e.getMessage()));
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		store = new DatabaseHelper(this);
		// Done before setupList builds the list.
		menuItems[4] = "安全令牌V" + AppVersionUtil.getVersionName(this);
		setupList();
		// backButton is found inside setupList, so this line must come after it.
		backButton.setOnClickListener(new SettingBackListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
			case 0 :

				launchIntent = new Intent(this, TokenPassword.class);
				startActivity(launchIntent);
				break;
			case 1 :
				launchIntent = new Intent(this, WebActivity.class);
				startActivity(launchIntent);
				break;
			case 2:
				launchIntent = new Intent(this,FristSplashActivity.class);
				launchIntent.putExtra("isHelp",true);
				startActivity(launchIntent);
				break;
			case 3:
				// 联网取版本号不在界面线程做：SettingCheckTask 在后台取完后，在界面线程以 id -1 回到这里显示结果
				if (id != -1) {
					new Thread(new SettingCheckTask(this, parent, view)).start();
					break;
				}
				// If versionFound is false, the fetch failed. The resulting dialog cannot be
				// cancelled, so the user must press its button.
				if(versionFound){
					String nowVersion = AppVersionUtil.getVersionName(this);
					// Compares the names by plain string equality, so any difference from the
					// installed name, not only a higher version, opens the update dialog.
					if(!latestVersion.equals(nowVersion)){
						AppVersionUtil.getVersionCode(this);
						nowVersion = AppVersionUtil.getVersionName(this);
						StringBuffer sb = new StringBuffer();
						sb.append("发现新版本:");
						sb.append(latestVersion);
						sb.append("是否更新?");
						Dialog dlg = new AlertDialog.Builder(this)
								.setTitle("软件更新")
								.setMessage(sb.toString())
								.setPositiveButton("更新", new SettingUpdateListener(this))
								.setNegativeButton("暂不更新", new SettingDismissListener(this))
								.create();
						dlg.show();
					}else{
						AppVersionUtil.getVersionCode(this);
						nowVersion = AppVersionUtil.getVersionName(this);
						StringBuffer sb = new StringBuffer();
						sb.append("当前版本:") ;
						sb.append(nowVersion);
						sb.append(",\n已是最新版,无需更新!");
						Dialog dlg = new AlertDialog.Builder(this).setTitle("软件更新")
								.setMessage(sb.toString())
								.setPositiveButton("确定", new SettingCancelListener(this))
								.create();
						dlg.show();
					}
				}else{
					Dialog dlg = new AlertDialog.Builder(this)
							.setCancelable(false)
							.setTitle("软件更新")
							.setMessage("获取不到版本号，请检查您的网络设置")
							.setPositiveButton("确定", new SettingOkListener(this))
							.create();
					dlg.show();
				}

				break;
			case 4:
				// Opens TextActivity with the extra "text" set to 1.
				launchIntent = new Intent(this, TextActivity.class);
				launchIntent.putExtra("text", 1);
				startActivity(launchIntent);
				break;
		}
	}

	@Override
	protected void onResume() {
		// Rebuilds the list and rereads pwdState each time the screen returns to the foreground.
		setupList();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Closes the helper opened in onCreate.
		store.close();
		super.onStop();
	}

}
