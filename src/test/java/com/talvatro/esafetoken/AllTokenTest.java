/*
 * Robolectric tests of AllToken, which shows the token web pages and turns taps on token links
 * into confirm dialogs, an optional bind SMS, a server request and an order SMS, ending in a T_APP
 * row. Each test opens the screen with open, follows links with link and tap, answers dialogs with
 * click and reads the database with row. Seeds are stored encrypted under KEY, so des reproduces
 * the two-key triple DES the checks need to compare stored values and SMS texts.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.stub.StartApp;
import com.talvatro.stub.VendorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith( RobolectricTestRunner.class )
public class AllTokenTest
{
    /**
     * Stored by open before the screen starts; it appears in the bind SMS, the server request and
     * the order texts.
     */
    static final String SN = "1234567890123456";
    // T_APP.KEY's second part (client mode 01) and T_INFO.ICCID, as DatabaseHelper seeds them
    static final String KEY = "31323334353637383132333435363738";
    static final String ICCID = "0c6c820a6826bbac33a231ba54d38c5d";
    static final HexFormat HEX = HexFormat.of();

    @Before
    public void setUp() throws Exception
    {
        // Started before each test because link and the seed check fetch pages over HTTP.
        VendorServer.start();
        StartApp.host();
        StartApp.smsService();
        // Clearing the last SMS lets the later null checks prove that no message was sent in this
        // test.
        sms().clearLastSentTextMessageParams();
    }

    /**
     * Writes sn as the serial number first when it is given; with null none is stored.
     */
    static AllToken open( String sn )
    {
        if ( sn != null )
        {
            DatabaseHelper db = new DatabaseHelper( RuntimeEnvironment.getApplication() );
            db.setSeriesNo( sn );
            db.close();
        }
        // setup runs the activity through create, start and resume, so the WebView already shows
        // its first page.
        return Robolectric.buildActivity( AllToken.class ).setup().get();
    }

    static String get( String url ) throws Exception
    {
        try ( InputStream in = new URL( url ).openStream() )
        {
            return new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
    }

    /** Taps appId's page on the stand-in's Add page; shows it as the WebView would (its title reaches the app); returns its token link. */
    static String link( AllToken a, String appId ) throws Exception
    {
        // The first regex finds the Add page link ending in this app id; the second, on the token
        // page, needs a further & parameter, which marks the token link itself.
        Matcher page = Pattern.compile( "href=\"([^\"]*appid=" + appId + ")\"" )
                .matcher( get( "http://www.tokenvendor.example/sotpcms/Add" ) );
        assertTrue( page.find() );
        assertTrue( tap( a, page.group( 1 ) ) );
        String html = get( shadowOf( a.webView ).getLastLoadedUrl() );
        // Robolectric renders no page, so the title is cut out of the HTML and handed to the
        // chrome client by hand.
        shadowOf( a.webView ).getWebChromeClient().onReceivedTitle( a.webView, html.replaceAll( ".*<title>(.*)</title>.*", "$1" ) );
        Matcher m = Pattern.compile( "href=\"([^\"]*appid=" + appId + "&[^\"]*)\"" ).matcher( html );
        assertTrue( m.find() );
        return m.group( 1 );
    }

    /**
     * True means AllToken handles the URL itself instead of leaving it to the WebView.
     */
    static boolean tap( AllToken a, String url )
    {
        return shadowOf( a.webView ).getWebViewClient().shouldOverrideUrlLoading( a.webView, url );
    }

    static AlertDialog dialog()
    {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message()
    {
        // Line breaks are removed so multi-line dialog messages compare as one string.
        return shadowOf( dialog() ).getMessage().toString().replace( "\n", "" );
    }

    static void click( int which )
    {
        dialog().getButton( which ).performClick();
        // Idling the main looper runs work the click posted, such as showing the next dialog.
        shadowOf( android.os.Looper.getMainLooper() ).idle();
    }

    static Map<String, String> row( String appId )
    {
        Map<String, String> row = new HashMap<>();
        DatabaseHelper db = new DatabaseHelper( RuntimeEnvironment.getApplication() );
        // Every column is read as a string; an app with no row gives an empty map, and a second
        // row fails the assertFalse.
        Cursor c = db.getReadableDatabase().rawQuery( "select * from T_APP where APP_ID=?", new String[]{appId} );
        if ( c.moveToFirst() )
        {
            for ( int i = 0; i < c.getColumnCount(); i++ )
            {
                row.put( c.getColumnName( i ), c.getString( i ) );
            }
        }
        assertFalse( c.moveToNext() );
        c.close();
        db.close();
        return row;
    }

    static ShadowSmsManager sms()
    {
        return shadowOf( SmsManager.getDefault() );
    }

    static byte[] des( int mode, String keyHex, byte[] data ) throws Exception
    {
        // The 16-byte key is extended with its first 8 bytes to the 24 bytes DESede needs, as K1
        // K2 K1; ECB without padding needs whole 8-byte blocks, e.g. ICCID is 16 bytes, two
        // blocks.
        byte[] k = HEX.parseHex( keyHex + keyHex.substring( 0, 16 ) );
        Cipher c = Cipher.getInstance( "DESede/ECB/NoPadding" );
        c.init( mode, new SecretKeySpec( k, "DESede" ) );
        return c.doFinal( data );
    }

    @Test
    public void freeTokenIsBoundWithServerAndOpens() throws Exception
    {
        // Deleted first so the length check below proves the icon was saved during this add.
        File icon = new File( "/sdcard/Esafe/picture/zp10021.png" );
        icon.delete();
        AllToken a = open( SN );
        assertTrue( tap( a, link( a, "ZP10021" ) ) );
        assertEquals( "确认开通时间令牌的动态口令服务？", message() );
        click( AlertDialog.BUTTON_POSITIVE );

        assertEquals( "是否要将天翼令牌序列号和电信手机号绑定？", message() );
        click( AlertDialog.BUTTON_POSITIVE );
        // Accepting the bind sends one SMS whose text is BDTEL followed by the serial number.
        assertEquals( "106900000000", sms().getLastSentTextMessageParams().getDestinationAddress() );
        assertEquals( "BDTEL" + SN, sms().getLastSentTextMessageParams().getText() );
        assertTrue( a.preferences.getBoolean( "bind", false ) ); // the next add skips this dialog

        // Polls for up to 15 seconds until the success dialog appears.
        assertTrue( StartApp.waitUntil( () -> message().equals( "添加成功！" ), 15000 ) );
        // the seed the stand-in gives this serial and app (it hands the same one again)
        String data = "01" + HEX.formatHex( des( Cipher.ENCRYPT_MODE, KEY, HEX.parseHex( ICCID ) ) ).toUpperCase();
        // The data parameter is 01 followed by ICCID encrypted under KEY in upper-case hex, so the
        // seed element of the reply is the value the row must hold.
        String reply = get( "http://www.tokenvendor.example/sotpms_server/SOTPMSTSServer?msisdn=" + SN
                + "&appid=ZP10021&optype=c&seedtype=0&clientmode=01&data=" + data );
        String seed = reply.replaceAll( ".*<seed>(.*)</seed>.*", "$1" );
        Map<String, String> r = row( "ZP10021" );
        assertEquals( "1", r.get( "OTP_STATE" ) );
        assertEquals( seed, r.get( "SEED" ) );
        assertEquals( "时间令牌", r.get( "APP_NAME" ) );
        assertEquals( "8", r.get( "OTP_LENGTH" ) );
        assertEquals( "4", r.get( "OTP_TYPE" ) );
        assertEquals( "0", r.get( "KEY_TYPE" ) );
        assertEquals( "/sdcard/Esafe/picture/zp10021.png", r.get( "PIC_URL" ) );
        // appCode and tdAppCode from AppConstants, each followed by the app id's digits.
        assertEquals( "DG10021*TD10021*jiaozhun", r.get( "FEE_CODE" ) );
        assertEquals( "0", r.get( "APP_TYPE" ) );
        assertEquals( "1", r.get( "APP_MODE" ) );
        assertTrue( icon.length() > 0 );

        click( AlertDialog.BUTTON_NEGATIVE ); // 打开令牌
        Intent next = shadowOf( a ).getNextStartedActivity();
        assertEquals( WheelotpActivity.class.getName(), next.getComponent().getClassName() );
        assertEquals( "ZP10021", next.getStringExtra( "appid" ) );

        // the same link again: already active, only a notice
        tap( a, link( a, "ZP10021" ) );
        assertEquals( "已添加该令牌！", message() );
        assertFalse( dialog().getButton( AlertDialog.BUTTON_NEGATIVE ).isShown() );
        click( AlertDialog.BUTTON_POSITIVE );
        assertFalse( dialog().isShowing() );
        assertEquals( "1", row( "ZP10021" ).get( "OTP_STATE" ) );
        // a second token from its own page keeps its own name
        tap( a, link( a, "ZP10022" ) );
        click( AlertDialog.BUTTON_POSITIVE );
        assertEquals( "时间令牌 挑战令牌", row( "ZP10021" ).get( "APP_NAME" ) + " " + row( "ZP10022" ).get( "APP_NAME" ) );
        // A fresh main screen reads both names back from the database into its grid.
        assertTrue( StartApp.texts( MainScreenTest.grid( MainScreenTest.start( new Intent() ) ) ).containsAll( List.of( "时间令牌", "挑战令牌" ) ) );
    }

    @Test
    public void boundBeforeSkipsBindDialogAndRefusedBindFails() throws Exception
    {
        // commit writes the preference synchronously, before the screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences( "config", Context.MODE_PRIVATE )
                .edit().putBoolean( "bind", true ).commit();
        AllToken a = open( null ); // no serial number yet: the server refuses the bind
        tap( a, link( a, "ZP10021" ) );
        click( AlertDialog.BUTTON_POSITIVE );
        // With bind already true no bind dialog appears, so the first confirm goes straight to the
        // server request.
        assertTrue( StartApp.waitUntil( () -> message().equals( "添加失败！请稍后重试。" ), 15000 ) );
        // No SMS at all, since the bind dialog was skipped.
        assertNull( sms().getLastSentTextMessageParams() );
        Map<String, String> r = row( "ZP10021" );
        // The row exists after the failure, but with state 0 and no seed.
        assertEquals( "0", r.get( "OTP_STATE" ) );
        assertNull( r.get( "SEED" ) );
    }

    @Test
    public void paidTokensAreOrderedBySms() throws Exception
    {
        AllToken a = open( SN );
        String[] seeds = new String[2];
        // appfee 1, channel 1: ordered, waits for the charge; appfee 2, channel 2: active at once
        String[][] cases = {{"ZP10023", "106500000001", "3", "DG10023"}, {"ZP10022", "106500000002", "1", "DG10022"}};
        // Each case holds the app id, the number the order SMS goes to, the expected OTP_STATE and
        // the fee prefix the SMS starts with.
        for ( int i = 0; i < 2; i++ )
        {
            String[] c = cases[i];
            tap( a, link( a, c[0] ) );
            click( AlertDialog.BUTTON_POSITIVE );
            if ( i == 0 )
            {
                assertEquals( "添加成功！回复确认开通短信后正常使用！", message() );
            }
            else
            {
                assertFalse( dialog().isShowing() );
            }
            Map<String, String> r = row( c[0] );
            assertEquals( c[2], r.get( "OTP_STATE" ) );
            assertTrue( r.get( "SEED" ).matches( "[0-9A-F]{32}" ) );
            // Decrypting SEED under KEY gives the raw seed, which the order SMS then carries
            // encrypted together with ICCID in front.
            byte[] seed = des( Cipher.DECRYPT_MODE, KEY, HEX.parseHex( r.get( "SEED" ) ) );
            seeds[i] = HEX.formatHex( seed );
            byte[] info = des( Cipher.ENCRYPT_MODE, KEY, HEX.parseHex( ICCID + seeds[i] ) );
            ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
            assertEquals( c[1], sent.getDestinationAddress() );
            // Compared ignoring case, since HexFormat writes lower-case hex.
            assertTrue( sent.getText(), sent.getText().equalsIgnoreCase( c[3] + c[0] + "101" + SN + "01" + HEX.formatHex( info ) ) );
        }
        // Each add draws a new seed, so the two tokens must not share one.
        assertNotEquals( seeds[0], seeds[1] );
    }

    @Test
    public void otherLinksErrorsCancelAndBack() throws Exception
    {
        AllToken a = open( SN );
        WebView web = a.webView;
        assertEquals( "http://www.tokenvendor.example/sotpcms/Add", shadowOf( web ).getLastLoadedUrl() );
        String other = "http://www.tokenvendor.example/sotpcms/easykey/recomment.jsp";
        assertTrue( tap( a, other ) );
        assertEquals( other, shadowOf( web ).getLastLoadedUrl() );
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; any such error makes AllToken load its
        // bundled error page.
        shadowOf( web ).getWebViewClient().onReceivedError( web, -2, "host lookup", other );
        assertEquals( "file:///android_asset/error-network.html", shadowOf( web ).getLastLoadedUrl() );

        tap( a, link( a, "ZP10022" ) );
        click( AlertDialog.BUTTON_NEGATIVE ); // 取消
        // Cancelling writes no row and sends no SMS.
        assertTrue( row( "ZP10022" ).isEmpty() );
        assertNull( sms().getLastSentTextMessageParams() );

        // back button, then back key: each goes back a page; at the first page the screen closes
        for ( String url : new String[]{"http://www.tokenvendor.example/sotpcms/Add", other, "file:///android_asset/error-network.html"} )
        {
            shadowOf( web ).pushEntryToHistory( url ); // the pages the WebView showed
        }
        a.findViewById( R.id.back_button_in_all_token ).performClick();
        a.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
        // Both the button and the key go back while the history allows it, so two goBack calls are
        // recorded and the screen stays open.
        assertEquals( 2, shadowOf( web ).getGoBackInvocations() );
        assertFalse( a.isFinishing() );
        // The third back, now at the first page, finishes the screen instead.
        a.findViewById( R.id.back_button_in_all_token ).performClick();
        assertTrue( a.isFinishing() );

        AllToken b = open( SN );
        // On a fresh screen with no history the back key is consumed and the activity finishes.
        assertTrue( b.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) ) );
        assertTrue( b.isFinishing() );
    }
}
