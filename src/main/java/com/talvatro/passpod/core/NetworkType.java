/*
 * Asks ConnectivityManager for the active network; the empty string in place of null lets callers
 * compare the result without a null check.
 */
package com.talvatro.passpod.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkType
{
  // The active network's extra info (the APN name, e.g. "cmwap"), "" when there is none.
  public static String getNetworkType(Context context)
  {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    if ((info == null) || (info.getExtraInfo() == null))
      return "";
    return info.getExtraInfo();
  }
}
