package com.talvatro.esafetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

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
        assertEquals( activity.splashLayout.getChildCount(), dots.getChildCount() );
        assertFalse( dots.getChildAt( 0 ).isEnabled() );
        activity.onResult( 1 );
        assertTrue( dots.getChildAt( 0 ).isEnabled() );
        assertFalse( dots.getChildAt( 1 ).isEnabled() );

        start.performClick();
        Intent next = shadowOf( activity ).getNextStartedActivity();
        assertEquals( SplashActivity.class.getName(), next.getComponent().getClassName() );
        assertTrue( next.getBooleanExtra( "isFrist", false ) );

        FristSplashActivity again = Robolectric.buildActivity( FristSplashActivity.class ).setup().get();
        assertTrue( again.isFinishing() );
        assertEquals( SplashActivity.class.getName(),
                shadowOf( again ).getNextStartedActivity().getComponent().getClassName() );
    }
}
