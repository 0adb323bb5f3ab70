/*
 * Shows a server-hosted page for this device in a WebView with a back button and a loading
 * spinner. onCreate builds the page URL from the stored server address and serial number, wires up
 * the spinner, back button and page client, then loads the page. The back key steps through
 * WebView history while a network is connected and otherwise closes the screen. onStop cancels the
 * spinner and drops it.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.talvatro.esafetoken.database.DatabaseHelper;

public class WebActivity extends Activity {
	Context context;
	WebView webView ;
	ProgressDialog progressDialog;
	ImageButton backButton;
	private final String errorPageUrl = "file:///android_asset/error-network.html";
	private DatabaseHelper tokenStore;	
	String url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		context = this;
		tokenStore = new DatabaseHelper(this);
		
		// The serial number from getSeriesNo is sent as the msisdn parameter, with driver fixed at
		// 1.
		url = tokenStore.getServUrl() + "/sotpcms/easykey/recomment.jsp?msisdn=" + tokenStore.getSeriesNo() + "&driver=1";
		progressDialog = new WebProgressDialog(this,context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
		backButton = (ImageButton) findViewById(R.id.back_button_web);
		backButton.setOnClickListener(new WebBackClickListener(this));
		webView = (WebView) findViewById(R.id.webview_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// The fully qualified name selects the package-level WebPageClient, not the nested class
		// declared below.
		webView.setWebViewClient(new com.talvatro.esafetoken.WebPageClient(this));
		webView.loadUrl(url);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.requestFocusFromTouch();
		webView.setVerticalScrollBarEnabled(false);
	}
	/**
	 * Keeps every link inside this WebView, shows the spinner while a page loads and loads the
	 * bundled error page when loading fails. Its null checks matter because onStop sets
	 * progressDialog to null.
	 */
	private class WebPageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			webView.loadUrl(url);
			return true;
		}
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(progressDialog!=null){
				progressDialog.show();
			}
		}
		@Override
        public void onPageFinished(WebView view, String url) {
            if(progressDialog!=null && progressDialog.isShowing()){
            	progressDialog.dismiss();
            }
        }
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			webView.loadUrl(errorPageUrl);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, back steps back only while an active network is connected; when offline it
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			ConnectivityManager connectMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		// Other keys are reported as not handled here.
		return false;
	}
	

	
	@Override
	protected void onStop() {
		super.onStop();
		if(progressDialog!=null){
			progressDialog.cancel();
			progressDialog=null;
		}
	}
}
