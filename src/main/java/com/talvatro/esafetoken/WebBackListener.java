package com.talvatro.esafetoken;

import android.view.View;

/**
 * Back button handler for AllToken: steps back in its WebView when there is history and a network,
 * otherwise closes that screen.
 */
final class WebBackListener implements View.OnClickListener {

	final AllToken owner;

	WebBackListener(AllToken owner) {
		this.owner = owner;
	}
	@Override
	public final void onClick(View v) {
		if (owner.webView.canGoBack() && owner.isNetworkAvailable()) {
			owner.webView.goBack();
		}else{
			owner.finish();
		}
	}

}
