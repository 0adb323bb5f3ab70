/*
 * Robolectric tests for the page-walk screen in its two modes. On a first launch the start button
 * opens SplashActivity with isFrist set, and any later launch finishes at once and forwards to
 * SplashActivity. Opened from settings item 2, the same screen labels the button as a back button,
 * closes without starting anything, and leaves the first-run state untouched. In both modes the
 * dot row has one dot per page, and the current page's dot is the disabled one.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class FristSplashActivityTest
{
    @Test
    public void firstLaunchShowsPagesAndStartButton()
    {
        FristSplashActivity activity = Robolectric.buildActivity( FristSplashActivity.class ).setup().get();
        Button start = (Button) activity.findViewById( R.id.startBtn );
        assertTrue( start.isShown() );
        LinearLayout dots = (LinearLayout) activity.findViewById( R.id.llayout );
        // One dot is built per child of splashLayout, so the two counts must match.
        assertEquals( activity.splashLayout.getChildCount(), dots.getChildCount() );
        assertFalse( dots.getChildAt( 0 ).isEnabled() );
        // Calls the page-change callback directly: passing 1 re-enables dot 0 and disables dot 1.
        activity.onResult( 1 );
        assertTrue( dots.getChildAt( 0 ).isEnabled() );
        assertFalse( dots.getChildAt( 1 ).isEnabled() );

        start.performClick();
        Intent next = shadowOf( activity ).getNextStartedActivity();
        assertEquals( SplashActivity.class.getName(), next.getComponent().getClassName() );
        // The first-run launch passes isFrist = true; the default false makes a missing extra fail
        // the assertion.
        assertTrue( next.getBooleanExtra( "isFrist", false ) );

        // Application state lives for the whole test, so the first run recorded by the click above
        // makes this second launch finish and forward straight away.
        FristSplashActivity again = Robolectric.buildActivity( FristSplashActivity.class ).setup().get();
        assertTrue( again.isFinishing() );
        assertEquals( SplashActivity.class.getName(),
                shadowOf( again ).getNextStartedActivity().getComponent().getClassName() );
    }

    @Test
    public void settingsHelpShowsPagesWithBackThatJustCloses()
    {
        SettingActivity settings = Robolectric.buildActivity( SettingActivity.class ).setup().get();
        ListView list = (ListView) settings.findViewById( R.id.mylistview_1 );
        assertEquals( "使用帮助", list.getAdapter().getItem( 2 ).toString() );
        // Position 2 with id 2 is the help row checked above; the row view is built so the click
        // has a real view.
        list.performItemClick( list.getAdapter().getView( 2, null, list ), 2, 2 );
        Intent help = shadowOf( settings ).getNextStartedActivity();
        // The activity is started from the exact intent the settings screen fired, so it sees the
        // help-mode extras.
        FristSplashActivity activity = Robolectric.buildActivity( FristSplashActivity.class, help ).setup().get();
        Button back = (Button) activity.findViewById( R.id.startBtn );
        assertEquals( "返  回", back.getText().toString() );
        LinearLayout dots = (LinearLayout) activity.findViewById( R.id.llayout );
        assertEquals( activity.splashLayout.getChildCount(), dots.getChildCount() );
        assertFalse( dots.getChildAt( 0 ).isEnabled() );
        // a drag to the left through the page layout moves the disabled dot to page 2
        float w = activity.splashLayout.getWidth();
        long t = SystemClock.uptimeMillis();
        // The finger starts at 90% of the width and ends at 30%, a leftward drag of 60% over 600
        // ms; at a width of 480 that is 432 to 144 px.
        activity.splashLayout.dispatchTouchEvent( MotionEvent.obtain( t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 50, 0 ) );
        activity.splashLayout.dispatchTouchEvent( MotionEvent.obtain( t, t + 300, MotionEvent.ACTION_MOVE, w * 0.3f, 50, 0 ) );
        activity.splashLayout.dispatchTouchEvent( MotionEvent.obtain( t, t + 600, MotionEvent.ACTION_UP, w * 0.3f, 50, 0 ) );
        // w > 0 proves the layout was measured; at width 0 the drag would have no length and could
        // not turn the page.
        assertTrue( w > 0 && dots.getChildAt( 0 ).isEnabled() );
        assertFalse( dots.getChildAt( 1 ).isEnabled() );
        back.performClick();
        assertTrue( activity.isFinishing() );
        // Nothing is started, so in help mode the back button only closes.
        assertNull( shadowOf( activity ).getNextStartedActivity() );
        // help mode leaves the first-run flag alone: the first real launch still shows the pages
        assertFalse( Robolectric.buildActivity( FristSplashActivity.class ).setup().get().isFinishing() );
    }
}
