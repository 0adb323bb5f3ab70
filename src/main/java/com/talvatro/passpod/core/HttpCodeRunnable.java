/*
 * Runs on the UI thread for ErrorDisplay.showHttpCodeError, mapping an HTTP status string to its
 * ErrorType and showing that dialog.
 */
package com.talvatro.passpod.core;

import android.app.Activity;

final class HttpCodeRunnable
  implements Runnable
{
  private final String httpCode;
  private final Activity activity;

  HttpCodeRunnable(String httpCode, Activity activity)
  {
    this.httpCode = httpCode;
    this.activity = activity;
  }

  public final void run()
  {
    // Matches exact strings: "400", "404", "500" and "503" each get their own type. Anything else,
    // such as "401" or null, shows UNKNOWN_HTTPCODE.
    if ("400".equals(httpCode))
      ErrorDisplay.showErrorDialog(ErrorType.C400, activity);
    else if ("404".equals(httpCode))
      ErrorDisplay.showErrorDialog(ErrorType.C404, activity);
    else if ("500".equals(httpCode))
      ErrorDisplay.showErrorDialog(ErrorType.C500, activity);
    else if ("503".equals(httpCode))
      ErrorDisplay.showErrorDialog(ErrorType.C503, activity);
    else
      ErrorDisplay.showErrorDialog(ErrorType.UNKNOWN_HTTPCODE, activity);
  }
}
