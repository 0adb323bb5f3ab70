/*
 * Robolectric tests of WebActivity and MarketActivity_Original: each checks the URL first loaded
 * for the stored serial, then uses browse to fetch that page from VendorServer and follow its
 * first link through the activity's WebViewClient. browse then checks the back button: the first
 * tap goes back inside the page, the second closes the activity. The market test also checks that
 * the msisdn appears in the URL only after VendorServer has received a binding SMS for the serial.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.stub.VendorServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith( RobolectricTestRunner.class )
public class WebTest
{
    private static final String SN = "5820147799312640";

    /**
     * Fetches the page the view was asked for from the stand-in, follows its first link through the view's client
     * (page-load callbacks played), then taps back twice: back in the page, then closed. Returns the page.
     */
    private static String browse( Activity a, WebView view, int back ) throws Exception
    {
        ShadowWebView shadow = shadowOf( view );
        String page;
        // ShadowWebView loads nothing itself, so the page is fetched over HTTP from the last
        // requested URL.
        try ( InputStream in = new URL( shadow.getLastLoadedUrl() ).openStream() )
        {
            page = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
        Matcher m = Pattern.compile( "<a href=\"([^\"]+)\"" ).matcher( page );
        assertTrue( page, m.find() );
        // Links in HTML carry &amp; for &, so it is unescaped to get the URL the view would
        // request.
        String link = m.group( 1 ).replace( "&amp;", "&" );
        shadow.pushEntryToHistory( shadow.getLastLoadedUrl() );   // the shadow keeps no history of its own
        shadow.performSuccessfulPageLoadClientCallbacks();
        // True means the client handled the link itself, and the idle lets its load reach the
        // view.
        assertTrue( shadow.getWebViewClient().shouldOverrideUrlLoading( view, link ) );
        shadowOf( Looper.getMainLooper() ).idle();
        assertEquals( link, shadow.getLastLoadedUrl() );
        // Recording the link in history gives the first back tap a page to return to.
        shadow.pushEntryToHistory( link );

        a.findViewById( back ).performClick();
        // The first tap must go back one page and not close the activity.
        assertEquals( 1, shadow.getGoBackInvocations() );
        assertFalse( a.isFinishing() );
        a.findViewById( back ).performClick();
        assertTrue( a.isFinishing() );
        return page;
    }

    @Test
    public void feedbackPageLoadsAfterComingBackToIt() throws Exception
    {
        VendorServer.start();
        new DatabaseHelper( RuntimeEnvironment.getApplication() ).setSeriesNo( SN );
        ActivityController<WebActivity> c = Robolectric.buildActivity( WebActivity.class ).setup();
        WebView view = (WebView) c.get().findViewById( R.id.webview_web );
        assertEquals( "http://www.tokenvendor.example/sotpcms/easykey/recomment.jsp?msisdn=" + SN + "&driver=1",
                shadowOf( view ).getLastLoadedUrl() );
        // Goes through a full stop and restart cycle so the page load is exercised after returning
        // to the activity.
        c.pause().stop().restart().start().resume();
        assertTrue( browse( c.get(), view, R.id.back_button_web ).contains( SN ) );
    }

    @Test
    public void marketPageCarriesTheMsisdnTheServerKnows() throws Exception
    {
        VendorServer.start();
        new DatabaseHelper( RuntimeEnvironment.getApplication() ).setSeriesNo( SN );
        MarketActivity_Original unbound = Robolectric.buildActivity( MarketActivity_Original.class ).setup().get();
        // Without a bound phone the query has no msisdn, leaving the "?&" before soft_sn.
        assertEquals( "http://www.otp-server.example/sotpas/EasykeyNotice?&soft_sn=" + SN,
                shadowOf( unbound.webView ).getLastLoadedUrl() );
        unbound.onKeyDown( KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP ) );
        assertFalse( unbound.isFinishing() );   // only back closes the market page

        // The SMS "BDTEL" plus the serial binds 13800138000 on the server, and the next market
        // page carries that msisdn.
        VendorServer.receiveSms( "13800138000", "BDTEL" + SN );
        MarketActivity_Original a = Robolectric.buildActivity( MarketActivity_Original.class ).setup().get();
        assertEquals( "http://www.otp-server.example/sotpas/EasykeyNotice?msisdn=13800138000&soft_sn=" + SN,
                shadowOf( a.webView ).getLastLoadedUrl() );
        assertTrue( browse( a, a.webView, R.id.back_button_market ).contains( "13800138000" ) );
    }
}
