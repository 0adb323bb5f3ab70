package com.talvatro.passpod.core;

public class Quadruple extends Triple
{
  public final Object accessKey;

  public Quadruple(Object ret, Object value, Object transactionDate, Object accessKey)
  {
    super(ret, value, transactionDate);
    this.accessKey = accessKey;
  }

  public String toString()
  {
    return "(" + ret + ", " + value + ", " + transactionDate + ", " + accessKey + ")";
  }
}
