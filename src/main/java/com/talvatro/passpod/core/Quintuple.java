/*
 * Adds a fifth field, serverTime, on top of Quadruple's four, and toString prints all five in
 * constructor order.
 */
package com.talvatro.passpod.core;

public class Quintuple extends Quadruple
{
  public final Object serverTime;

  public Quintuple(Object ret, Object value, Object third, Object accessKey, Object serverTime)
  {
    super(ret, value, third, accessKey);
    this.serverTime = serverTime;
  }

  public String toString()
  {
    return "(" + ret + ", " + value + ", " + third + ", " + accessKey + ", " + serverTime + ")";
  }
}
