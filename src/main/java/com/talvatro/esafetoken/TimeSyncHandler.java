/*
 * Handler for TimeFetchTask's results. It always closes UpdateTime's progress dialog first; on
 * what 1 it parses the server time and applies it, and on what 0 it shows a failure toast.
 */
package com.talvatro.esafetoken;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

    final class TimeSyncHandler extends Handler {
		final UpdateTime activity;

		TimeSyncHandler(UpdateTime updateTime) {
			this.activity = updateTime;
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			UpdateTime.progressDialog.dismiss();
			if(msg.what == 1){
				// 19 characters is exactly the length of the yyyy-MM-dd HH:mm:ss pattern; the
				// 26-character check in TimeFetchTask makes sure the string is long enough to cut.
				activity.serverTime = activity.serverTime.substring(0, 19);
				DateFormat bjdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date bjDate = null;
				try {
					bjDate = bjdf.parse(activity.serverTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				UpdateTime.applyServerTime(activity, bjDate.getTime());
				return;
			}else {
				if(msg.what == 0){
					activity.toast = Toast.makeText(activity.getApplicationContext(), "自动获取标准时间失败，请稍后重试！", Toast.LENGTH_SHORT);
					activity.toast.show();
				}
			}
		}
	}
