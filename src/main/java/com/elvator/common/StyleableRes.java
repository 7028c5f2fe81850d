/*
 * The two index constants point into the CommonListView array: 0 selects its first value and 1 its
 * second.
 */
package com.elvator.common;

public final class StyleableRes {
  public static final int CommonListView_pressed_item_bg = 0;
  public static final int CommonListView_selected_item_bg = 1;
  public static final int[] CommonListView = new int[]{2130903247,
      2130903262};
}
