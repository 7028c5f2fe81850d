/*
 * Converts pixels to density-independent units using the display's density factor.
 */
package com.elvator.common;

import android.content.Context;

public class DensityUtil {
  public static int pxToDp(Context context, int px) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the cast rounds to nearest: 46 px at density 1.5 gives 31.
    return (int) (px / scale + 0.5f);
  }
}
