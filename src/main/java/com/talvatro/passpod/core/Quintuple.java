package com.talvatro.passpod.core;

public class Quintuple extends Quadruple
{
  public final Object serverTime;

  public Quintuple(Object ret, Object value, Object transactionDate, Object accessKey, Object serverTime)
  {
    super(ret, value, transactionDate, accessKey);
    this.serverTime = serverTime;
  }

  public String toString()
  {
    return "(" + ret + ", " + value + ", " + transactionDate + ", " + accessKey + ", " + serverTime + ")";
  }
}
