/*
 * Runs on the UI thread for ErrorDisplay.showIoError and picks the dialog from the runtime type of
 * the IOException.
 */
package com.talvatro.passpod.core;

import android.app.Activity;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

final class IoExceptionRunnable
  implements Runnable
{
  private final IOException ioException;
  private final Activity activity;

  IoExceptionRunnable(IOException ioException, Activity activity)
  {
    this.ioException = ioException;
    this.activity = activity;
  }

  public final void run()
  {
    // A timeout is tested first, then any other SocketException, and every remaining IOException
    // falls to the general case. That includes null, which fails both instanceof tests.
    if ((ioException instanceof SocketTimeoutException))
    {
      ErrorDisplay.showErrorDialog(ErrorType.CONN_TIMEOUT, activity);
    }
    else if ((ioException instanceof SocketException))
    {
      ErrorDisplay.showErrorDialog(ErrorType.SOCKET_EXCEPTION, activity);
    }
    else
    {
      ErrorDisplay.showErrorDialog(ErrorType.IO_EXCEPTION, activity);
    }
  }
}
