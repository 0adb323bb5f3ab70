/*
 * Robolectric tests of the startup PIN pad: setUp stores PIN 5090 with the password state on,
 * launches a non-first splash and takes the PasswordLoginActivity request it starts for result.
 * The tests tap grid cells, read the four dot images back as a string, and hand the pad's result
 * to the splash with answerSplash, then check whether the splash goes on to the main screen or
 * closes. Grid positions 0 to 8 are digits 1 to 9, 9 clears, 10 is 0 and 11 deletes the last
 * digit.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.stub.StartApp;
import com.talvatro.stub.VendorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith( RobolectricTestRunner.class )
public class StartupPasswordTest
{
    /**
     * The four PIN dots, left to right, in the order dots() prints them.
     */
    static final int[] DOTS = {R.id.pass1, R.id.pass2, R.id.pass3, R.id.pass4};
    SplashActivity splash;
    PasswordLoginActivity pad;
    Intent request;

    @Before
    public void setUp() throws Exception
    {
        VendorServer.start();
        StartApp.host();
        DatabaseHelper db = new DatabaseHelper( RuntimeEnvironment.getApplication() );
        db.setPwdState( 1 );
        db.setPwd( "5090" );
        db.close();
        splash = StartupSplashTest.launch( false );
        request = shadowOf( splash ).getNextStartedActivityForResult().intent;
        // Robolectric records a for-result start in both lists, so the same request must also be
        // the next plain start.
        assertEquals( request, shadowOf( splash ).getNextStartedActivity() );
        assertEquals( PasswordLoginActivity.class.getName(), request.getComponent().getClassName() );
        pad = Robolectric.buildActivity( PasswordLoginActivity.class, request ).setup().get();
    }

    void press( int... keys )
    {
        GridView grid = (GridView) pad.findViewById( R.id.passgrid );
        for ( int k : keys )
        {
            // The cell view from the adapter is passed as the clicked view, so a listener that
            // reads the view sees a real cell.
            grid.performItemClick( grid.getAdapter().getView( k, null, grid ), k, k );
        }
        // Idling runs anything the pad posted to the main looper, such as finishing or the
        // wrong-PIN toast.
        shadowOf( android.os.Looper.getMainLooper() ).idle();
    }

    String dots()
    {
        StringBuilder sb = new StringBuilder();
        for ( int id : DOTS )
        {
            int res = shadowOf( ( (ImageView) pad.findViewById( id ) ).getDrawable() ).getCreatedFromResId();
            // edit2 is a filled dot and edit1 an empty one; '?' marks any other image, so a wrong
            // resource fails the comparison.
            sb.append( res == R.drawable.edit2 ? '*' : res == R.drawable.edit1 ? '_' : '?' );
        }
        return sb.toString();
    }

    void answerSplash()
    {
        // Passes the pad's result code and data back to the splash exactly as the system would on
        // return.
        shadowOf( splash ).receiveResult( request, shadowOf( pad ).getResultCode(), shadowOf( pad ).getResultIntent() );
    }

    @Test
    public void rightPinLetsTheSplashGoOn() throws Exception
    {
        // Collapses the nine digit labels so the assertion checks the order of the three special
        // cells.
        assertEquals( "1-9 清除 0 删除", String.join( " ", StartApp.texts( pad.findViewById( R.id.passgrid ) ) )
                .replace( "1 2 3 4 5 6 7 8 9", "1-9" ) );
        press( 6, 9 );              // 7, clear
        assertEquals( "____", dots() );
        press( 11, 4, 10, 8, 11 );  // delete on empty, 5, 0, 9, delete
        assertEquals( "**__", dots() );
        press( 8, 10 );             // 9, 0 -> 5090
        assertTrue( pad.isFinishing() );
        assertEquals( Activity.RESULT_OK, shadowOf( pad ).getResultCode() );
        answerSplash();
        StartupSplashTest.assertMain( splash, false );
    }

    @Test
    public void wrongPinEmptiesTheDotsAndBackClosesTheSplash() throws Exception
    {
        // The fourth digit triggers the check; a wrong PIN empties all four dots and keeps the pad
        // open for another try.
        press( 4, 10, 8, 8 );       // 5099
        assertEquals( "密码输入错误，请重新输入！", ShadowToast.getTextOfLatestToast() );
        assertEquals( "____", dots() );
        assertFalse( pad.isFinishing() );
        press( 4, 10, 8 );
        assertEquals( "***_", dots() );

        // Back finishes the pad without RESULT_OK, so the splash, on getting that result, closes
        // without opening main.
        pad.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
        assertTrue( pad.isFinishing() );
        answerSplash();
        StartupSplashTest.assertClosed( splash );
    }
}
