/*
 * Checked exception thrown by HttpApi.postJson, carrying the HTTP status as its message, e.g.
 * "404".
 */
package com.talvatro.passpod.error;

public final class HttpStatusException
  extends Exception
{
  public HttpStatusException(String message)
  {
    super(message);
  }
}
