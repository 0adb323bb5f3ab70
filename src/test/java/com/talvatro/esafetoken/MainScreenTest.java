/*
 * Robolectric tests of MainActivity's app grid. They cover the cell order, icons and trailing add
 * cell, the setting and message buttons, the unread badge filled by the start-up message fetch,
 * and which screen a tap opens for each state and OTP type. Also covered are the charge check
 * before an opened app is used, exit on a double back press, and the backup and restore dialog.
 * Every test starts from fresh(), which resets the helper services and leaves only the apps the
 * test inserts. The static helpers are shared with MainUnsubscribeTest.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.passpod.PasspodActivity;
import com.talvatro.stub.StartApp;
import com.talvatro.stub.VendorServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class MainScreenTest
{
    /**
     * Rebuilt by setUp before each test, so inserted apps never leak between tests.
     */
    DatabaseHelper db;

    @Before
    public void setUp() throws Exception
    {
        db = fresh();
    }

    /** Stand-in, host, SMS service, and a database holding only the apps a test puts in (ZP10001 kept, inactive). */
    static DatabaseHelper fresh() throws Exception
    {
        // The helper services are started before the database is opened so that the activity's
        // network and SMS calls have something to reach.
        VendorServer.start();
        StartApp.host();
        StartApp.smsService();
        // Clears the last sent SMS so that lastSms() in the unsubscribe tests reports only
        // messages sent by the current test.
        shadowOf( SmsManager.getDefault() ).clearLastSentTextMessageParams();
        DatabaseHelper db = new DatabaseHelper( RuntimeEnvironment.getApplication() );
        // Every app is deactivated and all but ZP10001 are deleted, so none of them shows in the
        // grid; ZP10001 is kept for the backup and restore test.
        for ( String id : db.getAllAppIds() )
        {
            db.deactivateApp( id );
            if ( !id.equals( "ZP10001" ) )
            {
                db.deleteApp( id );
            }
        }
        // A non-empty series number is the baseline; MainUnsubscribeTest blanks it to make the
        // server-side unsubscribe fail.
        db.setSeriesNo( "5550001" );
        return db;
    }

    /** A T_APP row as insertRowWithKey takes it: [5] PIC_URL, [15] STOP_DATE. */
    static Object[] row( String id, int type, int state, String fee, String mode, int used )
    {
        // Index layout: [0] id, [1] name "名"+id, [3] OTP type, [4] state, [11] used count, [13]
        // code string, [14] APP_TYPE fee, [16] APP_MODE. For example, row("ZP30001", 4, 6, "3",
        // "1", 7) puts 4 at [3], 6 at [4] and 7 at [11].
        return new Object[]{id, "名" + id, 6, type, state, null, "0", null, 1, "", 0, used, 0,
                "DG" + id + "*TD" + id + "*jiaozhun", fee, null, mode};
    }

    /** Puts an app in: OTP type, state (2 = pending this month), APP_TYPE, APP_MODE, used times. */
    static void app( DatabaseHelper db, String id, int type, int state, String fee, String mode, int used )
    {
        db.insertRowWithKey( "T_APP", row( id, type, state, fee, mode, used ) );
        // State-2 rows also go through suspendApp, so they carry whatever it records. The resume
        // test inserts rows directly when it needs its own STOP_DATE.
        if ( state == 2 )
        {
            db.suspendApp( id );
        }
    }

    static MainActivity start( Intent intent )
    {
        // setup() runs create, start and resume, so the grid and any start-up dialogs already
        // exist on return.
        return Robolectric.buildActivity( MainActivity.class, intent ).setup().get();
    }

    static GridView grid( MainActivity main )
    {
        return (GridView) main.findViewById( R.id.mygrid );
    }

    static Intent tap( MainActivity main, int position ) throws Exception
    {
        // The click is made with a null view, using the position as the id. The grid listener must
        // rely on the position alone.
        grid( main ).performItemClick( null, position, position );
        // Waits up to 300 ms for a started activity and returns null when none starts, which the
        // charge-check test relies on.
        return StartApp.nextStarted( main, 300 );
    }

    static String screen( Intent intent )
    {
        return intent.getComponent().getClassName();
    }

    @Test
    public void gridListsActiveAppsMostUsedFirstWithIconsAndAddCell() throws Exception
    {
        // ZP30003 has state 0 and is left out even though its used count of 9 is the highest.
        app( db, "ZP10003", 4, 1, "3", "1", 2 );
        app( db, "ZP30002", 4, 2, "3", "1", 0 );
        app( db, "ZP30003", 4, 0, "3", "1", 9 );
        // A real 4x4 PNG is written so that the cell whose PIC_URL points at it decodes an icon
        // from the file.
        File pic = new File( "/sdcard/Esafe/picture/t6icon.png" );
        pic.getParentFile().mkdirs();
        try ( FileOutputStream out = new FileOutputStream( pic ) )
        {
            Bitmap.createBitmap( 4, 4, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        // State 6 with used 7 puts this app first, ahead of ZP10003 (2) and ZP30002 (0).
        Object[] withPicture = row( "ZP30001", 4, 6, "3", "1", 7 );
        withPicture[5] = pic.getPath();
        db.insertRowWithKey( "T_APP", withPicture );
        MainActivity main = start( new Intent() );
        ListAdapter adapter = grid( main ).getAdapter();
        // Three active apps plus the trailing add cell make 4.
        assertEquals( 4, adapter.getCount() );
        String[] order = {"ZP30001", "ZP10003", "ZP30002"};
        // 0 marks the cell whose icon comes from the file. ZP10003 has its own drawable, and
        // ZP30002 falls back to ic_launcher.
        int[] icons = {0, R.drawable.zp10003, R.drawable.ic_launcher};
        for ( int i = 0; i < 3; i++ )
        {
            assertEquals( order[i], adapter.getItem( i ) );
            ViewGroup cell = (ViewGroup) adapter.getView( i, null, grid( main ) );
            assertEquals( "[名" + order[i] + "]", StartApp.texts( cell ).toString() );
            ImageView icon = (ImageView) cell.getChildAt( 0 );
            // For the file icon the check is bitmap width − 4 = 0, which holds for the 4-pixel
            // PNG. The other cells compare the resource id the drawable was made from.
            assertEquals( icons[i], icons[i] == 0 ? ( (BitmapDrawable) icon.getDrawable() ).getBitmap().getWidth() - 4
                    : shadowOf( icon.getDrawable() ).getCreatedFromResId() );
        }
        // Position 3, after the three apps, is the add cell, and it opens AllToken.
        assertEquals( AllToken.class.getName(), screen( tap( main, 3 ) ) );
        main.findViewById( R.id.btn_setting ).performClick();
        assertEquals( SettingActivity.class.getName(), screen( shadowOf( main ).getNextStartedActivity() ) );
        main.findViewById( R.id.btn_message ).performClick();
        assertEquals( MessageActivity.class.getName(), screen( shadowOf( main ).getNextStartedActivity() ) );
    }

    @Test
    public void messagesFetchedOnStartFillTheUnreadBadge() throws Exception
    {
        app( db, "ZP30011", 4, 1, "3", "1", 0 );
        MainActivity main = start( new Intent() );
        // Waits up to 5 s for the start-up fetch to record one message for ZP30011. The badge is
        // still hidden after this first start.
        assertTrue( StartApp.waitUntil( () -> db.getMsgTimes( "ZP30011" ) == 1, 5000 ) );
        assertEquals( View.INVISIBLE, main.findViewById( R.id.tab1_msg_layout ).getVisibility() );

        // Both apps are marked paid before the second start, so the fetch brings a charge message
        // for each. That gives 2 unread app ids and a badge reading "[2]".
        VendorServer.markPaid( "ZP30011" );
        VendorServer.markPaid( "ZP30012" );
        app( db, "ZP30012", 0, 1, "3", "1", 0 );
        View badge = start( new Intent() ).findViewById( R.id.tab1_msg_layout );
        assertTrue( StartApp.waitUntil( () -> db.getMsgTimes( "ZP30012" ) == 1, 5000 ) );
        assertEquals( 2, db.getUnreadMsgAppIds().length );
        assertTrue( db.getMsgTitlesByAppId( "ZP30011" )[0].startsWith( "ZP30011计费成功" ) );
        assertEquals( View.VISIBLE, badge.getVisibility() );
        assertEquals( "[2]", StartApp.texts( badge ).toString() );
    }

    @Test
    public void tapOpensTheScreenForStateAndOtpType() throws Exception
    {
        // {state, otp type, screen, otpType extra}
        Object[][] cases = {{5, 5, OpenPspActivity.class, null}, {6, 5, PasspodActivity.class, null},
                {1, 5, PasspodActivity.class, null}, {2, 4, WheelotpActivity.class, null}, {1, 1, ChgOtpActivity.class, 1},
                {2, 3, ChgOtpActivity.class, 3}, {1, 0, ChgOtpActivity.class, 0}, {1, 2, ChgOtpActivity.class, 0}};
        for ( int i = 0; i < cases.length; i++ )
        {
            // used = 100 − i makes grid position i hold case i. For example, case 4 (state 1, type
            // 1) goes to position 4 and opens ChgOtpActivity with otpType 1.
            app( db, "ZP3010" + i, (Integer) cases[i][1], (Integer) cases[i][0], "3", "1", 100 - i );
        }
        MainActivity main = start( new Intent() );
        for ( int i = 0; i < cases.length; i++ )
        {
            Intent next = tap( main, i );
            assertEquals( "case " + i, ( (Class<?>) cases[i][2] ).getName(), screen( next ) );
            assertEquals( "ZP3010" + i, next.getStringExtra( "appid" ) );
            // otpType is checked only where a value is expected. Types 1 and 3 pass through
            // unchanged, while types 0 and 2 both arrive as 0.
            assertEquals( cases[i][3], cases[i][3] == null ? null : next.getIntExtra( "otpType", -1 ) );
        }
    }

    @Test
    public void tapOnOpenedAppWaitsForTheCharge() throws Exception
    {
        // By used count, ZP30021 (state 4) is at position 0 and ZP30022 (state 3, unpaid) is at
        // position 1.
        app( db, "ZP30021", 4, 4, "1", "1", 2 );
        app( db, "ZP30022", 4, 3, "1", "1", 1 );
        MainActivity main = start( new Intent() );
        // A tap on a state-4 app opens no screen. It shows the opened-successfully dialog and
        // moves the app to state 3.
        assertNull( tap( main, 0 ) );
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue( dialog.isShowing() );
        assertEquals( "应用开通成功！回复确认开通短信后正常使用！", shadowOf( dialog ).getMessage().toString() );
        assertEquals( 3, db.getOtpStateByAppId( "ZP30021" ) );

        ShadowToast.reset();
        // A tap on a state-3 app before payment only shows the unpaid toast and stays in state 3.
        assertNull( tap( main, 1 ) );
        assertEquals( "应用未计费,请回复确认短信", ShadowToast.getTextOfLatestToast() );
        assertEquals( 3, db.getOtpStateByAppId( "ZP30022" ) );
        // Once the app is paid, the same tap passes the charge check, opens WheelotpActivity for
        // type 4 and sets state 1.
        VendorServer.markPaid( "ZP30022" );
        assertEquals( WheelotpActivity.class.getName(), screen( tap( main, 1 ) ) );
        assertEquals( 1, db.getOtpStateByAppId( "ZP30022" ) );
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception
    {
        MainActivity main = start( new Intent() );
        KeyEvent back = new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK );
        assertTrue( main.onKeyDown( KeyEvent.KEYCODE_BACK, back ) );
        assertEquals( "再次点击返回键退出", ShadowToast.getTextOfLatestToast() );
        // 2.3 s is past the 2-second window, so the next press only shows the toast again, giving
        // 2 toasts and no finish.
        Thread.sleep( 2300 );
        main.onKeyDown( KeyEvent.KEYCODE_BACK, back );
        assertEquals( 2, ShadowToast.shownToastCount() );
        assertFalse( main.isFinishing() );
        // This press falls inside the window opened by the previous one, so the activity finishes.
        main.onKeyDown( KeyEvent.KEYCODE_BACK, back );
        assertTrue( main.isFinishing() );
    }

    @Test
    public void passpodActivationBacksUpAndAnOldVersionStartRestores() throws Exception
    {
        File backup = new File( Environment.getExternalStorageDirectory() + "/.Esefe/DBBackup/Esafe.db" );
        // With no backup present, the first isFrist start must show no restore dialog.
        backup.delete();
        start( new Intent().putExtra( "isFrist", true ) );
        assertNull( ShadowAlertDialog.getLatestAlertDialog() );

        db.markAppsInactive( "ZP10001" );
        // After ZP10001 is marked inactive, the test waits up to 5 s for the backup file to become
        // non-empty.
        assertTrue( StartApp.waitUntil( () -> backup.length() > 0, 5000 ) );
        db.deactivateApp( "ZP10001" );
        // With a backup present and ZP10001 deactivated, an isFrist start offers to import the old
        // data.
        MainActivity main = start( new Intent().putExtra( "isFrist", true ) );
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals( "您有旧版本数据", shadowOf( dialog ).getTitle().toString() );
        dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        assertTrue( StartApp.waitUntil( () -> "导入完成".equals( ShadowToast.getTextOfLatestToast() ), 5000 ) );
        assertFalse( dialog.isShowing() );
        // The import restores ZP10001 with state 6, which gives it a cell next to the add cell.
        assertEquals( 2, grid( main ).getAdapter().getCount() );
        assertEquals( 6, new DatabaseHelper( main ).getOtpStateByAppId( "ZP10001" ) );

        start( new Intent().putExtra( "isFrist", true ) );
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses; the looper is idled so that the dismissal takes
        // effect before the check.
        dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
        shadowOf( Looper.getMainLooper() ).idle();
        assertFalse( dialog.isShowing() );
    }
}
