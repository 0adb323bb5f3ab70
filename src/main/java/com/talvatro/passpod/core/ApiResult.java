/*
 * Immutable pair of two values; toString prints them as (ret, value), e.g. (0, ok).
 */
package com.talvatro.passpod.core;

public class ApiResult
{
  public final Object ret;
  public final Object value;

  public ApiResult(Object ret, Object value)
  {
    this.ret = ret;
    this.value = value;
  }

  public String toString()
  {
    return "(" + ret + ", " + value + ")";
  }
}
