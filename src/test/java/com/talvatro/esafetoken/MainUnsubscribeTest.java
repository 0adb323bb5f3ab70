/*
 * Robolectric tests of the unsubscribe flows started by long-pressing a grid cell in MainActivity.
 * Free apps, unopened apps and unpaid apps get the two-choice logout dialog. Other apps get three
 * choices: unsubscribe now, keep until month end, or cancel. Immediate unsubscribes go by SMS or
 * through the server depending on the app, and the server path needs the series number. The tests
 * also check the unsubscribe button on the code screen and the resume-time unsubscribe of apps
 * whose stop month has passed. Setup and helpers come from MainScreenTest.
 */
package com.talvatro.esafetoken;

import static com.talvatro.esafetoken.MainScreenTest.app;
import static com.talvatro.esafetoken.MainScreenTest.grid;
import static com.talvatro.esafetoken.MainScreenTest.row;
import static com.talvatro.esafetoken.MainScreenTest.start;
import static com.talvatro.esafetoken.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.stub.StartApp;
import com.talvatro.stub.VendorServer;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class MainUnsubscribeTest
{
    static final String DONE = "应用退订成功！";
    /**
     * In LOGOUT, index 0 logs out and index 1 cancels. In UNSUBSCRIBE, index 0 unsubscribes now, 1
     * keeps the app to month end, and 2 cancels.
     */
    static final String[] LOGOUT = {"注销", "取消"}, UNSUBSCRIBE = {"令牌立即退订", "令牌保留到月底", "取消"};
    DatabaseHelper db;

    @Before
    public void setUp() throws Exception
    {
        db = MainScreenTest.fresh();
    }

    /** Long-presses a cell; checks the choices of the dialog it shows. */
    static AlertDialog longPress( MainActivity main, int position, String[] items )
    {
        // The reset means getLatestAlertDialog returns only the dialog from this press, never one
        // left from an earlier step.
        ShadowAlertDialog.reset();
        // The listener is called directly with a null view, and it must return true to claim the
        // long press.
        assertTrue( grid( main ).getOnItemLongClickListener().onItemLongClick( grid( main ), null, position, position ) );
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals( Arrays.toString( items ), Arrays.toString( shadowOf( dialog ).getItems() ) );
        return dialog;
    }

    /** Picks a choice and presses 确定 (the 取消 button when item is -1). */
    static void choose( AlertDialog dialog, int item )
    {
        // Clearing toasts lets the checks that follow see only the outcome of this choice.
        ShadowToast.reset();
        // Item −1 selects nothing and presses the negative button instead of the positive one.
        if ( item >= 0 )
        {
            shadowOf( dialog ).clickOnItem( item );
        }
        dialog.getButton( item >= 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE ).performClick();
        // Idling the main looper runs the UI work posted by the button handler before the test
        // inspects state.
        shadowOf( Looper.getMainLooper() ).idle();
    }

    static boolean toastShown( String text ) throws Exception
    {
        // String.valueOf turns a missing toast into "null", so startsWith never throws. Polling
        // for 5 s allows for results that arrive after choose returns.
        return StartApp.waitUntil( () -> String.valueOf( ShadowToast.getTextOfLatestToast() ).startsWith( text ), 5000 );
    }

    /** The last SMS sent, as "number text". */
    static String lastSms()
    {
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf( SmsManager.getDefault() ).getLastSentTextMessageParams();
        // Returns null when nothing was sent since fresh() cleared the record.
        return sms == null ? null : sms.getDestinationAddress() + " " + sms.getText();
    }

    @Test
    public void freeAppIsCancelledLocally() throws Exception
    {
        // Fee "0" makes the app free, so the long press offers only the logout choices.
        app( db, "ZP30201", 4, 1, "0", "1", 0 );
        MainActivity main = start( new Intent() );
        AlertDialog dialog = longPress( main, 0, LOGOUT );
        assertEquals( "要注销名ZP30201动态口令服务？", shadowOf( dialog ).getTitle().toString() );
        // Item 1 cancels, so the state stays 1.
        choose( dialog, 1 );
        assertEquals( 1, db.getOtpStateByAppId( "ZP30201" ) );
        choose( longPress( main, 0, LOGOUT ), 0 );
        assertTrue( toastShown( DONE ) );
        assertFalse( db.existsApp( "ZP30201" ) );
        assertEquals( 1, grid( main ).getAdapter().getCount() );
        // A free app is removed locally with no SMS, leaving only the add cell.
        assertNull( lastSms() );
    }

    @Test
    public void unopenedOrUnpaidAppGetsTheLogoutDialog() throws Exception
    {
        // By used count, ZP30211 (state 4) is at position 0, ZP30212 (state 3, unpaid) at 1, and
        // ZP30213 (state 3, paid) at 2.
        app( db, "ZP30211", 4, 4, "3", "1", 3 );
        app( db, "ZP30212", 4, 3, "1", "2", 2 );
        app( db, "ZP30213", 4, 3, "3", "1", 1 );
        VendorServer.markPaid( "ZP30213" );
        MainActivity main = start( new Intent() );
        // The paid state-3 app gets the full choices, and the long press alone moves it to state
        // 1.
        longPress( main, 2, UNSUBSCRIBE );
        assertEquals( 1, db.getOtpStateByAppId( "ZP30213" ) );

        choose( longPress( main, 1, LOGOUT ), 0 );
        assertTrue( toastShown( DONE ) );
        // The unpaid app is logged out by an SMS built from its id and then deleted.
        assertEquals( "1060000002 TDZP30212ZP30212", lastSms() );
        assertFalse( db.existsApp( "ZP30212" ) );

        choose( longPress( main, 0, LOGOUT ), 0 );
        assertTrue( toastShown( DONE ) );
        // After ZP30211 (state 4) is logged out, only the paid app is still active.
        assertEquals( "[ZP30213]", Arrays.toString( db.getActiveAppIds() ) );
    }

    @Test
    public void unsubscribeNowBySmsOrServer() throws Exception
    {
        // ZP30221 (fee "1") is unsubscribed by SMS. ZP30222 (fee "3") goes through the server.
        app( db, "ZP30221", 0, 1, "1", "1", 2 );
        app( db, "ZP30222", 0, 2, "3", "1", 1 );
        MainActivity main = start( new Intent() );
        choose( longPress( main, 0, UNSUBSCRIBE ), 0 );
        assertTrue( toastShown( DONE ) );
        assertEquals( "1060000001 TDZP30221ZP30221", lastSms() );
        assertFalse( db.existsApp( "ZP30221" ) );

        // With a blank series number the server unsubscribe fails: the state stays 2 and the
        // progress dialog is closed.
        db.setSeriesNo( "" );
        choose( longPress( main, 0, UNSUBSCRIBE ), 0 );
        assertTrue( toastShown( "退订应用失败" ) );
        assertEquals( 2, db.getOtpStateByAppId( "ZP30222" ) );
        assertFalse( MainActivity.progressDialog.isShowing() );

        db.setSeriesNo( "5550001" );
        choose( longPress( main, 0, UNSUBSCRIBE ), 0 );
        assertTrue( toastShown( DONE ) );
        // The server path sets state 0 rather than deleting the app. Inactive apps are hidden, so
        // only the add cell remains.
        assertEquals( 0, db.getOtpStateByAppId( "ZP30222" ) );
        assertEquals( 1, grid( main ).getAdapter().getCount() );
    }

    @Test
    public void keepUntilMonthEndOrCancel() throws Exception
    {
        app( db, "ZP30231", 0, 1, "3", "1", 0 );
        choose( longPress( start( new Intent() ), 0, UNSUBSCRIBE ), 1 );
        Calendar now = Calendar.getInstance();
        assertEquals( 2, db.getOtpStateByAppId( "ZP30231" ) );
        // The stop date is the year followed by the zero-based Calendar.MONTH, with no padding
        // between them.
        assertEquals( "" + now.get( Calendar.YEAR ) + now.get( Calendar.MONTH ), db.getStopDate( "ZP30231" ) );
        assertEquals( "名ZP30231应用退订,仍将保留到月底", ShadowToast.getTextOfLatestToast() );

        MainActivity main = start( new Intent() );
        // Choosing the cancel item with the positive button shows no toast.
        choose( longPress( main, 0, UNSUBSCRIBE ), 2 );
        assertNull( ShadowToast.getTextOfLatestToast() );
        // Pressing the negative button without choosing shows the nothing-selected toast. The
        // state stays 2.
        choose( longPress( main, 0, UNSUBSCRIBE ), -1 );
        assertEquals( "你没有选择任何东西", ShadowToast.getTextOfLatestToast() );
        assertEquals( 2, db.getOtpStateByAppId( "ZP30231" ) );
        assertFalse( MainActivity.progressDialog.isShowing() );
    }

    @Test
    public void codeScreenUnsubscribeButtonOffersTheChoices() throws Exception
    {
        app( db, "ZP30251", 0, 1, "3", "1", 0 );
        // The seed is set so that ChgOtpActivity can open for this app.
        db.setSeed( "ZP30251", "00112233445566778899AABBCCDDEEFF" );
        ActivityController<MainActivity> main = Robolectric.buildActivity( MainActivity.class ).setup();
        Activity chg = Robolectric.buildActivity( ChgOtpActivity.class, tap( main.get(), 0 ) ).setup().get();
        ShadowAlertDialog.reset();
        chg.findViewById( R.id.tiaozhan_td ).performClick();
        // The code screen's button starts an intent that is handed back to the running
        // MainActivity as a new intent. That is what makes it show the unsubscribe choices.
        main.newIntent( shadowOf( chg ).getNextStartedActivity() );
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals( Arrays.toString( UNSUBSCRIBE ), Arrays.toString( shadowOf( dialog ).getItems() ) );
        choose( dialog, 1 );
        assertEquals( 2, db.getOtpStateByAppId( "ZP30251" ) );
    }

    @Test
    public void resumeUnsubscribesAppsPastTheirStopMonth() throws Exception
    {
        for ( int i = 0; i < 2; i++ )
        {
            Object[] pending = row( "ZP3024" + i, 0, 2, i == 0 ? "1" : "3", "1", i );
            // These rows are inserted directly so they keep an earlier stop month in the same
            // year-and-month form, without going through suspendApp.
            pending[15] = "20200";
            db.insertRowWithKey( "T_APP", pending );
        }
        // Going through app() and suspendApp, this pending app is not yet past its stop month and
        // stays in state 2.
        app( db, "ZP30242", 0, 2, "3", "1", 5 );
        MainActivity main = start( new Intent() );
        assertTrue( toastShown( DONE ) );
        // On start, the fee-"1" app past its stop month is unsubscribed by SMS and deleted.
        assertEquals( "10600000001 TDZP30240ZP30240", lastSms() );
        assertFalse( db.existsApp( "ZP30240" ) );
        // The fee-"3" app goes through the server and ends in state 0.
        assertTrue( StartApp.waitUntil( () -> db.getOtpStateByAppId( "ZP30241" ) == 0, 5000 ) );
        assertEquals( 2, db.getOtpStateByAppId( "ZP30242" ) );
        // The grid is left with ZP30242 and the add cell.
        assertTrue( StartApp.waitUntil( () -> grid( main ).getAdapter().getCount() == 2, 3000 ) );
    }
}
