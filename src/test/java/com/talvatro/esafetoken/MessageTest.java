/*
 * Drives the message list screen under Robolectric, using messages written straight through
 * DatabaseHelper, and checks how rows show unread state and that a tap opens a message and marks
 * it read. The rows helper builds each row view from the list adapter and flattens its title, mark
 * text and bold flag into one string, so a whole list compares in one assert. The first test sees
 * the read flag only after the original screen is paused and resumed. The second test checks that
 * 101 messages are not capped, either in the list or in two DatabaseHelper queries.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatro.esafetoken.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith( RobolectricTestRunner.class )
public class MessageTest
{
    /** Each row as "title|mark|bold;". */
    private static String rows( MessageActivity a )
    {
        ListView list = (ListView) a.findViewById( R.id.message_listview );
        StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < list.getAdapter().getCount(); i++ )
        {
            // Passing a null convertView makes the adapter build a fresh row each time, so no
            // recycled view carries text or typeface from an earlier row.
            View row = list.getAdapter().getView( i, null, list );
            TextView name = (TextView) row.findViewById( R.id.tv_list_name );
            // Bold is tested by identity against Typeface.DEFAULT_BOLD, so any other bold typeface
            // object reads as false; an unread row comes out as "开通成功|未读|true;".
            sb.append( name.getText() ).append( '|' ).append( ( (TextView) row.findViewById( R.id.tv_list_pw ) ).getText() )
                    .append( '|' ).append( name.getTypeface() == Typeface.DEFAULT_BOLD ).append( ';' );
        }
        return sb.toString();
    }

    @Test
    public void listSetsUnreadApartAndATapOpensTheTextAndMarksItRead()
    {
        // With no messages the empty-state view is shown and rows returns an empty string.
        MessageActivity empty = Robolectric.buildActivity( MessageActivity.class ).setup().get();
        assertTrue( empty.findViewById( R.id.message_none ).isShown() );
        assertEquals( "", rows( empty ) );

        DatabaseHelper db = new DatabaseHelper( RuntimeEnvironment.getApplication() );
        db.insertMessageIfAbsent( "ZP10021", "开通成功", "令牌已开通。" );
        db.insertMessageIfAbsent( "ZP10022", "计费成功", "服务已计费。" );
        // Marking the second message read by its title before the screen is built gives one unread
        // row and one read row, in insertion order.
        db.setMessageRead( "计费成功" );
        ActivityController<MessageActivity> c = Robolectric.buildActivity( MessageActivity.class ).setup();
        MessageActivity a = c.get();
        assertFalse( a.findViewById( R.id.message_none ).isShown() );
        assertEquals( "开通成功|未读|true;计费成功||false;", rows( a ) );

        ( (ListView) a.findViewById( R.id.message_listview ) ).performItemClick( null, 0, 0 );
        Intent next = shadowOf( a ).getNextStartedActivity();
        MessageInfoActivity info = Robolectric.buildActivity( MessageInfoActivity.class, next ).setup().get();
        assertEquals( "令牌已开通。", ( (TextView) info.findViewById( R.id.msg_text ) ).getText().toString() );
        info.findViewById( R.id.msg_button_back ).performClick();
        assertTrue( info.isFinishing() );
        // Pausing and resuming the first screen refreshes its list; both rows now read "||false",
        // which shows the tap marked the first message read.
        c.pause().resume();
        assertEquals( "开通成功||false;计费成功||false;", rows( a ) );
    }

    @Test
    public void moreThanAHundredMessagesAreAllListed()
    {
        DatabaseHelper db = new DatabaseHelper( RuntimeEnvironment.getApplication() );
        // i runs from 0 to 100 inclusive, giving 101 distinct titles; a limit of 100 anywhere
        // would fail the counts below.
        for ( int i = 0; i <= 100; i++ )
        {
            db.insertMessageIfAbsent( "ZP10021", "消息" + i, "正文" );
        }
        MessageActivity a = Robolectric.buildActivity( MessageActivity.class ).setup().get();
        assertEquals( 101, ( (ListView) a.findViewById( R.id.message_listview ) ).getAdapter().getCount() );
        // All 101 rows share one app id, yet the array has 101 entries, one per unread message
        // rather than one per app.
        assertEquals( 101, db.getUnreadMsgAppIds().length );
        assertEquals( 101, db.getMsgTitlesByAppId( "ZP10021" ).length );
    }
}
