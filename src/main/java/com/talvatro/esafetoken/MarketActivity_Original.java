/*
 * Web page screen. It looks up the phone number for the device's series number, builds the page
 * URL from that number and the series number, and loads it in a WebView with JavaScript enabled.
 * fetchMsisdn downloads an XML reply, and parseXmlValues reduces it to the texts of the root's
 * children, taking the first as the number. Back steps through the WebView history before closing
 * the screen. A cancelable progress dialog is created on each resume and cancelled on stop.
 */
package com.talvatro.esafetoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.FileDownloader;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class MarketActivity_Original extends Activity {

	WebView webView;
	ImageButton backButton;
	String msisdnUrl;
	String marketUrl;
	String noticeUrl;
	String sn;
	String msisdn;
	String msisdnParam="msisdn=";
	Context context;
	ProgressDialog loadingDialog;

	private DatabaseHelper database;
	private static String xmlTag = "ReadXMLTest";

	/**
	 * Returns null on any failure. That includes an empty value list, where elementAt(0) throws,
	 * so callers must handle null.
	 */
	private String fetchMsisdn(String sn) {
		String url = database.getServUrl() + "/sotpms/GetMsisdn?sn=" + sn;
		String msisdn = null;
		try {
			InputStream inputStream = FileDownloader.download(url);
			Vector values = parseXmlValues(inputStream);
			inputStream.close();
			msisdn = (String) values.elementAt(0);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			msisdn = null;
		} catch (Exception e) {
			e.printStackTrace();
			msisdn = null;
		}
		return msisdn;
	}

	/**
	 * Keeps only the text of each direct child of the root, in document order, and drops the
	 * element names. A parse error is logged and the values collected so far are returned,
	 * possibly none.
	 */
	private static Vector parseXmlValues(InputStream inputStream) {
		Log.i(xmlTag, "parserSimpleXml.......");
		Vector simpleKeyValues = new Vector();
		try {
			Iterator iterator = new SAXReader().read(inputStream).getRootElement().elementIterator();
			while (iterator.hasNext()) {
				Element element = (Element) iterator.next();
				String name = element.getName();
				String value = element.getText();
				Log.i(xmlTag, "parserXml: name:" + name + "-- value:" + value);
				simpleKeyValues.add(value);
			}
		} catch (Exception e) {
			Log.i(xmlTag, e.toString());
		}
		return simpleKeyValues;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market);

		database = new DatabaseHelper(this);
		sn = database.getSeriesNo();
		msisdnUrl = "http://203.0.113.10:8080/sotpms/GetMsisdn?sn=" + sn;
		noticeUrl = "http://203.0.113.10:8080/sotpas/EasykeyNotice?msisdn=" + sn;

		context = this;

		msisdn = fetchMsisdn(sn);
		// With no number the msisdn parameter is dropped completely, so the query then begins with
		// "&soft_sn=".
		if (msisdn != null && !msisdn.equals("")) {
			msisdnParam += msisdn;
		} else {
		    msisdnParam = "";
        }
		marketUrl = "http://www.otp-server.example/sotpas/EasykeyNotice?" + msisdnParam + "&soft_sn=" + sn;

		backButton = (ImageButton) findViewById(R.id.back_button_market);
		backButton.setOnClickListener(new MarketBackClickListener(this));

		webView = (WebView) this.findViewById(R.id.webview_market);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MarketWebViewClient(MarketActivity_Original.this));
		webView.loadUrl(marketUrl);
		webView.setVerticalScrollBarEnabled(false);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first walks the page history; only when there is none does it close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			// Returns false after finishing, reporting the key as not handled.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		loadingDialog = new MarketProgressDialog(this, context);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setIndeterminate(false);
		loadingDialog.setCancelable(true);

		loadingDialog.onBackPressed();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The null check covers a stop with no prior resume; clearing the field lets the next
		// resume build a new dialog.
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}
}
