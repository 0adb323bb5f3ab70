/*
 * WebViewClient for WebActivity that keeps every link inside the same WebView. It shows the
 * activity's progress dialog while a page loads and hides it when loading ends. Failed pages are
 * replaced with a bundled network-error page.
 */
package com.talvatro.esafetoken;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebPageClient extends WebViewClient {
	final WebActivity activity;
	
    WebPageClient(WebActivity activity) {
    	this.activity = activity;
	}

	/**
     * 拦截WebView跳转
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true tells the WebView the URL has been handled, after loading it in place
        // above.
        return true;
    }
    
    /**
	 * 页面加载完成时调用，隐藏加载提示框
	 */
    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The activity's dialog may be null, so both dismiss and show are guarded.
        if (activity.progressDialog != null) {
        	activity.progressDialog.dismiss();
        }
    }

  	/**
  	 *  页面开始加载时调用，显示加载提示框
  	 */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    	super.onPageStarted(view, url, favicon);
        if (activity.progressDialog != null) {
        	activity.progressDialog.show();
        }       
    }
    
    /**
     * 显示错误页面
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Loading stops before the error page is loaded, so the failed page does not go on
        // loading.
        view.stopLoading();   
        view.loadUrl("file:///android_asset/error-network.html");
    }
}
