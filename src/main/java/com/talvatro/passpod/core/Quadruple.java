/*
 * Extends Triple with a fourth public field, accessKey, kept beside ret, value and third; toString
 * prints all four in parentheses.
 */
package com.talvatro.passpod.core;

public class Quadruple extends Triple
{
  public final Object accessKey;

  public Quadruple(Object ret, Object value, Object third, Object accessKey)
  {
    super(ret, value, third);
    this.accessKey = accessKey;
  }

  public String toString()
  {
    return "(" + ret + ", " + value + ", " + third + ", " + accessKey + ")";
  }
}
