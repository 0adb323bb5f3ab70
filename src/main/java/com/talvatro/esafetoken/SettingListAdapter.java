/*
 * List adapter over SettingActivity's menuItems that builds each row from corner_list_item and
 * adds extras by position. Row 0 shows whether a password is set, read from the activity's
 * pwdState, and row 4 hides its item image. All other rows show only their name.
 */
package com.talvatro.esafetoken;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class SettingListAdapter extends BaseAdapter {
	final SettingActivity activity;
	
    SettingListAdapter(SettingActivity activity) {
    	this.activity = activity;
	}

	@Override
	public final int getCount() {
		return activity.menuItems.length;
	}

	@Override
	public final Object getItem(int position) {
		return activity.menuItems[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String name = activity.menuItems[position];
		// A new row is inflated on every call, so the changes made for rows 0 and 4 never carry
		// over into other rows.
		View view = View.inflate(activity.getApplicationContext(), R.layout.corner_list_item, null);
		TextView tv_listName = (TextView) view.findViewById(R.id.tv_list_name);		
		TextView tv_listPassword = (TextView) view.findViewById(R.id.tv_list_pw);
		ImageView iv_listItem = (ImageView) view.findViewById(R.id.iv_list_item);
	
		tv_listName.setTextSize(15);
		switch(position) {
			case 0:
		        // 显示密码设置状态
		        if(activity.pwdState == 0) {
		        	tv_listPassword.setText("未设置");
		        }else if(activity.pwdState == 1) {
		        	tv_listPassword.setText("已设置");			        	
		        }
				break;
			case 4:
				iv_listItem.setVisibility(View.INVISIBLE);	
				break;					
		}
		tv_listName.setText(name);
		return view;
	}
}
