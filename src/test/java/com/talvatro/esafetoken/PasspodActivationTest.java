/*
 * Walks the activation screen OpenPspActivity from a tap on the main screen through captcha entry
 * to success or failure against the vendor server, and checks what activation writes to the
 * database. open starts the server and host, clears OtpGenerator's static instance, taps the tile
 * and waits for the captcha field; send enters a code and waits for a view of the next step.
 * activateAndStart and column are public helpers other tests can call to get an activated app.
 * closes asserts that a screen finishes, then clears the finished flag so that the same activity
 * can be checked again.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.passpod.PasspodActivity;
import com.talvatro.passpod.net.HttpUtil;
import com.talvatro.passpod.psw.OtpGenerator;
import com.talvatro.stub.StartApp;
import com.talvatro.stub.VendorServer;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class PasspodActivationTest
{
    /** Taps appId's tile (state 5) on the main screen and builds the activation screen it starts, up to the captcha. */
    public static OpenPspActivity open( String appId ) throws Exception
    {
        VendorServer.start();
        StartApp.host();
        // the process-wide generator would still hold the last test's (last fresh app's) database
        ReflectionHelpers.setStaticField( OtpGenerator.class, "instance", null );
        MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
        GridView grid = (GridView) main.findViewById( R.id.mygrid );
        int pos = Arrays.asList( main.appIds ).indexOf( appId );
        // Clicks with the tile's real row view from the adapter, at the tile's position.
        grid.performItemClick( grid.getAdapter().getView( pos, null, grid ), pos, pos );
        OpenPspActivity a = Robolectric.buildActivity( OpenPspActivity.class, shadowOf( main ).getNextStartedActivity() ).setup().get();
        // The captcha step is loaded off the main thread; its input field only exists once that
        // step is shown, and is polled for up to 15 seconds.
        assertTrue( StartApp.waitUntil( () -> a.findViewById( R.id.apply_vcode ) != null, 15000 ) );
        return a;
    }

    static void send( OpenPspActivity a, String code, int waitFor ) throws Exception
    {
        ( (EditText) a.findViewById( R.id.apply_vcode ) ).setText( code );
        a.findViewById( R.id.btn_apply2_send ).performClick();
        // The next step is recognised by waitFor's view appearing, such as btn_apply3_start after
        // a successful activation.
        assertTrue( StartApp.waitUntil( () -> a.findViewById( waitFor ) != null, 15000 ) );
    }

    /** Activates appId as the user does (the code read off the captcha), taps 开始使用: the intent it starts. */
    public static Intent activateAndStart( String appId ) throws Exception
    {
        OpenPspActivity a = open( appId );
        // captchaCode yields the code for the captcha issued for this screen's activation code.
        send( a, VendorServer.captchaCode( a.activationCode ), R.id.btn_apply3_start );
        a.findViewById( R.id.btn_apply3_start ).performClick();
        return shadowOf( a ).getNextStartedActivity();
    }

    /** Clicks view id (0: the back key), checks the screen closes, then makes it live again for the next check. */
    static void closes( Activity a, int id )
    {
        if ( id == 0 )
        {
            // An id of 0 means the back key, sent straight to onKeyDown.
            a.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
        }
        else
        {
            a.findViewById( id ).performClick();
        }
        assertTrue( a.isFinishing() );
        // mFinished is the flag behind isFinishing; setting it back to false lets the next closes
        // call see a new finish.
        ReflectionHelpers.setField( a, "mFinished", false );
    }

    public static String column( DatabaseHelper db, String name, String appId )
    {
        // name is spliced in as a column name and APP_ID is bound; only the first row is read, and
        // no matching row makes getString throw.
        Cursor c = db.getReadableDatabase().rawQuery( "select " + name + " from T_SP where APP_ID=?", new String[]{appId} );
        c.moveToFirst();
        String s = c.getString( 0 );
        c.close();
        return s;
    }

    public static String text( Activity a, int id )
    {
        return ( (TextView) a.findViewById( id ) ).getText().toString();
    }

    @Test
    public void activationWithCaptcha() throws Exception
    {
        OpenPspActivity a = open( "ZP10001" );
        Bitmap shown = ( (BitmapDrawable) ( (ImageView) a.findViewById( R.id.apply_iv_vcode ) ).getDrawable() ).getBitmap();
        // Fetches the captcha again and compares only its size with the shown bitmap.
        byte[] png = HttpUtil.getBytes( a.captchaUrl );
        Bitmap served = BitmapFactory.decodeByteArray( png, 0, png.length );
        assertTrue( served.getWidth() > 1 );
        assertEquals( served.getWidth() + "x" + served.getHeight(), shown.getWidth() + "x" + shown.getHeight() );
        assertEquals( "征途", text( a, R.id.TV_verfy ) );

        String code = VendorServer.captchaCode( a.activationCode );
        EditText field = (EditText) a.findViewById( R.id.apply_vcode );
        field.setText( "12" );
        a.findViewById( R.id.btn_apply2_reset ).performClick();
        assertEquals( "", field.getText().toString() );
        // Picks a code that is certain to differ from the right one.
        field.setText( code.equals( "0000" ) ? "1111" : "0000" );
        a.findViewById( R.id.btn_apply2_send ).performClick();
        assertTrue( StartApp.waitUntil( () -> "验证码输入错误".equals( ShadowToast.getTextOfLatestToast() ), 10000 ) );
        DatabaseHelper db = new DatabaseHelper( a );
        // A wrong captcha leaves the app in state 5.
        assertEquals( 5, db.getOtpStateByAppId( "ZP10001" ) );

        long before = System.currentTimeMillis();
        send( a, code, R.id.btn_apply3_start );
        assertEquals( "征途", text( a, R.id.TV_success ) );
        for ( int i = 1; i <= 9; i++ ) // the SP group 1300
        {
            // The whole group, ZP10001 to ZP10009, moves to state 6, while ZP10010 outside it
            // stays at 5.
            assertEquals( 6, db.getOtpStateByAppId( "ZP1000" + i ) );
        }
        assertEquals( 5, db.getOtpStateByAppId( "ZP10010" ) );
        assertTrue( db.getTokenSnByAppId( "ZP10001" ).matches( "\\d{12}" ) );
        assertTrue( db.getTokenDataByAppId( "ZP10001" ).matches( "[0-9A-F]{96}" ) );
        assertTrue( db.getAccessKey( "ZP10001" ).matches( "[0-9A-F]{32}" ) );
        assertEquals( "0", db.getTokenDriftByAppId( "ZP10001" ) );
        assertEquals( "http://m.vendor.example/api/portal.do", column( db, "ADV_INDEX", "ZP10001" ) );
        long saved = Long.parseLong( column( db, "LAST_SYNC", "ZP10001" ) );
        // LAST_SYNC lies between two System.currentTimeMillis readings, so it is stored in
        // milliseconds.
        assertTrue( saved >= before && saved <= System.currentTimeMillis() );
        File backup = new File( Environment.getExternalStorageDirectory() + "/.Esefe/DBBackup/Esafe.db" );
        // The backup copy appears asynchronously; the test waits up to 5 seconds for it to be
        // non-empty.
        assertTrue( StartApp.waitUntil( () -> backup.length() > 0, 5000 ) );

        closes( a, R.id.btn_apply3_start );
        Intent next = shadowOf( a ).getNextStartedActivity();
        assertEquals( PasspodActivity.class.getName(), next.getComponent().getClassName() );
        assertEquals( "ZP10001", next.getStringExtra( "appid" ) );
        closes( a, R.id.btn_quit );
        closes( a, R.id.IB_success );
    }

    @Test
    public void activationReplyEndingInABlankLineSucceeds() throws Exception
    {
        OpenPspActivity a = open( "ZP10014" );
        VendorServer.endActivateReplyWith( "\r\n\r\n" ); // "0", then an empty line
        try
        {
            send( a, VendorServer.captchaCode( a.activationCode ), R.id.btn_apply3_start );
        }
        finally
        {
            // Restored in finally, so that later tests get the normal reply even if this one
            // fails.
            VendorServer.endActivateReplyWith( "" );
        }
    }

    @Test
    public void refusedActivationBackAndErrors() throws Exception
    {
        OpenPspActivity a = open( "ZP10011" );
        closes( a, R.id.IB_verfy );
        closes( a, 0 );
        String[] tips = {"协议解析错误", "文件读取错误", "网络链接错误"}; // JSON, HTTP, network
        // what 2, 3 and 4 map to tips[0], tips[1] and tips[2].
        for ( int what = 2; what <= 4; what++ )
        {
            OpenPspActivity.sendHandlerMessage( what );
            // Running the main looper lets the posted message show its toast before the check.
            shadowOf( Looper.getMainLooper() ).idle();
            assertEquals( tips[what - 2], ShadowToast.getTextOfLatestToast() );
        }
        send( a, VendorServer.captchaCode( a.activationCode ), R.id.btn_apply3_start );
        // a code made with a drift the server does not share is refused
        new DatabaseHelper( a ).setTokenDriftBySpId( "ZP10011", "5" );
        a.showActivateResult();
        assertNotNull( a.findViewById( R.id.btn_restart ) );
        assertEquals( "预言", text( a, R.id.TV_fail ) );
        closes( a, R.id.IB_fail );
        closes( a, R.id.btn_restart );
    }
}
