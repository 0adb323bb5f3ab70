/*
 * Handler that drives the splash screen's startup and version-check flow from the message codes it
 * receives. Codes 0 to 4 show or close the wait dialog, compare the installed version name with
 * activity.latestVersion, or open confirmation dialogs. The buttons of those dialogs are listener
 * classes that each hold this handler so they can reach the activity. Code -1 shows an error text
 * passed under the "error" key of the message's bundle.
 */
package com.talvatro.esafetoken;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talvatro.esafetoken.util.AppVersionUtil;

final class SplashUpdateHandler extends Handler {
	final SplashActivity activity;
	
    public SplashUpdateHandler(SplashActivity activity) {
    	this.activity = activity;
	}	

	@Override
	public final void handleMessage(Message msg) {
    	// Messages are ignored while the handling thread is interrupted; super.handleMessage still
    	// runs in every case.
    	if(!Thread.currentThread().isInterrupted()){
        	switch (msg.what) {
            	case -1:
            		String error = msg.getData().getString("error");
            		Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            		break;

            	case 0:
                	activity.showDialog(SplashActivity.DIALOG_PROGRESS_WAIT);
                	break;
                	
            	case 1:        	
            		activity.dismissDialog(SplashActivity.DIALOG_PROGRESS_WAIT);
            		// Any difference in version name, not only a newer one, offers the upgrade;
            		// equal names fall through to the flag check.
            		if (!AppVersionUtil.getVersionName(activity).equals(activity.latestVersion)) { 
            			new AlertDialog.Builder(activity)
  						.setTitle("提示")
						.setMessage("当前新版本是"+activity.latestVersion+"是否要升级？")
						.setPositiveButton("确认", new UpdateDismissListener(this))
						.setNegativeButton("取消", new UpdateCancelListener(this))
						.show();
            		}else if (activity.flag == 1) {
            			// Reached only when the versions match and flag is 1, so the user gets an
            			// up-to-date notice instead of going straight to main.
            			new AlertDialog.Builder(activity)
          	   	           .setTitle("提示")
          	   	           .setMessage("当前已是新版本，无需升级")
          	   	           .setPositiveButton("确认", new UpdateLaterListener(this))
          	   	           .show();
        			}else {
        				activity.goToMain();
        			}
                    break;
                    
            	// Code 2 lets the user retry the lookup or carry on to the main screen.
            	case 2:
            		activity.dismissDialog(SplashActivity.DIALOG_PROGRESS_WAIT);
                    new AlertDialog.Builder(activity)
                    .setTitle("提示") 
                    .setMessage("获取新版本信息失败！\n是否重试？") 
                    .setPositiveButton("确认", new RetryListener(this))
                    .setNegativeButton("取消", new CancelListener(this))
                    .show();  
                    break;
                    
            	case 3:
            		activity.dismissDialog(SplashActivity.DIALOG_PROGRESS_WAIT);
            		activity.goToMain();
            		break;
            	
            	case 4:
            		activity.dismissDialog(SplashActivity.DIALOG_PROGRESS_WAIT);
            		// The only button on this dialog finishes the activity.
            		new AlertDialog.Builder(activity)
                    .setTitle("提示") 
                    .setMessage("安全令牌初始化信息失败,\n请检查网络是否通畅。") 
                    .setPositiveButton("确认", new ExitListener(this))
                    .show();  
            		break; 
            		
        	}
		}
		super.handleMessage(msg);
    }
}
