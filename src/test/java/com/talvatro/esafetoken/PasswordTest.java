/*
 * Covers the startup PIN screens: setting, cancelling and changing a four-digit PIN, the list
 * TokenPassword shows for each PIN state, the splash screen's redirect once a PIN is set, and a
 * schema upgrade. Tests set and read PIN state through the db field, while submit types into a
 * screen's fields and returns either the toast or the text of the alert dialog. open reports which
 * screen a tapped list row starts. The asserts show state 0 as no PIN and 1 as a PIN set.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.stub.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class PasswordTest
{
    private final DatabaseHelper db = new DatabaseHelper( RuntimeEnvironment.getApplication() );

    /** Types texts into the fields, clicks the button; returns the toast, else the dialog's message (and taps its button). */
    private static String submit( Activity a, int button, int[] fields, String... texts ) throws Exception
    {
        // Clearing toasts first keeps a toast from an earlier submit from being taken for this
        // one.
        ShadowToast.reset();
        for ( int i = 0; i < fields.length; i++ )
        {
            ( (EditText) a.findViewById( fields[i] ) ).setText( texts[i] );
        }
        a.findViewById( button ).performClick();
        // Validation errors come back as toasts; success comes as an alert whose positive button
        // is tapped, with up to one second allowed for it to close.
        if ( ShadowToast.getTextOfLatestToast() != null )
        {
            return ShadowToast.getTextOfLatestToast();
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        StartApp.waitUntil( () -> !d.isShowing(), 1000 );
        return shadowOf( d ).getMessage().toString();
    }

    /** Opens TokenPassword and taps a row of the list it shows for the current state. */
    private static String open( int list, int position )
    {
        TokenPassword t = Robolectric.buildActivity( TokenPassword.class ).setup().get();
        ListView l = (ListView) t.findViewById( list );
        // The list for the current state must be the visible one: mylistview_1 when there is no
        // PIN, mylistview_2 when there is one.
        assertTrue( l.isShown() );
        l.performItemClick( null, position, position );
        return shadowOf( t ).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void setPinNeedsFourMatchingDigitsAndStartAsksForIt() throws Exception
    {
        assertEquals( SetPasswordActivity.class.getName(), open( R.id.mylistview_1, 0 ) );
        SetPasswordActivity a = Robolectric.buildActivity( SetPasswordActivity.class ).setup().get();
        int[] f = {R.id.tokenpassword_p0, R.id.tokenpassword_p1};
        int ok = R.id.tokenpassword_qd;
        // The checks run in this order: an empty field, then a length other than four, then a
        // mismatch.
        assertEquals( "请完成输入！", submit( a, ok, f, "2468", "" ) );
        assertEquals( "请输入四位密码！", submit( a, ok, f, "246", "2468" ) );
        assertEquals( "两次输入密码不同，请重新输入！", submit( a, ok, f, "2468", "2469" ) );
        // After a mismatch the first field is cleared and the state stays 0.
        assertEquals( "", a.firstPassword.getText().toString() );
        assertEquals( 0, db.getPwdState() );
        assertEquals( "您的启动密码已设置成功！", submit( a, ok, f, "2468", "2468" ) );
        assertTrue( a.isFinishing() );
        assertEquals( 1, db.getPwdState() );
        assertEquals( "2468", db.getPwd() );

        // The host must be running before the splash screen is built; with a PIN set, splash goes
        // to PasswordLoginActivity.
        StartApp.host();
        Activity splash = Robolectric.buildActivity( SplashActivity.class ).setup().get();
        assertEquals( PasswordLoginActivity.class.getName(),
                shadowOf( splash ).getNextStartedActivity().getComponent().getClassName() );
    }

    @Test
    public void listFollowsAPinSetWhileTheScreenWaited()
    {
        ActivityController<TokenPassword> c = Robolectric.buildActivity( TokenPassword.class ).setup();
        db.setPwd( "2468" );
        db.setPwdState( 1 );
        // A full cycle from pause back to resume after the PIN is set behind the screen switches
        // it to mylistview_2.
        c.pause().stop().restart().start().resume();
        ListView l = (ListView) c.get().findViewById( R.id.mylistview_2 );
        assertTrue( l.isShown() );
        l.performItemClick( null, 0, 0 );
        assertEquals( DelPassWordActivity.class.getName(), shadowOf( c.get() ).getNextStartedActivity().getComponent().getClassName() );
    }

    @Test
    public void upgradeKeepsTheSettingsRowAndTheTokenRows()
    {
        db.setPwd( "2468" );
        SQLiteDatabase w = db.getWritableDatabase();
        // Calling onUpgrade from 1 to 2 on the live database keeps the PIN, the single T_INFO row
        // and all 20 T_SP rows.
        db.onUpgrade( w, 1, 2 ); // what a raised schema version runs on an existing file
        assertEquals( "2468", db.getPwd() );
        assertEquals( 1, DatabaseUtils.queryNumEntries( w, "T_INFO" ) );
        assertEquals( 20, DatabaseUtils.queryNumEntries( w, "T_SP" ) );
    }

    @Test
    public void cancelAndChangeNeedTheRightPin() throws Exception
    {
        db.setPwd( "2468" );
        db.setPwdState( 1 );
        assertEquals( DelPassWordActivity.class.getName(), open( R.id.mylistview_2, 0 ) );
        assertEquals( ChangePasswordActivity.class.getName(), open( R.id.mylistview_2, 1 ) );
        DelPassWordActivity d = Robolectric.buildActivity( DelPassWordActivity.class ).setup().get();
        assertEquals( "输入密码错误，请重新输入！", submit( d, R.id.deletepw_qd, new int[]{R.id.deletepw_p0}, "1357" ) );
        // A wrong PIN clears the input and leaves the state at 1.
        assertEquals( "", d.passwordInput.getText().toString() );
        assertEquals( 1, db.getPwdState() );
        assertEquals( "您的启动密码已成功取消！", submit( d, R.id.deletepw_qd, new int[]{R.id.deletepw_p0}, "2468" ) );
        assertEquals( 0, db.getPwdState() );
        assertTrue( d.isFinishing() );

        db.setPwdState( 1 );
        ChangePasswordActivity a = Robolectric.buildActivity( ChangePasswordActivity.class ).setup().get();
        int[] f = {R.id.changepw_p0, R.id.changepw_p1, R.id.changepw_p2};
        int ok = R.id.changepw_qd;
        // The old PIN is checked before the new ones, so a wrong old PIN gives the wrong-PIN
        // message.
        assertEquals( "输入密码错误，请重新输入！", submit( a, ok, f, "1357", "1357", "1357" ) );
        assertEquals( "请完成输入！", submit( a, ok, f, "2468", "1357", "" ) );
        assertEquals( "两次输入密码不同，请重新输入！", submit( a, ok, f, "2468", "1357", "1358" ) );
        assertEquals( "2468", db.getPwd() );
        assertEquals( "您的启动密码已修改成功！", submit( a, ok, f, "2468", "1357", "1357" ) );
        assertEquals( "1357", db.getPwd() );
        assertEquals( 1, db.getPwdState() );

        ChangePasswordActivity b = Robolectric.buildActivity( ChangePasswordActivity.class ).setup().get();
        // A correct old PIN with both new fields empty cancels the PIN rather than asking for
        // input.
        assertEquals( "您的启动密码已成功取消！", submit( b, ok, f, "1357", "", "" ) );
        assertEquals( 0, db.getPwdState() );
        assertTrue( b.isFinishing() );
    }
}
