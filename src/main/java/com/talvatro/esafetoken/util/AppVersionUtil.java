/*
 * Reads this app's own versionName and versionCode, querying PackageManager afresh on every call.
 */
package com.talvatro.esafetoken.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppVersionUtil
{
    private static PackageInfo packageInfo( Context ctx )
    {
        try
        {
            return ctx.getPackageManager().getPackageInfo( ctx.getPackageName(), 0 );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            // The running app's own package is installed, so the checked exception is wrapped as
            // an unchecked one.
            throw new IllegalStateException( e );
        }
    }

    public static String getVersionName( Context ctx )
    {
        return packageInfo( ctx ).versionName;
    }

    public static int getVersionCode( Context ctx )
    {
        return packageInfo( ctx ).versionCode;
    }
}
