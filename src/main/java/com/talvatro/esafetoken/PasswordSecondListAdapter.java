/*
 * List adapter over TokenPassword's changePasswordItems array: one row per string, with the array
 * index as the row id.
 */
package com.talvatro.esafetoken;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class PasswordSecondListAdapter extends BaseAdapter {
	final TokenPassword activity;
	
    PasswordSecondListAdapter(TokenPassword activity) {
    	this.activity = activity;
	}

	@Override
	public final int getCount() {
		// The length is read from the activity on every call, so the array must be non-null before
		// the list asks for its size.
		return activity.changePasswordItems.length;
	}

	@Override
	public final Object getItem(int position) {
		return activity.changePasswordItems[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String name = activity.changePasswordItems[position];
		// A fresh corner_list_item row is inflated on every call and convertView is ignored, so
		// rows are never reused.
		View view = View.inflate(activity.getApplicationContext(), R.layout.corner_list_item, null);
		TextView tv_listName = (TextView) view.findViewById(R.id.tv_list_name);		

		tv_listName.setTextSize(15);
		tv_listName.setText(name);
		return view;
	}
}
