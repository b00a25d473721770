/*
 * Declares the single binding-variable id _all, numbered zero.
 */
package com.veltania.connect3;

public class BR {
  public static final int _all = 0;
}
