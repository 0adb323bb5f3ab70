/*
 * Loops over the active app ids, fetches and stores each app's messages, then notifies
 * MainActivity's static mainHandler with message 0 once every app has been tried. One
 * DatabaseHelper serves the whole run and is closed before the notice goes out.
 */
package com.talvatro.esafetoken.util;

import com.talvatro.esafetoken.MainActivity;
import com.talvatro.esafetoken.database.DatabaseHelper;

import java.io.InputStream;

/**
 * Fetches each active app's messages into T_MSG, then has MainActivity redraw its unread count.
 * Request: GET {SERV_URL}/sotpcms/GetMessage?appid=APP_ID
 * Reply (flat, read with ResponseParser): title and text alternate, one pair a message:
 * <response><title>T1</title><text>X1</text><title>T2</title><text>X2</text></response>
 */
public final class MessageLoader implements Runnable
{
    private final MainActivity activity;

    public MessageLoader( MainActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        DatabaseHelper database = new DatabaseHelper( activity );
        String[] appIds = database.getActiveAppIds();
        String servUrl = database.getServUrl();
        for ( String appId : appIds )
        {
            // A failure for one app, in the request, the parse or the database, is caught so the
            // other apps still load; a non-200 reply gives a null stream, which then fails in
            // parsing.
            try
            {
                InputStream in = FileDownloader.download( servUrl + "/sotpcms/GetMessage?appid=" + appId );
                String[] texts = ResponseParser.parse( in );
                in.close();
                // Stepping by two and testing i + 1 drops an unpaired last text, e.g. five texts
                // store two messages.
                for ( int i = 0; i + 1 < texts.length; i += 2 )
                {
                    database.insertMessageIfAbsent( appId, texts[i], texts[i + 1] );
                }
                // Reached only when the fetch and every insert succeed.
                database.incrementMsgTimes( appId );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        database.close();
        // Sent even when every app failed, so the unread count is redrawn after each run.
        MainActivity.mainHandler.sendEmptyMessage( 0 );
    }
}
