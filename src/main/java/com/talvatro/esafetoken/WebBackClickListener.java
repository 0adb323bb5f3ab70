/*
 * Back button handler for WebActivity. It first offers a back key to the activity's onKeyDown with
 * a null event. Only if that call returns false does it step back in the WebView history, or
 * finish the activity when there is no history left.
 */
package com.talvatro.esafetoken;

import android.view.KeyEvent;
import android.view.View;

final class WebBackClickListener implements View.OnClickListener {
	final WebActivity activity;
	
    WebBackClickListener(WebActivity activity) {
    	this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
	      if ( !activity.onKeyDown(KeyEvent.KEYCODE_BACK, null) ) {
	    	  if ( activity.webView.canGoBack() ){
	    		  activity.webView.goBack();
	    	  }else{			    		
	              activity.finish();
	    	  }
	      }
	}
}
