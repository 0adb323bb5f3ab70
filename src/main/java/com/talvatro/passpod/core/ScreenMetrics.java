/*
 * Computes layout sizes from the display and caches them in static fields, so the first Activity
 * asked fixes the values for the rest of the process. The long and short sides are the larger and
 * smaller of display width and height, so the results do not change with orientation. The status
 * bar height comes from the top of the window's visible frame. getDigitColumnWidth also writes
 * DigitRenderer.cellSize every time it runs.
 */
package com.talvatro.passpod.core;

import android.app.Activity;
import android.graphics.Rect;

import com.talvatro.passpod.psw.DigitRenderer;
import com.talvatro.passpod.psw.RowLayout;

public final class ScreenMetrics
{
  /**
   * Zero means "not yet computed" for these caches, so a value that really is zero is computed
   * again on every call.
   */
  private static int longSide = 0;
  private static int shortSide = 0;
  private static int statusBarHeight = 0;
  private static int topMargin = 0;
  private static int bottomMargin = 0;

  public static int getBottomOffset(Activity activity)
  {
    // Example with long side 1280, short side 720 and status bar 50: the column is (670/70)*11 =
    // 99 and bottomMargin is (int)(0.0625*720) = 45, so the result is 1280-99-45-3 = 1133.
    int i = getLongSide(activity) - getDigitColumnWidth(activity);
    if (bottomMargin == 0)
      bottomMargin = (int)(0.0625F * getShortSide(activity));
    return i - bottomMargin - 3;
  }

  public static int getContentHeight(Activity activity)
  {
    return getShortSide(activity) - getStatusBarHeight(activity);
  }

  public static int getItemWidth(Activity activity)
  {
    return RowLayout.rowOffset(getShortSide(activity));
  }

  public static int getDigitColumnWidth(Activity activity)
  {
    // Integer division floors, e.g. 670/70 gives 9, not 9.57.
    DigitRenderer.cellSize = (getShortSide(activity) - getStatusBarHeight(activity)) / 70;
    return DigitRenderer.cellSize * 11;
  }

  public static int getScreenSize(Activity activity)
  {
    return getShortSide(activity);
  }

  public static int getLongSide(Activity activity)
  {
    if (longSide == 0)
    {
      int width = activity.getWindowManager().getDefaultDisplay().getWidth();
      int height = activity.getWindowManager().getDefaultDisplay().getHeight();
      if (width > height)
        height = width;
      longSide = height;
    }
    return longSide;
  }

  public static int getPasswordFieldHeight(Activity activity)
  {
    int i = getLongSide(activity) - RowLayout.rowOffset(getShortSide(activity));
    if (topMargin == 0)
      topMargin = (int)(0.06666667F * getShortSide(activity));
    return i - topMargin - getStatusBarHeight(activity);
  }

  public static int getScreenWidth(Activity activity)
  {
    return getShortSide(activity);
  }

  public static int getShortSide(Activity activity)
  {
    if (shortSide == 0)
    {
      int width = activity.getWindowManager().getDefaultDisplay().getWidth();
      int height = activity.getWindowManager().getDefaultDisplay().getHeight();
      if (width < height)
        height = width;
      shortSide = height;
    }
    return shortSide;
  }

  private static int getStatusBarHeight(Activity activity)
  {
    if (statusBarHeight == 0)
    {
      Rect frame = new Rect();
      activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
      // If the frame top is still 0, as before the window is laid out, nothing is cached and the
      // value is read again on the next call.
      statusBarHeight = frame.top;
    }
    return statusBarHeight;
  }

  public static int getVisibleHeight(Activity activity)
  {
    return getShortSide(activity) - getStatusBarHeight(activity);
  }
}
