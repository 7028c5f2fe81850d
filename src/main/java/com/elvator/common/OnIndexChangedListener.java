/*
 * Single-method callback that receives one int index.
 */
package com.elvator.common;

public abstract interface OnIndexChangedListener
{
  public abstract void onIndexChanged(int index);
}
