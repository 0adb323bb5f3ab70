/*
 * Shows text as a short Android toast in the given context.
 */
package com.talvatro.esafetoken.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper
{
    public static void showToast( String text, Context context )
    {
        Toast.makeText( context, text, Toast.LENGTH_SHORT ).show();
    }
}
