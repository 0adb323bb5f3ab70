// Stand-in for the phone: the start command. It runs the app under Robolectric (the host) against the
// stand-in server, plays the activity manager (builds each activity the app starts) and prints what
// each screen shows, until the main screen shows its grid. Not a test: surefire's default run skips it.
package com.talvatro.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talvatro.esafetoken.FristSplashActivity;
import com.talvatro.esafetoken.MainActivity;
import com.talvatro.esafetoken.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith( RobolectricTestRunner.class )
public class StartApp
{
    /** Sets the device's part: SD card mounted, a device id, READ_PHONE_STATE granted, the platform's SHA1PRNG. */
    public static void host()
    {
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
        Context app = RuntimeEnvironment.getApplication();
        shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS );
        // Every run reports this one fixed device id, whereas a real phone's TelephonyManager
        // reports that handset's own identifier.
        shadowOf( (TelephonyManager) app.getSystemService( Context.TELEPHONY_SERVICE ) ).setDeviceId( "358240051111110" );
        // The phone's seeded SHA1PRNG repeats its output (AesCipher derives the storage key from it); the JDK's does,
        // the Conscrypt one Robolectric puts first does not.
        Provider sun = Security.getProvider( "SUN" );
        Security.removeProvider( "SUN" );
        Security.insertProviderAt( sun, 1 );
    }

    /** The phone's SMS service (Robolectric has none, so SmsManager.divideMessage throws): a stand-in that accepts every call;
     *  ShadowSmsManager records what is sent. */
    public static void smsService()
    {
        // Each ISms call here transmits nothing and only answers by return type: 0 for int, false
        // for boolean, a new Binder for asBinder and null for the rest. A phone's SMS service
        // actually sends the message, so here only ShadowSmsManager's record shows what the app
        // tried to send.
        org.robolectric.shadows.ShadowServiceManager.addBinderService( "isms", com.android.internal.telephony.ISms.class,
                (com.android.internal.telephony.ISms) java.lang.reflect.Proxy.newProxyInstance( StartApp.class.getClassLoader(),
                        new Class<?>[]{com.android.internal.telephony.ISms.class}, ( proxy, m, args ) ->
                                m.getName().equals( "asBinder" ) ? new android.os.Binder()
                                        : m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? (Object) false : null ) );
    }

    /** Idles the main looper until the condition holds or the time runs out; returns the condition. */
    public static boolean waitUntil( BooleanSupplier condition, long millis ) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while ( !condition.getAsBoolean() && System.currentTimeMillis() < end )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            Thread.sleep( 50 );
        }
        shadowOf( Looper.getMainLooper() ).idle();
        return condition.getAsBoolean();
    }

    /** Idles the main looper until the activity starts another one, or the time runs out. */
    public static Intent nextStarted( Activity activity, long millis ) throws InterruptedException
    {
        Intent[] next = new Intent[1];
        waitUntil( () -> next[0] != null || ( next[0] = shadowOf( activity ).getNextStartedActivity() ) != null, millis );
        return next[0];
    }

    /** The visible texts of a view tree, adapter rows included. */
    public static List<String> texts( View view )
    {
        List<String> out = new ArrayList<>();
        collect( view, out );
        return out;
    }

    private static void collect( View view, List<String> out )
    {
        if ( view == null || view.getVisibility() != View.VISIBLE )
        {
            return;
        }
        if ( view instanceof TextView && ( (TextView) view ).getText().length() > 0 )
        {
            out.add( ( (TextView) view ).getText().toString() );
        }
        if ( view instanceof AdapterView )
        {
            Adapter adapter = ( (AdapterView<?>) view ).getAdapter();
            for ( int i = 0; adapter != null && i < adapter.getCount(); i++ )
            {
                collect( adapter.getView( i, null, (ViewGroup) view ), out );
            }
        }
        else if ( view instanceof ViewGroup )
        {
            for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ )
            {
                collect( ( (ViewGroup) view ).getChildAt( i ), out );
            }
        }
    }

    private static Dialog lastDialog;

    private static void show( Activity activity )
    {
        System.out.println( "== " + activity.getClass().getSimpleName() + ": " + texts( activity.getWindow().getDecorView() ) );
        Dialog dialog = ShadowDialog.getLatestDialog();
        if ( dialog != null && dialog != lastDialog && dialog.isShowing() )
        {
            System.out.println( "   dialog: " + texts( dialog.getWindow().getDecorView() ) );
        }
        lastDialog = dialog;
        if ( ShadowToast.getTextOfLatestToast() != null )
        {
            System.out.println( "   toast: " + ShadowToast.getTextOfLatestToast() );
        }
    }

    @Test
    public void start() throws Exception
    {
        VendorServer.start();
        host();
        for ( int run = 1; run <= 2; run++ )
        {
            System.out.println( "-- start " + run );
            launch();
        }
    }

    private static void launch() throws Exception
    {
        Intent intent = new Intent( RuntimeEnvironment.getApplication(), FristSplashActivity.class );
        for ( int screen = 0; intent != null && screen < 6; screen++ )
        {
            Class<? extends Activity> type = Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class );
            ActivityController<? extends Activity> controller = Robolectric.buildActivity( type, intent ).create();
            Activity activity = controller.get();
            if ( activity.isFinishing() )
            {
                System.out.println( "== " + type.getSimpleName() + " (closed in onCreate)" );
                intent = nextStarted( activity, 15000 );
                continue;
            }
            controller.start().postCreate( null ).resume().visible();
            show( activity );
            if ( activity instanceof MainActivity )
            {
                System.out.println( "   serial number: " + new DatabaseHelper( activity ).getSeriesNo() );
                return;
            }
            if ( activity instanceof FristSplashActivity && !activity.isFinishing() )
            {
                activity.findViewById( com.talvatro.esafetoken.R.id.startBtn ).performClick();
            }
            intent = nextStarted( activity, 15000 );
        }
    }
}
