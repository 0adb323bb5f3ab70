/*
 * Robolectric tests of SplashActivity startup: a first launch fetches and stores the serial number
 * and ICCID, while a later launch with a known serial checks the version and syncs the app list.
 * The failure cases (no SD card, no device id, server unreachable) leave no serial and close the
 * splash without starting anything. launch, assertMain and assertClosed are static so
 * StartupPasswordTest reuses them. Each test starts VendorServer and calls StartApp.host before
 * building any activity.
 */
package com.talvatro.esafetoken;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;

@RunWith( RobolectricTestRunner.class )
public class StartupSplashTest
{
    DatabaseHelper db;

    @Before
    public void setUp() throws Exception
    {
        VendorServer.start();
        StartApp.host();
        db = new DatabaseHelper( RuntimeEnvironment.getApplication() );
    }

    static SplashActivity launch( boolean first )
    {
        // The extra keeps the name "isFrist", matching what the splash reads.
        Intent intent = new Intent( RuntimeEnvironment.getApplication(), SplashActivity.class ).putExtra( "isFrist", first );
        return Robolectric.buildActivity( SplashActivity.class, intent ).setup().get();
    }

    /** Waits for the alert with this message, clicks the button, idles. */
    static void answer( String message, int button ) throws InterruptedException
    {
        // Waits for a dialog with this exact message, not just any new dialog, since an earlier
        // dialog may still be the latest one.
        StartApp.waitUntil( () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals( String.valueOf( shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage() ) ), 10000 );
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals( message, String.valueOf( shadowOf( d ).getMessage() ) );
        d.getButton( button ).performClick();
        // The condition is never true, so this call is kept only for the idling it does before
        // returning.
        StartApp.waitUntil( () -> false, 0 );
    }

    static void assertMain( Activity from, boolean first ) throws InterruptedException
    {
        Intent next = StartApp.nextStarted( from, 10000 );
        assertEquals( MainActivity.class.getName(), next.getComponent().getClassName() );
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // passing by chance.
        assertEquals( first, next.getBooleanExtra( "isFrist", !first ) );
        // Finishing can follow the start asynchronously, hence the wait rather than a direct
        // check.
        assertTrue( StartApp.waitUntil( from::isFinishing, 5000 ) );
    }

    static void assertClosed( Activity splash )
    {
        assertTrue( splash.isFinishing() );
        // A closed splash must also have started nothing, so a failure cannot slip through to the
        // main screen.
        assertNull( shadowOf( splash ).getNextStartedActivity() );
    }

    @Test
    public void firstStartFetchesSerialAndOpensMain() throws Exception
    {
        SplashActivity splash = launch( true );
        assertEquals( "安全令牌  V2.0.1", ( (TextView) splash.findViewById( R.id.tv_version ) ).getText().toString() );
        assertEquals( R.drawable.zpbackground,
                shadowOf( splash.findViewById( R.id.splash_img ).getBackground() ).getCreatedFromResId() );
        assertMain( splash, true );
        assertTrue( db.getSeriesNo().matches( "\\d{16}" ) );
        // the IMEI read as a hex number, in decimal, zero-padded to 20 digits
        assertEquals( String.format( "%020d", new BigInteger( "358240051111110", 16 ) ), db.getIccid() );
    }

    @Test
    public void noSdCardNoDeviceIdOrServerDownCloseTheSplash() throws Exception
    {
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_REMOVED );
        SplashActivity splash = launch( false );
        // With no SD card the splash stops at the insert-card alert, before any network work.
        answer( "请插入SD卡！", BUTTON_POSITIVE );
        assertClosed( splash );

        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService( Context.TELEPHONY_SERVICE );
        // A null device id makes the first-start path fail at reading the IMEI, which is reported
        // only by a toast.
        shadowOf( phone ).setDeviceId( null );
        splash = launch( true );
        assertEquals( "读取imei失败！", ShadowToast.getTextOfLatestToast() );
        assertNull( StartApp.nextStarted( splash, 2000 ) );
        assertEquals( "", db.getSeriesNo() );
        assertClosed( splash );
        StartApp.host();

        db.getWritableDatabase().execSQL( "update T_INFO set SERV_URL=?", new Object[]{"http://127.0.0.1:1"} );
        splash = launch( false );
        answer( "安全令牌初始化信息失败,\n请检查网络是否通畅。", BUTTON_POSITIVE );
        assertEquals( "", db.getSeriesNo() );
        assertClosed( splash );
    }

    @Test
    public void knownSerialChecksVersion() throws Exception
    {
        // A stored serial makes the splash skip the first-start fetch and go to the version check.
        db.setSeriesNo( "1234567890123456" );
        assertMain( launch( false ), false );   // the stand-in's latest is the installed 2.0.1
        VendorServer.publishVersion( "passpod", "2.0.2" );
        try
        {
            SplashActivity splash = launch( false );
            // Declining the update still goes on to the main screen and starts no service.
            answer( "发现新版本:2.0.2是否更新?", BUTTON_NEGATIVE );
            assertMain( splash, false );
            assertNull( shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedService() );

            splash = launch( false );
            answer( "发现新版本:2.0.2是否更新?", BUTTON_POSITIVE );
            Intent service = shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedService();
            assertEquals( UpdateService.class.getName(), service.getComponent().getClassName() );
            assertEquals( "2.0.2", service.getStringExtra( "newvername" ) );
            assertMain( splash, false );
        }
        finally
        {
            // Restores the published version so later tests see the installed version as current.
            VendorServer.publishVersion( "passpod", "2.0.1" );
        }
    }

    @Test
    public void appListSyncStoresTheAppsItReceives() throws Exception
    {
        db.setSeriesNo( "1234567890123456" );
        // Seventeen slots, one per T_APP column; every slot but the app id is left null.
        Object[] known = new Object[17];
        known[0] = "ZP10021";                      // already stored without an icon path, like the preinstalled apps
        db.insertRowWithKey( "T_APP", known );
        SplashActivity splash = launch( false );   // reads the server address and the auto-update flag
        splash.run();                              // the app list sync (RetryListener runs it)
        // ZP10022 and ZP10023 come only from the sync, so these values prove the received list was
        // stored, with the icon path built under /sdcard/Esafe/picture.
        assertEquals( 3, db.getOtpTypeByAppId( "ZP10022" ) );
        assertEquals( 6, db.getOtpLengthByAppId( "ZP10022" ) );
        assertEquals( "/sdcard/Esafe/picture/zp10023.png", db.getPicUrlByAppId( "ZP10023" ) );
        assertMain( splash, false );
    }

    @Test
    public void savedSplashPictureReplacesDefaultArt() throws Exception
    {
        // fristSplash 2: a Passpod token saved the splash picture (legacy graphics decode any path)
        RuntimeEnvironment.getApplication().getSharedPreferences( "config", Context.MODE_PRIVATE ).edit()
                .putInt( "fristSplash", 2 ).commit();
        SplashActivity splash = launch( false );
        // With a saved picture, the version text and the other image are hidden and the splash
        // image is a decoded bitmap.
        assertEquals( View.GONE, splash.findViewById( R.id.tv_version ).getVisibility() );
        assertEquals( View.GONE, splash.findViewById( R.id.imageView1 ).getVisibility() );
        assertTrue( ( (ImageView) splash.findViewById( R.id.splash_img ) ).getDrawable() instanceof BitmapDrawable );
        assertMain( splash, false );
    }
}
