/*
 * Turns unsubscribe and activation outcomes posted to it into feedback on MainActivity. Messages 0
 * to 2 first close the shared progress dialog, and message 2 does nothing else. Message 3 shows an
 * activation notice whose button only dismisses it.
 */
package com.talvatro.esafetoken;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class UnsubscribeHandler extends Handler{

	/**主页面*/
	final MainActivity owner;
	
	UnsubscribeHandler( MainActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 0:// 退订不成功
			MainActivity.progressDialog.dismiss();
			owner.toast = Toast.makeText(owner.getApplicationContext(), "退订应用失败，可能是网络问题或服务器维护中，请稍后重试！", Toast.LENGTH_LONG);
			owner.toast.show();
			break;
		case 1:// 退订成功
			MainActivity.progressDialog.dismiss();
			owner.toast =Toast.makeText(owner.getApplicationContext(), "应用退订成功！",Toast.LENGTH_SHORT);
			owner.toast.show();
			// The active app ids are reloaded before onResume, so the refreshed screen no longer
			// lists the removed app.
			owner.appIds = owner.database.getActiveAppIds();
			owner.onResume();
			break;
		case 2:
			MainActivity.progressDialog.dismiss();
			break;
		case 3://弹框提示
			new AlertDialog.Builder(owner).setTitle("提示").setMessage("应用开通成功！回复确认开通短信后正常使用！")
					.setPositiveButton("确定", new ResultDialogListener(this))
					.show();
			break;
		}
	}
}
