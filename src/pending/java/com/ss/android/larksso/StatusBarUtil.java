/*
 * Sets an activity's status bar colour, first darkening the RGB value by a ratio derived from
 * alpha.
 */
package com.ss.android.larksso;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import res.StatusIds;

public class StatusBarUtil {
  /**
   * Scales each channel by 1−alpha/255, rounds it and forces full opacity. For example, channel
   * 128 with alpha 51 gives 128×0.8+0.5=102.9, which truncates to 102. Alpha 0 returns the colour
   * untouched, including its own alpha byte.
   */
  public static int applyAlpha(@ColorInt int color, int alpha) {
    if (alpha == 0) {
      return color;
    }

    float ratio = 1f - (float) alpha / 0xFF;
    return 0xFF000000
        | (((int) (((color >> 16) & 0xFF) * ratio + 0.5)) << 16)
        | (((int) (((color >> 8) & 0xFF) * ratio + 0.5)) << 8)
        | ((int) ((color & 0xFF) * ratio + 0.5));
  }

  public static final int fakeStatusBarViewId = StatusIds.ViewIds.statusbarutil_fake_status_bar_view;

  public static void setStatusBarColor2(Activity activity, @ColorInt int statusColor) {
    Window window = activity.getWindow();
    // The window must draw system bar backgrounds, and translucent status must be off, for
    // setStatusBarColor to apply.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.setStatusBarColor(applyAlpha(statusColor, 0));
  }
}
