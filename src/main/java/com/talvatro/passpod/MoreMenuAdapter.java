/*
 * Feeds MoreActivity's menuItems array into its list, one row per string, with each row ID equal
 * to its position.
 */
package com.talvatro.passpod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvatro.esafetoken.R;

final class MoreMenuAdapter extends BaseAdapter {
	final MoreActivity activity;

	MoreMenuAdapter(MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return this.activity.menuItems.length;
	}

	@Override
	public final Object getItem(int position) {
		return this.activity.menuItems[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		String name = (String) getItem(position);
		View view = View.inflate(this.activity.getApplicationContext(),
				R.layout.corner_list_item, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_list_name);
		tv_name.setTextSize(20.0f);
		tv_name.setText(name);
		return view;
	}
}
