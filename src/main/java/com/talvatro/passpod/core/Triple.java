/*
 * Adds a third field to ApiResult's ret and value; applyActivation and syncDevice build it through
 * Triples.of.
 */
package com.talvatro.passpod.core;

public class Triple extends ApiResult
{
  public final Object third;

  public Triple(Object ret, Object value, Object third)
  {
    super(ret, value);
    this.third = third;
  }

  public String toString()
  {
    return "(" + ret + ", " + value + ", " + third + ")";
  }
}
