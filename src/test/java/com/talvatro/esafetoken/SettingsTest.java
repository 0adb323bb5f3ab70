/*
 * Robolectric tests for SettingActivity's list: one checks that the first row's password label
 * follows the stored password state and that each row opens its page, and two check the
 * version-check row. The version tests go through the shared VendorServer, which every test starts
 * and one stops and restarts. checkVersion waits for a newer dialog than the one seen before the
 * tap, because ShadowAlertDialog keeps returning the last dialog shown. The version tests may
 * leave the server publishing 2.0.2 or stopped, so each such change is undone in a finally block.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.stub.StartApp;
import com.talvatro.stub.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith( RobolectricTestRunner.class )
public class SettingsTest
{
    /**
     * Clicks the list row at this position, passing the position as both index and id, and pops
     * the next activity the settings screen started. The result is null when the row starts
     * nothing.
     */
    private static Intent click( SettingActivity a, int position )
    {
        ( (ListView) a.findViewById( R.id.mylistview_1 ) ).performItemClick( null, position, position );
        return shadowOf( a ).getNextStartedActivity();
    }

    @Test
    public void listShowsPasswordStateAndOpensItsPages()
    {
        ActivityController<SettingActivity> c = Robolectric.buildActivity( SettingActivity.class ).setup();
        SettingActivity a = c.get();
        assertTrue( StartApp.texts( a.getWindow().getDecorView() ).contains( "未设置" ) );
        // The screen only re-reads the password state on resume, so the pause/resume cycle is
        // needed before the label changes from 未设置 to 已设置.
        new DatabaseHelper( a ).setPwdState( 1 );
        c.pause().resume();
        assertTrue( StartApp.texts( a.getWindow().getDecorView() ).contains( "已设置" ) );

        // Rows are fixed by position: 0 the password page, 1 the web page, 2 help, 3 the version
        // check (tested separately) and 4 about.
        assertEquals( TokenPassword.class.getName(), click( a, 0 ).getComponent().getClassName() );
        assertEquals( WebActivity.class.getName(), click( a, 1 ).getComponent().getClassName() );
        // The help screen is built from the intent that row 2 started, so it sees the same extras
        // the real launch would carry.
        FristSplashActivity help = Robolectric.buildActivity( FristSplashActivity.class, click( a, 2 ) ).setup().get();
        help.findViewById( R.id.startBtn ).performClick();
        assertTrue( help.isFinishing() );
        // From settings, the help page's start button only closes it and opens no further screen.
        assertNull( shadowOf( help ).getNextStartedActivity() );
        TextActivity about = Robolectric.buildActivity( TextActivity.class, click( a, 4 ) ).setup().get();
        assertEquals( a.getString( R.string.about ), ( (TextView) about.findViewById( R.id.text_tx1 ) ).getText().toString() );
    }

    /** Taps 检查新版; returns the dialog's message and taps its first button. */
    private static String checkVersion( SettingActivity a ) throws Exception
    {
        // Remembering the current dialog lets the wait below tell a fresh dialog from one left
        // over by an earlier call.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click( a, 3 );
        StartApp.waitUntil( () -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000 );
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf( d ).getMessage().toString();
        // The positive button is tapped whatever the outcome, so on the new-version dialog this
        // also accepts the update.
        d.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        StartApp.waitUntil( () -> !d.isShowing(), 1000 );
        return message;
    }

    @Test
    public void checkForUpdateAsksTheServer() throws Exception
    {
        VendorServer.start();
        SettingActivity a = Robolectric.buildActivity( SettingActivity.class ).setup().get();
        assertEquals( "当前版本:2.0.1,\n已是最新版,无需更新!", checkVersion( a ) );
        // With the installed 2.0.1 already the latest, accepting the dialog must start no service.
        assertNull( shadowOf( a ).getNextStartedService() );
        VendorServer.publishVersion( "passpod", "2.0.2" );
        try
        {
            assertEquals( "发现新版本:2.0.2是否更新?", checkVersion( a ) );
            Intent service = shadowOf( a ).getNextStartedService();
            assertEquals( UpdateService.class.getName(), service.getComponent().getClassName() );
            assertEquals( "2.0.2", service.getStringExtra( "newvername" ) );
        }
        finally
        {
            // Putting 2.0.1 back keeps the published version from leaking into the next check and
            // into other tests.
            VendorServer.publishVersion( "passpod", "2.0.1" );
        }
        // With the server stopped, the check fails and shows the network error message instead.
        VendorServer.stop();
        try
        {
            assertEquals( "获取不到版本号，请检查您的网络设置", checkVersion( a ) );
        }
        finally
        {
            // Restarting leaves the server running for whatever runs after this test.
            VendorServer.start();
        }
    }

    @Test
    public void checkForUpdateDoesNotHoldTheUiThread() throws Exception
    {
        VendorServer.start();
        SettingActivity a = Robolectric.buildActivity( SettingActivity.class ).setup().get();
        click( a, 3 );
        // the tap returns at once: the answer comes later, through the main looper
        assertNull( ShadowAlertDialog.getLatestAlertDialog() );
        assertTrue( StartApp.waitUntil( () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000 ) );
        assertEquals( "当前版本:2.0.1,\n已是最新版,无需更新!", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString() );
    }
}
