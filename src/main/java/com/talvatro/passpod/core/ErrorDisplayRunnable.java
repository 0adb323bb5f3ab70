/*
 * Carries an ErrorType and an Activity to the UI thread for ErrorDisplay.showError, and shows the
 * matching dialog through showErrorDialog when run.
 */
package com.talvatro.passpod.core;

import android.app.Activity;

final class ErrorDisplayRunnable
  implements Runnable
{
  private final ErrorType errorType;
  private final Activity activity;

  ErrorDisplayRunnable(ErrorType errorType, Activity activity)
  {
    this.errorType = errorType;
    this.activity = activity;
  }

  public final void run()
  {
    ErrorDisplay.showErrorDialog(errorType, activity);
  }
}
