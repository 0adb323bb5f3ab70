package com.talvatro.passpod;

import static com.talvatro.esafetoken.PasspodActivationTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.telephony.SmsManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talvatro.esafetoken.MessageActivity;
import com.talvatro.esafetoken.PasspodActivationTest;
import com.talvatro.esafetoken.R;
import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.passpod.psw.OtpGenerator;
import com.talvatro.passpod.psw.OtpHView;
import com.talvatro.passpod.psw.OtpVView;
import com.talvatro.stub.StartApp;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class PasspodTokenTest
{
    static DatabaseHelper db() { return new DatabaseHelper( RuntimeEnvironment.getApplication() ); }

    /** Worked out here: SM4-CBC under the zero key opens the seed; SM3(SM3(seed || minute - drift)), 4 bytes mod 10^8. */
    static String expected( String appId )
    {
        byte[] tdt = Hex.decode( db().getTokenDataByAppId( appId ) ), in = new byte[64], h = new byte[32];
        CBCBlockCipher cbc = (CBCBlockCipher) CBCBlockCipher.newInstance( new SM4Engine() );
        cbc.init( false, new ParametersWithIV( new KeyParameter( new byte[16] ), tdt, 0, 16 ) );
        cbc.processBlock( tdt, 16, in, 0 );
        cbc.processBlock( tdt, 32, in, 16 );
        ByteBuffer.wrap( in, 56, 8 ).putLong( System.currentTimeMillis() / 60000 - Long.parseLong( db().getTokenDriftByAppId( appId ) ) );
        SM3Digest sm3 = new SM3Digest();
        sm3.update( in, 0, 64 );
        sm3.doFinal( h, 0 );
        sm3.update( h, 0, 32 );
        sm3.doFinal( h, 0 );
        return String.format( "%08d", ( ByteBuffer.wrap( h ).getInt() & 0xFFFFFFFFL ) % 100000000L );
    }

    static <T> T find( View v, Class<T> type )
    {
        for ( int i = 0; !type.isInstance( v ) && v instanceof ViewGroup && i < ( (ViewGroup) v ).getChildCount(); i++ )
        {
            T t = find( ( (ViewGroup) v ).getChildAt( i ), type );
            if ( t != null ) return t;
        }
        return type.isInstance( v ) ? type.cast( v ) : null;
    }

    /** Activates appId, then (its clock drifted) opens the token screen through 开始使用. */
    static PasspodActivity open( String appId, String drift ) throws Exception
    {
        Intent start = PasspodActivationTest.activateAndStart( appId );
        db().setTokenDriftBySpId( appId, drift );
        return Robolectric.buildActivity( PasspodActivity.class, start ).setup().get();
    }

    PasspodActivity live;

    @After
    public void close()
    {
        if ( live != null )
        {
            live.finish();
            surface( live, false );
        }
    }

    /** The host creates (or destroys) the code view's surface, as the window manager does. */
    void surface( PasspodActivity p, boolean create )
    {
        live = create ? p : null;
        ShadowSurfaceView.FakeSurfaceHolder holder = ( (ShadowSurfaceView) Shadow.extract(
                find( p.getWindow().getDecorView(), SurfaceView.class ) ) ).getFakeSurfaceHolder();
        for ( SurfaceHolder.Callback cb : holder.getCallbacks() )
        {
            if ( create ) cb.surfaceCreated( holder ); else cb.surfaceDestroyed( holder );
        }
    }

    static boolean shows( PasspodActivity p, String appId )
    {
        String s = "";
        for ( int id : new int[]{R.id.pimageView_1, R.id.pimageView_2, R.id.pimageView_3, R.id.pimageView_4,
                R.id.pimageView_5, R.id.pimageView_6, R.id.pimageView_7, R.id.pimageView_8} )
        {
            s += ( (ImageView) p.findViewById( id ) ).getDrawable().getLevel();
        }
        return s.equals( expected( appId ) );
    }

    static String message()
    {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf( shadowOf( d ).getMessage() );
    }

    static Intent click( Activity a, int position )
    {
        AdapterView<?> list = (AdapterView<?>) a.findViewById( R.id.mylistview_1 );
        list.performItemClick( list.getAdapter().getView( position, null, list ), position, position );
        List<Intent> sent = shadowOf( RuntimeEnvironment.getApplication() ).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get( sent.size() - 1 );
    }

    @Test
    public void tokenScreen() throws Exception
    {
        Intent start = PasspodActivationTest.activateAndStart( "ZP10002" );
        db().insertMessageIfAbsent( "ZP10002", "新版上线", "内容" );
        PasspodActivity p = Robolectric.buildActivity( PasspodActivity.class, start ).setup().get();
        RotateAnimation ring = (RotateAnimation) p.findViewById( R.id.iv_progress ).getAnimation();
        float from = ReflectionHelpers.getField( ring, "mFromDegrees" );
        assertTrue( ring.getDuration() == 60000 && ( 6 * PasspodActivity.currentSecond() - from + 360 ) % 360 <= 6 );
        surface( p, true );
        assertTrue( StartApp.waitUntil( () -> shows( p, "ZP10002" ), 5000 ) );
        assertTrue( StartApp.waitUntil( () -> ( 60 - PasspodActivity.currentSecond() + "" ).equals( text( p, R.id.tv_time ) ), 3000 ) );
        assertEquals( "\n绑定序列号：" + db().getTokenSnByAppId( "ZP10002" ), text( p, R.id.token_sn ) );
        assertEquals( "巨人", text( p, R.id.tv_title ) );
        // the next minute brings a new code, made with the drift stored then
        db().setTokenDriftBySpId( "ZP10002", "3" );
        ReflectionHelpers.setField( OtpGenerator.getInstance(), "_lastMinute", 0L );
        assertTrue( StartApp.waitUntil( () -> shows( p, "ZP10002" ), 5000 ) );

        ViewFlipper flipper = (ViewFlipper) p.findViewById( R.id.flipper );
        assertEquals( "新版上线", ( (TextView) flipper.getChildAt( 0 ) ).getText().toString() );
        flipper.performClick();
        assertEquals( MessageActivity.class.getName(), shadowOf( p ).getNextStartedActivity().getComponent().getClassName() );
        View line = p.findViewById( R.id.auto_line );
        assertEquals( View.VISIBLE, line.getVisibility() );
        p.findViewById( R.id.btn_auto ).performClick();
        assertEquals( View.INVISIBLE, line.getVisibility() );
    }

    @Test
    @GraphicsMode( GraphicsMode.Mode.NATIVE )
    public void landscapeScreenDrawsTheDigits() throws Exception
    {
        Intent start = PasspodActivationTest.activateAndStart( "ZP10012" );
        RuntimeEnvironment.setQualifiers( "+land" );
        PasspodActivity p = Robolectric.buildActivity( PasspodActivity.class, start ).setup().get();
        Bitmap bitmap = Bitmap.createBitmap( 110, 700, Bitmap.Config.ARGB_8888 );
        String before = expected( "ZP10012" );
        ReflectionHelpers.callInstanceMethod( find( p.getWindow().getDecorView(), OtpVView.class ), "drawOtp",
                ReflectionHelpers.ClassParameter.from( Canvas.class, new Canvas( bitmap ) ) );
        // seven-segment digits, 10 px cells, 9 cells a digit, 10 px in: sample segments a b c d e f g
        int[] x = {45, 85, 85, 45, 5, 5, 45}, y = {5, 15, 45, 65, 45, 15, 35};
        String read = "";
        for ( int i = 0; i < 8; i++ )
        {
            int bits = 0;
            for ( int s = 0; s < 7; s++ )
            {
                bits |= Color.green( bitmap.getPixel( 10 + x[s], i * 90 + y[s] ) ) > 100 ? 1 << s : 0;
            }
            read += "\u003F\u0006\u005B\u004F\u0066\u006D\u007D\u0007\u007F\u006F".indexOf( bits );
        }
        assertTrue( read, read.equals( before ) || read.equals( expected( "ZP10012" ) ) );
        // one code only (the image row is hidden), and 校准 and 帮助 lie inside the window and work
        assertFalse( p.findViewById( R.id.pimageView_1 ).isShown() );
        View window = p.getWindow().getDecorView();
        for ( int id : new int[]{R.id.correct, R.id.help} )
        {
            View button = p.findViewById( id );
            int[] at = new int[2];
            button.getLocationInWindow( at );
            assertTrue( button.isShown() && at[1] + button.getHeight() <= window.getHeight() );
        }
        p.findViewById( R.id.help ).performClick();
        assertEquals( helpActivity.class.getName(), shadowOf( p ).getNextStartedActivity().getComponent().getClassName() );
        p.findViewById( R.id.correct ).performClick();
        assertTrue( StartApp.waitUntil( () -> "恭喜您，令牌校准成功！".equals( message() ), 10000 ) );
        p.finish();
    }

    @Test
    @GraphicsMode( GraphicsMode.Mode.NATIVE )
    public void refreshLoopsOutliveAMissingCanvasAndPostCleanFrames() throws Exception
    {
        Intent start = PasspodActivationTest.activateAndStart( "ZP10015" );
        RuntimeEnvironment.setQualifiers( "+land" );
        PasspodActivity p = Robolectric.buildActivity( PasspodActivity.class, start ).setup().get();
        // the surface gives no canvas yet (the host's lockCanvas returns null): the vertical loop waits for one
        surface( p, true );
        Thread loop = ReflectionHelpers.getField( find( p.getWindow().getDecorView(), OtpVView.class ), "drawThread" );
        Thread.sleep( 1500 );
        assertTrue( loop.isAlive() );
        // the horizontal view draws nothing on its canvas: the frame it posts is cleared, not what the buffer last held
        Bitmap frame = Bitmap.createBitmap( 4, 4, Bitmap.Config.ARGB_8888 );
        frame.eraseColor( Color.RED );
        Canvas canvas = new Canvas( frame );
        CountDownLatch posted = new CountDownLatch( 1 );
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance( getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                ( o, m, args ) -> {
                    if ( m.getName().equals( "unlockCanvasAndPost" ) ) posted.countDown();
                    return m.getName().equals( "lockCanvas" ) ? canvas : null;
                } );
        Thread h = new Thread( (Runnable) ReflectionHelpers.callConstructor( Class.forName( "com.talvatro.passpod.psw.HorizontalRefreshTask" ),
                ReflectionHelpers.ClassParameter.from( OtpHView.class, new OtpHView( p, null ) ),
                ReflectionHelpers.ClassParameter.from( SurfaceHolder.class, holder ) ) );
        h.start();
        assertTrue( posted.await( 5, TimeUnit.SECONDS ) );
        h.interrupt();
        assertEquals( 0, Color.alpha( frame.getPixel( 1, 1 ) ) );
    }

    @Test
    public void calibration() throws Exception
    {
        PasspodActivity p = open( "ZP10013", "7" );
        surface( p, true );
        assertTrue( StartApp.waitUntil( () -> shows( p, "ZP10013" ), 5000 ) );
        long before = System.currentTimeMillis();
        p.findViewById( R.id.correct ).performClick();
        assertTrue( StartApp.waitUntil( () -> "恭喜您，令牌校准成功！".equals( message() ), 10000 ) );
        assertEquals( "0", db().getTokenDriftByAppId( "ZP10012" ) ); // the SP group 1004
        long synced = Long.parseLong( PasspodActivationTest.column( db(), "LAST_SYNC", "ZP10013" ) );
        assertTrue( synced >= before && synced <= System.currentTimeMillis() );
        assertTrue( StartApp.waitUntil( () -> shows( p, "ZP10013" ), 5000 ) );
        ShadowAlertDialog.getLatestAlertDialog().getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
        // a key the server did not issue is refused
        db().getWritableDatabase().execSQL( "update T_SP set ACCESS_KEY='' where APP_ID='ZP10013'" );
        p.findViewById( R.id.correct ).performClick();
        assertTrue( StartApp.waitUntil( () -> "没有访问权限<403>".equals( message() ), 10000 ) );
    }

    @Test
    public void moreMenuHelpAndServiceCard() throws Exception
    {
        PasspodActivity p = open( "ZP10004", "0" );
        p.findViewById( R.id.btn_more ).performClick();
        MoreActivity m = Robolectric.buildActivity( MoreActivity.class, shadowOf( p ).getNextStartedActivity() ).setup().get();
        Intent shortcut = click( m, 0 );
        assertEquals( "com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction() );
        assertEquals( "万王之王3", shortcut.getStringExtra( Intent.EXTRA_SHORTCUT_NAME ) );
        Intent target = shortcut.getParcelableExtra( Intent.EXTRA_SHORTCUT_INTENT );
        assertEquals( PasspodActivity.class.getName() + " ZP10004", target.getComponent().getClassName() + " " + target.getStringExtra( "appid" ) );
        click( m, 2 );
        Intent share = shadowOf( m ).getNextStartedActivity().getParcelableExtra( Intent.EXTRA_INTENT );
        assertTrue( share.getAction().equals( Intent.ACTION_SEND ) && share.getStringExtra( Intent.EXTRA_TEXT ).contains( "安全令牌" ) );
        click( m, 1 );
        assertTrue( m.isFinishing() );
        AuthcodeActivity a = Robolectric.buildActivity( AuthcodeActivity.class, shadowOf( m ).getNextStartedActivity() ).setup().get();
        assertTrue( StartApp.waitUntil( () -> a.findViewById( R.id.authcode ) != null, 10000 ) );
        String code = db().getTokenAuthCodeByAppId( "ZP10001" ); // stored for the SP group 1300
        assertTrue( code.matches( "\\d{16}" ) );
        assertEquals( code.replaceAll( "(\\d{4})(?=\\d)", "$1 " ), text( a, R.id.authcode ) );
        a.findViewById( R.id.au_bf ).performClick();
        String sms = "我的《万王之王3》安全令牌服务卡密码为：" + code + "\n令牌序列号为：" + db().getTokenSnByAppId( "ZP10004" )
                + " \n以上内容仅供令牌解除绑定时使用，请妥善保管，防止外泄！";
        assertEquals( sms, text( a, R.id.TV_send ) );
        a.findViewById( R.id.send ).performClick();
        assertEquals( "手机号码不能为空", ShadowToast.getTextOfLatestToast() );
        ( (EditText) a.findViewById( R.id.et_num ) ).setText( "13800138000" );
        StartApp.smsService();
        a.findViewById( R.id.send ).performClick();
        ShadowSmsManager sent = shadowOf( SmsManager.getDefault() );
        assertEquals( sms, sent.getLastSentMultipartTextMessageParams() != null
                ? String.join( "", sent.getLastSentMultipartTextMessageParams().getParts() ) : sent.getLastSentTextMessageParams().getText() );
        assertEquals( "短信发送成功", ShadowToast.getTextOfLatestToast() );
        // with the stored code gone, the server gives none a second time
        db().setTokenAuthCodeBySpId( "ZP10004", null );
        Robolectric.buildActivity( AuthcodeActivity.class ).setup();
        assertTrue( StartApp.waitUntil( () -> "该令牌已经获得过验证码，无法再次获得！".equals( message() ), 10000 ) );

        p.findViewById( R.id.help ).performClick();
        helpActivity h = Robolectric.buildActivity( helpActivity.class, shadowOf( p ).getNextStartedActivity() ).setup().get();
        assertTrue( text( h, R.id.help_text ).startsWith( "应用 ZP10004 的令牌帮助" ) );
        p.finish();
    }

    @Test
    public void eachAppHasItsOwnShortcutIconAndHelp()
    {
        for ( int n = 10001; n <= 10020; n++ )
        {
            Intent i = new Intent().putExtra( "appid", "ZP" + n );
            Intent.ShortcutIconResource icon = click( Robolectric.buildActivity( MoreActivity.class, i ).setup().get(), 0 )
                    .getParcelableExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE );
            assertEquals( "com.talvatro.esafetoken:drawable/zp" + n, icon.resourceName );
            assertTrue( text( Robolectric.buildActivity( helpActivity.class, i ).setup().get(), R.id.help_text ).startsWith( "应用 ZP" + n + " " ) );
        }
    }
}
