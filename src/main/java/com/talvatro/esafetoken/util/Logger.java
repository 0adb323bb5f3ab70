/*
 * Writes text to the Android log at info level under the given tag.
 */
package com.talvatro.esafetoken.util;

import android.util.Log;

public final class Logger
{
    public static void log( String tag, String text )
    {
        Log.i( tag, text );
    }
}
