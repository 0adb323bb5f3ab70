/*
 * Fetches a URL with a new DefaultHttpClient each call and returns the body decoded as UTF-8,
 * whatever the HTTP status.
 */
package com.talvatro.esafetoken.util;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class HttpClientUtil
{
    public static String fetch( String url ) throws IOException
    {
        return EntityUtils.toString( new DefaultHttpClient().execute( new HttpGet( url ) ).getEntity(), "UTF-8" );
    }
}
