/*
 * Copies each page title the web view reports into the AllToken's appName, which
 * TokenWebViewClient places in its enable-token prompt.
 */
package com.talvatro.esafetoken;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebTitleChromeClient extends WebChromeClient {
	final AllToken token;

	WebTitleChromeClient(AllToken t) {
		super();
		token = t;
	}

	public final void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		token.appName = title;
	}
}
