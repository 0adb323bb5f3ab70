/*
 * Static helpers with no state: fetching a URL body and copying it to disk, turning counters,
 * times and challenges into 8-byte values for OTP input, and finding a preset app's position.
 */
package com.talvatro.esafetoken.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public final class FileDownloader
{
    // the body of a GET, or null when the reply is not 200
    public static InputStream download( String url ) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL( url ).openConnection();
        // Any status other than 200 returns null instead of a stream, so callers must check for
        // null.
        if ( conn.getResponseCode() != HttpURLConnection.HTTP_OK )
        {
            return null;
        }
        return conn.getInputStream();
    }

    public static boolean saveFile( String url, String path, String dir )
    {
        try
        {
            InputStream in = download( url );
            if ( in == null )
            {
                return false;
            }
            // The directory is created first so that opening path does not fail when it is
            // missing; path is expected to lie inside dir.
            new File( dir ).mkdirs();
            OutputStream out = new FileOutputStream( path );
            byte[] buf = new byte[4096];
            int n;
            while ( ( n = in.read( buf ) ) != -1 )
            {
                out.write( buf, 0, n );
            }
            out.close();
            in.close();
            return true;
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            return false;
        }
    }

    // 8-byte big-endian counter
    public static byte[] prepare( long counter )
    {
        byte[] result = new byte[8];
        for ( int i = 7; i >= 0; i-- )
        {
            // The cast keeps the low byte and the unsigned shift brings the next one down, filling
            // from the last index; e.g. 258 gives 00 00 00 00 00 00 01 02.
            result[i] = (byte) counter;
            counter >>>= 8;
        }
        return result;
    }

    // the challenge padded with zeros or cut to 8 bytes
    public static byte[] prepare( byte[] challenge )
    {
        // e.g. a 10-byte challenge keeps only its first 8 bytes, and a 3-byte one gains 5 zeros.
        return Arrays.copyOf( challenge, 8 );
    }

    public static byte[] encodeTime( long seconds )
    {
        // Thirty-second steps: e.g. 95 seconds gives step 3, then encoded by prepare.
        return prepare( seconds / 30 );
    }

    public static int findKeyIndex( String appId )
    {
        // The position in presetIds, or -1 when appId is not one of them.
        return Arrays.asList( AppConstants.presetIds ).indexOf( appId );
    }

    public static String formatOrderData( String hex )
    {
        return hex.toUpperCase();
    }
}
