package com.elvator.common;

import android.content.Context;

public class DensityUtil {
  /**
   * Uses the display density from the context's resources.
   */
  public static int dpToPx(Context context, int dip) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dip / scale + 0.5f);
  }
}
