/*
 * Keeps market pages inside the WebView and ties the activity's loadingDialog to page loads: the
 * dialog is shown when a page starts and dismissed when it finishes.
 */
package com.talvatro.esafetoken;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MarketWebViewClient extends WebViewClient {
    final MarketActivity_Original marketActivity;

    MarketWebViewClient(MarketActivity_Original marketActivity) {
        super();

        this.marketActivity = marketActivity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(
                view, url
        );

        // Both callbacks check for null and for the current visibility, so repeated start or
        // finish events never show or dismiss the dialog twice.
        if (marketActivity.loadingDialog != null && marketActivity.loadingDialog.isShowing()) {
            marketActivity.loadingDialog.dismiss();
        }
    }

    @Override
    public final void onPageStarted(
            WebView view, String url, Bitmap favicon
    ) {
        super.onPageStarted(
                view, url, favicon
        );

        if (marketActivity.loadingDialog != null && !marketActivity.loadingDialog.isShowing()) {
            marketActivity.loadingDialog.show();
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(
            WebView view, String url
    ) {
        // Loading the URL here and returning true keeps every followed link in this WebView
        // instead of passing it to another app.
        view.loadUrl(url);
        return true;
    }
}
