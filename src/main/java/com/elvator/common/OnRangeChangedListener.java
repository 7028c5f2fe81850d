/*
 * Single-method callback that receives a from and a to int.
 */
package com.elvator.common;

public abstract interface OnRangeChangedListener
{
  public abstract void onRangeChanged(int from, int to);
}
