package com.talvatro.passpod.core;

public class Triple extends ApiResult
{
  public final Object transactionDate;

  public Triple(Object ret, Object value, Object transactionDate)
  {
    super(ret, value);
    this.transactionDate = transactionDate;
  }

  public String toString()
  {
    return "(" + ret + ", " + value + ", " + transactionDate + ")";
  }
}
