/*
 * Builds a Triple from three arguments; the type parameters only constrain callers, and the fields
 * stay Object.
 */
package com.talvatro.passpod.core;

public final class Triples
{
  public static <X, Y, Z> Triple of(X first, Y second, Z third)
  {
    return new Triple(first, second, third);
  }
}
