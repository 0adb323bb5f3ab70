/*
 * Gives the message dialogs built by ErrorDisplay an OK button handler that adds no action of its
 * own.
 */
package com.talvatro.passpod.core;

import android.content.DialogInterface;

final class DialogDismissListener
  implements DialogInterface.OnClickListener
{
  public final void onClick(DialogInterface dialog, int which)
  {
    // Nothing to do; the dialog closes itself.
  }
}
