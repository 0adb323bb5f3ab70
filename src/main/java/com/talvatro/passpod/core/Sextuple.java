/*
 * Adds a sixth field, authUrl. HttpApi.applyDevice fills it in order, so tsn lands in value, tdt
 * in third, key in accessKey, stm in serverTime and aul in authUrl.
 */
package com.talvatro.passpod.core;

public final class Sextuple extends Quintuple
{
  public final Object authUrl;

  public Sextuple(Object ret, Object value, Object third, Object accessKey, Object serverTime, Object authUrl)
  {
    super(ret, value, third, accessKey, serverTime);
    this.authUrl = authUrl;
  }

  public final String toString()
  {
    return "(" + ret + ", " + value + ", " + third + ", " + accessKey + ", " + serverTime + ", " + authUrl + ")";
  }
}
