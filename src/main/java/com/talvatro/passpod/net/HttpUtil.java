/*
 * Reads a URL's whole body through HttpURLConnection in 1 KB chunks. Any IOException, which
 * getInputStream also throws for error statuses, gives an empty array, so a failure looks like an
 * empty body.
 */
package com.talvatro.passpod.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil
{
  // The body of a GET on url; no bytes when it cannot be read.
  public static byte[] getBytes(String url)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      InputStream in = conn.getInputStream();
      byte[] buffer = new byte[1024];
      int read;
      while ((read = in.read(buffer)) != -1)
        out.write(buffer, 0, read);
      in.close();
      conn.disconnect();
      return out.toByteArray();
    }
    catch (IOException e)
    {
      return new byte[0];
    }
  }
}
