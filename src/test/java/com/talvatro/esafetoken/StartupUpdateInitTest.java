/*
 * Robolectric tests of UpdateService, IntializeActivity and TextActivity. update() starts the
 * service with version 2.0.2, waits for the single notification to show the expected text and
 * checks that the service stopped itself, for both the finished and the failed download. The init
 * test unpacks the easy.zip asset under /sdcard/Esafe and checks every entry against the zip's
 * bytes. The text test opens help and about in turn and checks that back goes to the main screen.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.talvatro.stub.StartApp;
import com.talvatro.stub.VendorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith( RobolectricTestRunner.class )
public class StartupUpdateInitTest
{
    @Before
    public void setUp() throws Exception
    {
        VendorServer.start();
        StartApp.host();
    }

    static String text( Notification n )
    {
        // Notification text is read from extras, where the builder puts it; String.valueOf turns a
        // missing text into "null" rather than throwing.
        return String.valueOf( n.extras.getCharSequence( Notification.EXTRA_TEXT ) );
    }

    static Notification update( String expected ) throws InterruptedException
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent start = new Intent( app, UpdateService.class ).putExtra( "newvername", "2.0.2" );
        // startCommand(0, 1) passes flags 0 and start id 1; the download then runs asynchronously,
        // which is why a wait follows.
        UpdateService service = Robolectric.buildService( UpdateService.class, start ).create().startCommand( 0, 1 ).get();
        NotificationManager nm = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
        StartApp.waitUntil( () -> nm.getActiveNotifications().length > 0
                && expected.equals( text( shadowOf( nm ).getNotification( 0 ) ) ), 10000 );
        Notification n = shadowOf( nm ).getNotification( 0 );
        assertEquals( expected, text( n ) );
        assertTrue( shadowOf( service ).isStoppedBySelf() );
        return n;
    }

    @Test
    public void downloadsTheApkAndOffersToInstallIt() throws Exception
    {
        Notification done = update( "下载完成,点击安装。" );
        // The file is named after the newvername extra, so 2.0.2 gives Esafe/APK/2.0.2.apk.
        File apk = new File( Environment.getExternalStorageDirectory(), "Esafe/APK/2.0.2.apk" );
        try ( InputStream in = new URL( "http://www.update-host.example/web/Android/passpod_A_1.0.apk" ).openStream() )
        {
            // Byte-for-byte equality with a fresh fetch of the same URL shows the whole file was
            // saved.
            assertArrayEquals( in.readAllBytes(), Files.readAllBytes( apk.toPath() ) );
        }
        Intent install = shadowOf( done.contentIntent ).getSavedIntent();
        assertEquals( Intent.ACTION_VIEW, install.getAction() );
        assertEquals( Uri.fromFile( apk ), install.getData() );
        assertEquals( "application/vnd.android.package-archive", install.getType() );
        // Masking the flag shows that tapping the notification dismisses it, whatever other flags
        // are set.
        assertEquals( Notification.FLAG_AUTO_CANCEL, done.flags & Notification.FLAG_AUTO_CANCEL );
    }

    @Test
    public void killedDownloadRestartsWithItsIntent() throws Exception
    {
        Intent start = new Intent( RuntimeEnvironment.getApplication(), UpdateService.class ).putExtra( "newvername", "2.0.2" );
        UpdateService service = Robolectric.buildService( UpdateService.class, start ).create().get();
        // a restart after the system kills the service gets this intent back, not a null one
        assertEquals( Service.START_REDELIVER_INTENT, service.onStartCommand( start, 0, 1 ) );
        assertTrue( StartApp.waitUntil( () -> shadowOf( service ).isStoppedBySelf(), 10000 ) );
    }

    @Test
    public void failedDownloadIsReported() throws Exception
    {
        ShadowEnvironment.setExternalStorageState( Environment.MEDIA_REMOVED );
        // With no external storage the download cannot be saved, and the notification says it
        // failed.
        Notification failed = update( "下载失败" );
        assertEquals( MainActivity.class.getName(),
                shadowOf( failed.contentIntent ).getSavedIntent().getComponent().getClassName() );
    }

    @Test
    public void initialiseUnpacksTheAssetAndOpensMain() throws Exception
    {
        File icon = new File( "/sdcard/Esafe/picture/zp10001.png" );
        boolean had = icon.exists();
        // Deleting the icon first makes sure the unpack writes it, rather than finding it already
        // there.
        icon.delete();
        try
        {
            Activity init = Robolectric.buildActivity( IntializeActivity.class ).setup().get();
            Intent next = StartApp.nextStarted( init, 10000 );
            assertEquals( MainActivity.class.getName(), next.getComponent().getClassName() );
            assertTrue( init.isFinishing() );
            // The progress dialog must be dismissed by the time main opens.
            assertFalse( ShadowDialog.getLatestDialog().isShowing() );
            int files = 0;
            try ( ZipInputStream zip = new ZipInputStream( new FileInputStream( "src/main/assets/easy.zip" ) ) )
            {
                for ( ZipEntry e; ( e = zip.getNextEntry() ) != null; )
                {
                    // Entry names are relative to /sdcard/Esafe, so directories must exist there
                    // as directories and files as files.
                    File out = new File( "/sdcard/Esafe", e.getName() );
                    assertTrue( e.getName(), e.isDirectory() ? out.isDirectory() : out.isFile() );
                    if ( !e.isDirectory() )
                    {
                        assertArrayEquals( zip.readAllBytes(), Files.readAllBytes( out.toPath() ) );
                        files++;
                    }
                }
            }
            // An empty or unreadable asset would pass the loop trivially; this guards against
            // that.
            assertTrue( files > 0 );
        }
        finally
        {
            // Removes the icon only if it was absent before, leaving the card as the test found
            // it.
            if ( !had )
            {
                icon.delete();
            }
        }
    }

    @Test
    public void textShowsHelpOrAboutAndBackOpensMain()
    {
        Context app = RuntimeEnvironment.getApplication();
        // Pairs the "text" extra with the string it should show: 0 for help, 1 for about.
        int[][] cases = {{0, R.string.help}, {1, R.string.about}};
        for ( int[] c : cases )
        {
            Intent intent = new Intent( app, TextActivity.class ).putExtra( "text", c[0] );
            TextActivity text = Robolectric.buildActivity( TextActivity.class, intent ).setup().get();
            assertEquals( app.getString( c[1] ), ( (TextView) text.findViewById( R.id.text_tx1 ) ).getText().toString() );
            text.findViewById( R.id.text_back ).performClick();
            assertEquals( MainActivity.class.getName(),
                    shadowOf( text ).getNextStartedActivity().getComponent().getClassName() );
        }
    }
}
