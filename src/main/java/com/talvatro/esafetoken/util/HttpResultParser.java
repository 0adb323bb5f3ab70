/*
 * Runs ResponseParser over a string by re-encoding it as UTF-8; the result is a fixed-size list
 * backed by the parsed array.
 */
package com.talvatro.esafetoken.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class HttpResultParser
{
    public static List<String> parse( String text ) throws IOException
    {
        return Arrays.asList( ResponseParser.parse( new ByteArrayInputStream( text.getBytes( "UTF-8" ) ) ) );
    }
}
