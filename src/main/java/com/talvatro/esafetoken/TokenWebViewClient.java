/*
 * Drives the token-selection web view. It shows the AllToken's progress dialog while a page loads
 * and swaps failed loads for a bundled error page. It also intercepts URLs containing "seedType":
 * their query parameters are copied into the token's fields, then a dialog either says the token
 * exists or offers to enable it.
 */
package com.talvatro.esafetoken;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TokenWebViewClient extends WebViewClient {
	final AllToken token;

	TokenWebViewClient(AllToken t) {
		super();
		token = t;
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (token.progressDialog != null
				&& token.progressDialog.isShowing())
			token.progressDialog.dismiss();
	}

	/**
	 * Both callbacks check for null and isShowing, so repeated start or finish events do not show
	 * or dismiss the dialog twice.
	 */
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (token.progressDialog != null
				&& !token.progressDialog.isShowing())
			token.progressDialog.show();
	}

	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Loading is stopped first so the failing page cannot finish over the local error page.
		view.stopLoading();
		view.loadUrl("file:///android_asset/error-network.html");
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// indexOf > 0 requires "seedType" after the first character. Keys are then matched
		// case-insensitively, except "appid", which must match exactly.
		if (url.indexOf("seedType") > 0) {
			// Takes the text after the first '?'; with no '?', indexOf gives -1 and the whole URL
			// is split. For "x?appid=7&otplen=6&seedType=1", serial becomes "7", otpLength 6 and
			// seedType 1.
			String query = url.substring(1 + url.indexOf("?"));
			String params[] = query.split("&");
			int i = 0;
			while (i < params.length) {
				String pair[] = params[i].split("=");
				// Pairs without '=' or with an empty value are skipped, and "a=b=c" keeps only
				// "b". A later duplicate key overwrites an earlier one. otplen and seedtype go
				// through Integer.parseInt, which throws NumberFormatException on non-digits.
				if (pair.length >= 2)
					if (pair[0].equals("appid"))
						token.serial = pair[1];
					else if (pair[0].equalsIgnoreCase("appicon"))
						token.pictureName = pair[1];
					else if (pair[0].equalsIgnoreCase("otptype"))
						token.otpType = pair[1];
					else if (pair[0].equalsIgnoreCase("appfee"))
						token.tokenMode = pair[1];
					else if (pair[0].equalsIgnoreCase("keytype"))
						token.keyType = pair[1];
					else if (pair[0].equalsIgnoreCase("otplen"))
						token.otpLength = Integer.parseInt(pair[1]);
					else if (pair[0].equalsIgnoreCase("seedtype"))
						token.seedType = Integer.parseInt(pair[1]);
					else if (pair[0].equalsIgnoreCase("feecode"))
						token.calibration = pair[1];
					else if (pair[0].equalsIgnoreCase("appmode"))
						token.channel = pair[1];
				i++;
			}
			// The check uses the serial just parsed, so a link without appid tests whatever serial
			// the token already held.
			if (AllToken.isTokenActive(token, token.serial)) {
				(new AlertDialog.Builder(token))
						.setTitle(
								"\u63D0\u793A")
						.setMessage(
								"\u5DF2\u6DFB\u52A0\u8BE5\u4EE4\u724C\uFF01")
						.setPositiveButton(
								"\u786E\u8BA4",
								new ConfirmDismissListener(this)).show();
			} else {
				(new AlertDialog.Builder(token))
						.setTitle("\u63D0\u793A")
						.setMessage(
								(new StringBuilder(
										"\u786E\u8BA4\u5F00\u901A"))
										.append(token.appName)
										.append("\u7684\u52A8\u6001\n\u53E3\u4EE4\u670D\u52A1\uFF1F")
										.toString())
						.setPositiveButton(
								"\u786E\u8BA4",
								new EnableTokenListener(this))
						.setNegativeButton(
								"\u53D6\u6D88",
								new CancelTokenListener(this)).show();
			}
			return true;
		} else {
			// Other URLs load in this same view, and returning true tells WebView the load was
			// handled here.
			view.loadUrl(url);
			return true;
		}
	}
}
