/*
 * Reacts to initialization progress posted to it. Message 0 shows a progress dialog. Message 1
 * closes that dialog, starts MainActivity and finishes the initializing activity, so back does not
 * return to it. Message -1 shows the string stored under "error" in the message bundle as a long
 * toast. Other values are ignored.
 */
package com.talvatro.esafetoken;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class InitHandler extends Handler{

	final IntializeActivity owner;
	
	public InitHandler(IntializeActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what){
		case 0:
			if (!Thread.currentThread().isInterrupted()) {
				IntializeActivity.progressDialog.setTitle("提示");
				IntializeActivity.progressDialog.setMessage("正在初始化应用文件，请稍候...");
				IntializeActivity.progressDialog.show();
			}
			break;
		case 1:
			if (!Thread.currentThread().isInterrupted()){
				IntializeActivity.progressDialog.dismiss(); 
				Intent i = new Intent(owner.getApplication(),MainActivity.class);
				owner.startActivity(i);
				owner.finish();
			}
			break;
		case -1:
			if (!Thread.currentThread().isInterrupted()) {
				Bundle data = msg.getData();
				String error = data.getString("error");
				Toast toast =Toast.makeText(owner,error, Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		}
	}
}
