/*
 * Exercises the code screens end to end: counter and challenge codes on ChgOtpActivity, time codes
 * on WheelotpActivity and time correction on UpdateTime, each compared with a value the test
 * computes on its own. A test seeds an app row with addApp, then either taps it on the main screen
 * (open) or starts ChgOtpActivity directly by intent (chg). workKey, then code, rebuild the
 * expected digits from the stored seed and an ID built from the device id, counter, challenge or
 * time step, and shown reads the screen's digits back from image levels. setUp starts the server
 * and services before every test, and tearDown stops any time screen that is still counting down.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.*;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.esafetoken.util.AppConstants;
import com.talvatro.stub.StartApp;
import com.talvatro.stub.VendorServer;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** eSafe code screens: ChgOtpActivity (counter, challenge), WheelotpActivity (time), UpdateTime (time correction). */
@RunWith( RobolectricTestRunner.class )
public class OtpScreensTest
{
    static final String KEY01 = "31323334353637383132333435363738"; // part "01" of the KEY insertRowWithKey stores
    static final String SEED = "00112233445566778899AABBCCDDEEFF";
    static final byte[] ICCID = Hex.decode( "0c6c820a6826bbac33a231ba54d38c5d" ); // seeded in T_INFO
    /**
     * The eight digit views in display order; shown joins only the visible ones, so a 6-digit code
     * yields exactly six characters.
     */
    static final int[] CHG = {R.id.imageView_in_cha, R.id.imageView1, R.id.imageView2, R.id.imageView3,
            R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7};
    DatabaseHelper db;

    @Before
    public void setUp() throws Exception
    {
        // These must be running before any screen is built, because calibration sends SMS and
        // online sync contacts the server.
        VendorServer.start();
        StartApp.host();
        StartApp.smsService();
        db = new DatabaseHelper( RuntimeEnvironment.getApplication() );
    }

    /** An app as AllToken stores a token (insertRowWithKey, a seed), open (state 1). */
    void addApp( String id, int len, int otpType, String keyType, int counter, String fee, String mode )
    {
        // Deleting first lets a test call addApp again with the same id to replace its row, as the
        // counter -1 case does.
        db.deleteApp( id );
        // Of this array's values, id, length, otp type, key type, counter, fee and mode come from
        // the parameters; all the others are fixed.
        db.insertRowWithKey( "T_APP", new Object[]{id, "令牌", len, otpType, 0, "/sdcard/Esafe/picture/x.png", keyType, null, 1,
                null, null, 0, counter, "DG*TD*jiaozhun", fee, null, mode} );
        // The seed set here is the value workKey later encrypts to predict the code, overriding
        // whatever the insert wrote.
        db.setSeed( id, SEED );
        db.enableApp( id );
    }

    /** Two-key DESede ECB (K1K2K1), data zero-padded. */
    static byte[] des3( String keyHex, byte[] data, int mode ) throws Exception
    {
        byte[] k = Hex.decode( keyHex );
        Cipher c = Cipher.getInstance( "DESede/ECB/NoPadding" );
        // The 24-byte key is k followed by its first 8 bytes, so keyHex must decode to 16 bytes
        // for K1K2K1; a longer key overflows the buffer.
        c.init( mode, new SecretKeySpec( ByteBuffer.allocate( 24 ).put( k ).put( k, 0, 8 ).array(), "DESede" ) );
        // Arrays.copyOf rounds the length up to a multiple of 8 with zero bytes; for example, 17
        // bytes become 24, and with NoPadding a decryption also returns the padded length.
        return c.doFinal( Arrays.copyOf( data, ( data.length + 7 ) / 8 * 8 ) );
    }

    static String enc( String keyHex, byte[] data ) throws Exception
    {
        // Upper-case hex, so results compare directly with SEED and with the seed the app stores.
        return Hex.toHexString( des3( keyHex, data, Cipher.ENCRYPT_MODE ) ).toUpperCase();
    }

    /** The working key: the key part encrypting the stored seed (16 bytes in, 16 out). */
    static String workKey( String keyPart, String seed ) throws Exception
    {
        // A 16-byte seed is two whole DES blocks, so no padding is added and the 16-byte result
        // can itself serve as a keyHex.
        return enc( keyPart, Hex.decode( seed ) );
    }

    /** GM/T 0021: SM3(key || ID), the sum of its eight big-endian words mod 2^32, mod 10^digits. */
    static String code( String keyHex, int digits, byte[]... id )
    {
        SM3Digest sm3 = new SM3Digest();
        byte[] k = Hex.decode( keyHex ), s = new byte[32];
        sm3.update( k, 0, k.length );
        for ( byte[] part : id )
            sm3.update( part, 0, part.length );
        sm3.doFinal( s, 0 );
        long sum = 0;
        for ( int i = 0; i < 8; i++ )
            sum += ByteBuffer.wrap( s ).getInt( 4 * i ) & 0xFFFFFFFFL;
        // Leading zeros are kept: a remainder of 4217 with 6 digits prints as "004217".
        return String.format( "%0" + digits + "d", sum % 0x100000000L % (long) Math.pow( 10, digits ) );
    }

    static byte[] be8( long v )
    {
        // Big-endian: be8(1) is seven zero bytes followed by 01, the same layout used for the
        // counter and time-step IDs.
        return ByteBuffer.allocate( 8 ).putLong( v ).array();
    }

    static String shown( Activity a, int[] ids )
    {
        StringBuilder b = new StringBuilder();
        for ( int id : ids )
            if ( a.findViewById( id ).getVisibility() == View.VISIBLE )
                b.append( ( (ImageView) a.findViewById( id ) ).getDrawable().getLevel() );
        return b.toString();
    }

    /** Taps the app on the main screen's grid and builds the screen the app starts for it. */
    static ActivityController<? extends Activity> open( String appId ) throws Exception
    {
        MainActivity main = Robolectric.buildActivity( MainActivity.class ).setup().get();
        int pos = Arrays.asList( main.appIds ).indexOf( appId );
        ( (GridView) main.findViewById( R.id.mygrid ) ).performItemClick( null, pos, pos );
        Intent next = shadowOf( main ).getNextStartedActivity();
        // The class is taken from the intent the main screen started, so the test follows
        // whichever screen it picks for that app type.
        return Robolectric.buildActivity( Class.forName( next.getComponent().getClassName() ).asSubclass( Activity.class ), next ).setup();
    }

    static Activity chg( String id, int otpType )
    {
        // Bypasses the main screen; the otpType extra is given by the caller and need not match
        // the row's own type (ZP10003 is stored with type 2 but opened with 0).
        Intent i = new Intent( RuntimeEnvironment.getApplication(), ChgOtpActivity.class ).putExtra( "appid", id ).putExtra( "otpType", otpType );
        return Robolectric.buildActivity( ChgOtpActivity.class, i ).setup().get();
    }

    static String get( Activity a, String challenge )
    {
        // A null challenge leaves the field untouched, while "" clears it; the challenge test uses
        // both.
        if ( challenge != null )
            ( (EditText) a.findViewById( R.id.tiaozhan_p0 ) ).setText( challenge );
        a.findViewById( R.id.tiaozhan_get ).performClick();
        return shown( a, CHG );
    }

    static String text( Activity a, int id )
    {
        return ( (TextView) a.findViewById( id ) ).getText().toString();
    }

    static ShadowSmsManager.TextSmsParams sms()
    {
        // The last SMS sent, or null when none was sent since it was last cleared.
        return shadowOf( SmsManager.getDefault() ).getLastSentTextMessageParams();
    }

    @Test
    public void counterCodeFromMainScreen() throws Exception
    {
        addApp( "ZP10030", 6, 0, "0", 0, "0", "1" );
        Activity a = open( "ZP10030" ).get();
        String key = workKey( KEY01, SEED );
        assertEquals( code( key, 6, ICCID, be8( 0 ) ), get( a, null ) );
        // Two presses give counters 0 then 1, so each press uses the stored counter and then
        // advances it.
        assertEquals( code( key, 6, ICCID, be8( 1 ) ), get( a, null ) );
    }

    @Test
    public void counterCodesPerKeyTypeCounterMinusOneAndSerial() throws Exception
    {
        // key type 1: ID = 8-byte counter; a preset id's key part comes from AppConstants.keyPool
        addApp( "ZP10003", 8, 2, "1", 5, "0", "1" );
        // Key type 1 hashes only the 8-byte counter, with no device id in front.
        assertEquals( code( workKey( AppConstants.keyPool[2], SEED ), 8, be8( 5 ) ), get( chg( "ZP10003", 0 ), null ) );
        // key type 2: ID = 4-byte counter
        addApp( "ZP10031", 6, 0, "2", 7, "0", "1" );
        Activity a = chg( "ZP10031", 0 );
        assertEquals( code( workKey( KEY01, SEED ), 6, ByteBuffer.allocate( 4 ).putInt( 7 ).array() ), get( a, null ) );
        // the counter is -1 at the next press: zeros, and the counter stays
        addApp( "ZP10031", 6, 0, "2", -1, "0", "1" );
        // A stored counter of -1 yields all zeros, and the next line shows the press left it at
        // -1.
        assertEquals( "000000", get( a, null ) );
        assertEquals( -1, db.getAndIncrementCounter( "ZP10031" ) );
        // The serial line changes only on a screen built after setSeriesNo, and it is shown in
        // groups of four joined by dashes.
        assertEquals( "未获取到软件序列号", text( a, R.id.dx_num2 ) );
        db.setSeriesNo( "8612345678901234" );
        a = chg( "ZP10031", 0 );
        assertEquals( "软件序列号:8612-3456-7890-1234", text( a, R.id.dx_num2 ) );
    }

    @Test
    public void challengeCodesPerKeyTypeAndEmptyChallenge() throws Exception
    {
        String key = workKey( KEY01, SEED );
        for ( int t = 0; t < 3; t++ )
            addApp( "ZP1004" + t, 8, 3, "" + t, 0, "0", "2" );
        Activity a = open( "ZP10040" ).get();
        // With no challenge entered the screen shows eight zeros instead of a code.
        assertEquals( "00000000", get( a, null ) );
        // The challenge is padded on the right with '0' to eight characters ("1234" becomes
        // "12340000") and hashed as ASCII after the device id for key type 0.
        assertEquals( code( key, 8, ICCID, "12340000".getBytes() ), get( a, "1234" ) );
        assertEquals( "00000000", get( a, "" ) );
        // Key types 1 and 2 hash the padded challenge alone: "987654" becomes "98765400" and "55"
        // becomes "55000000".
        assertEquals( code( key, 8, "98765400".getBytes() ), get( chg( "ZP10041", 3 ), "987654" ) );
        assertEquals( code( key, 8, "55000000".getBytes() ), get( chg( "ZP10042", 3 ), "55" ) );
    }

    @Test
    public void calibrateSendsNewKeyResetsCounterAndStoresSeed() throws Exception
    {
        addApp( "ZP10032", 6, 0, "0", 4, "1", "1" );
        Activity a = open( "ZP10032" ).get();
        // Calibration runs off the main thread, so the test polls for the success toast for up to
        // 2 seconds.
        a.findViewById( R.id.tiaozhan_time ).performClick();
        assertTrue( StartApp.waitUntil( () -> "校准应用成功！".equals( ShadowToast.getTextOfLatestToast() ), 2000 ) );
        assertFalse( ( (ChgOtpActivity) a ).progressDialog.isShowing() );
        assertEquals( "100000001", sms().getDestinationAddress() );
        // The same 17-character head, followed by hex ciphertext under the key part.
        String body = sms().getText(), head = "jiaozhunZP1003201"; // fee code part 2, app id, key type
        assertTrue( body, body.startsWith( head ) );
        // The first 16 plaintext bytes must be the device id and the next 16 the new key material.
        byte[] plain = des3( KEY01, Hex.decode( body.substring( head.length() ) ), Cipher.DECRYPT_MODE );
        assertTrue( Arrays.equals( ICCID, Arrays.copyOf( plain, 16 ) ) );
        // The expected seed is the new key encrypted under the key part, so the stored seed can be
        // checked byte for byte.
        String seed = enc( KEY01, Arrays.copyOfRange( plain, 16, 32 ) );
        assertEquals( seed, db.getSeedByAppId( "ZP10032" ) );
        // the next screen: counter back to 0, key from the new seed
        assertEquals( code( workKey( KEY01, seed ), 6, ICCID, be8( 0 ) ), get( chg( "ZP10032", 0 ), null ) );
    }

    @Test
    public void calibrateRules() throws Exception
    {
        // a preset id wraps "01" + serial + new key under its bundled key; channel 2 sends to the other number
        addApp( "ZP10005", 8, 0, "0", 9, "1", "2" );
        chg( "ZP10005", 0 ).findViewById( R.id.tiaozhan_time ).performClick();
        assertEquals( "100000000002", sms().getDestinationAddress() );
        // substring(17) skips the same 17-character head as in the previous test: the prefix, the
        // seven-character app id and two digits.
        byte[] plain = des3( AppConstants.keyPool[4], Hex.decode( sms().getText().substring( 17 ) ), Cipher.DECRYPT_MODE );
        // For this id the plaintext starts with "01" and the 16-byte device id, so the new key
        // occupies bytes 17 to 33.
        assertEquals( "01" + Hex.toHexString( ICCID ), Hex.toHexString( plain, 0, 17 ) );
        assertEquals( enc( AppConstants.keyPool[4], Arrays.copyOfRange( plain, 17, 33 ) ), db.getSeedByAppId( "ZP10005" ) );
        // Calibration reset the counter from 9 to 0.
        assertEquals( 0, db.getAndIncrementCounter( "ZP10005" ) );
        // app type other than 1: the button does nothing
        StartApp.waitUntil( () -> false, 200 );
        ShadowToast.reset();
        shadowOf( SmsManager.getDefault() ).clearLastSentTextMessageParams();
        addApp( "ZP10034", 8, 0, "0", 9, "2", "1" );
        chg( "ZP10034", 0 ).findViewById( R.id.tiaozhan_time ).performClick();
        StartApp.waitUntil( () -> false, 200 );
        // Nothing was shown or sent; the seed is still SEED and the counter still 9.
        assertNull( ShadowToast.getTextOfLatestToast() );
        assertNull( sms() );
        assertEquals( SEED, db.getSeedByAppId( "ZP10034" ) );
        assertEquals( 9, db.getAndIncrementCounter( "ZP10034" ) );
    }

    @Test
    public void audioPlaysTheCodeOnceOneExists() throws Exception
    {
        addApp( "ZP10035", 6, 0, "1", 3, "0", "1" );
        Activity a = chg( "ZP10035", 0 );
        a.findViewById( R.id.tiaozhan_audio ).performClick();
        // A 300 ms pause; no tone played because no code was on screen yet.
        StartApp.waitUntil( () -> false, 300 );
        assertEquals( 0, ShadowToneGenerator.getPlayedTones().size() );
        String otp = get( a, null );
        a.findViewById( R.id.tiaozhan_audio ).performClick();
        // Once a code is shown, one tone per digit is expected within 6 seconds.
        StartApp.waitUntil( () -> ShadowToneGenerator.getPlayedTones().size() == 6, 6000 );
        StringBuilder played = new StringBuilder();
        for ( ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones() )
            played.append( t.type() - android.media.ToneGenerator.TONE_DTMF_0 );
        // Key type 1 with a counter of 3: the ID is be8(3) alone.
        assertEquals( code( workKey( KEY01, SEED ), 6, be8( 3 ) ), otp );
        assertEquals( otp, played.toString() );
    }

    static final int[] WHEEL = {R.id.imageView_1, R.id.imageView_2, R.id.imageView_3, R.id.imageView_4,
            R.id.imageView_5, R.id.imageView_6, R.id.imageView_7, R.id.imageView_8};
    /**
     * The toast prefix, to which the screen appends the offset and "s".
     */
    static final String SYNCED = "OTP时间与后台时间同步成功! 当前系统时间误差为:";
    /**
     * Kept so that tearDown can stop the time screen a test opened.
     */
    ActivityController<? extends Activity> wheel;

    @After
    public void tearDown()
    {
        if ( wheel != null )
            wheel.pause().stop().destroy(); // ends the countdown thread
    }

    static long now()
    {
        // Device time in whole seconds; the time code uses t / 30 as its step.
        return Calendar.getInstance().getTimeInMillis() / 1000L;
    }

    /** The screen shows the key type 0 time code (ID = device id, 30-second step) and the clock of a moment between from and to (seconds, offset included). */
    static void assertCodeAndClock( Activity a, int len, long from, long to ) throws Exception
    {
        List<String> codes = new ArrayList<>(), times = new ArrayList<>();
        // Every second from from to to is a candidate, since the screen may refresh within the
        // window; code and clock each need to match some second in it.
        for ( long t = from; t <= to; t++ )
        {
            codes.add( code( workKey( KEY01, SEED ), len, ICCID, be8( t / 30 ) ) );
            times.add( new SimpleDateFormat( "HH:mm:ss" ).format( new Date( t * 1000 ) ) );
        }
        assertTrue( codes.contains( shown( a, WHEEL ) ) );
        String clock = text( a, R.id.tokenwheel_tv2 ).trim();
        assertTrue( clock + " not in " + times, times.contains( clock ) );
    }

    private WheelotpActivity openWheel( String id ) throws Exception
    {
        wheel = open( id );
        // The screen is returned only after the countdown text reads 29 seconds, waiting up to 10
        // seconds.
        assertTrue( StartApp.waitUntil( () -> text( wheel.get(), R.id.tv ).equals( "口令将在 29 秒后刷新！" ), 10000 ) );
        return (WheelotpActivity) wheel.get();
    }

    @Test
    public void timeCodeCountdownClockAndTimeButton() throws Exception
    {
        addApp( "ZP10050", 8, 4, "0", 0, "0", "1" );
        long t0 = now();
        Activity a = openWheel( "ZP10050" );
        assertCodeAndClock( a, 8, t0, now() );
        // At 29 of 30 seconds left, integer arithmetic gives 2900 / 30 = 96.
        assertEquals( 96, ( (ProgressBar) a.findViewById( R.id.progress_horizontal ) ).getProgress() );
        a.findViewById( R.id.tokenwheel_time ).performClick();
        // nextStarted waits up to one second for the screen to start the next activity.
        assertEquals( UpdateTime.class.getName(), StartApp.nextStarted( a, 1000 ).getComponent().getClassName() );
    }

    @Test
    public void pickedTimeIsStoredShownAndUsedByTheNextCode() throws Exception
    {
        addApp( "ZP10051", 6, 4, "0", 0, "0", "1" );
        WheelotpActivity a = openWheel( "ZP10051" );
        a.findViewById( R.id.tokenwheel_time ).performClick();
        UpdateTime u = Robolectric.buildActivity( UpdateTime.class, StartApp.nextStarted( a, 1000 ) ).setup().get();
        Calendar pick = Calendar.getInstance();
        long before = now();
        u.findViewById( R.id.updatetime_jz ).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The current hour plus 5, wrapped past midnight: 21 becomes 2; pick keeps today's date,
        // so a wrapped hour falls earlier the same day and the offset comes out negative.
        int hour = ( pick.get( Calendar.HOUR_OF_DAY ) + 5 ) % 24;
        pick.set( Calendar.HOUR_OF_DAY, hour );
        pick.set( Calendar.MINUTE, 7 );
        picker.updateTime( hour, 7 );
        // The positive button commits the time; storing it and the toast may lag, hence the wait.
        picker.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
        StartApp.waitUntil( () -> ShadowToast.getTextOfLatestToast() != null, 1000 );
        // the picked hour and minute (seconds of the moment the picker opened) less the time now
        long offset = db.getSubTimeByAppId( "ZP10051" ), picked = pick.getTimeInMillis() / 1000;
        // picked - before is the largest the offset can be and picked - now() the smallest, each
        // widened by one second for truncation to whole seconds.
        assertTrue( offset + " vs " + ( picked - before ), offset >= picked - now() - 1 && offset <= picked - before + 1 );
        assertEquals( SYNCED + offset + "s", ShadowToast.getTextOfLatestToast() );

        // back on the code screen the countdown reaches the top of its cycle: code and clock follow the offset
        long t0 = now() + offset;
        // Posts message 0 with 30 seconds to the screen's handler to trigger the top-of-cycle
        // refresh without waiting up to 30 seconds for it.
        Message top = a.handler.obtainMessage( 0 );
        top.getData().putInt( "seconds", 30 );
        a.handler.sendMessage( top );
        // A 100 ms pause for the handler message to be processed.
        StartApp.waitUntil( () -> false, 100 );
        assertCodeAndClock( a, 6, t0, now() + offset );
    }

    @Test
    public void offsetKeepsAllSixtyFourBits()
    {
        addApp( "ZP10053", 8, 4, "0", 0, "0", "1" );
        // A value far above 2^31 comes back unchanged, so the stored offset is kept as a long.
        db.setSubTimeByAppId( 1700000000123L, "ZP10053" );
        assertEquals( 1700000000123L, db.getSubTimeByAppId( "ZP10053" ) );
    }

    @Test
    public void onlineSyncStoresServerOffsetAndReportsFailure() throws Exception
    {
        addApp( "ZP10052", 8, 4, "0", 0, "0", "1" );
        // A starting offset of 5000 shows that the sync really replaced it.
        db.setSubTimeByAppId( 5000, "ZP10052" );
        Intent i = new Intent( RuntimeEnvironment.getApplication(), UpdateTime.class ).putExtra( "appid", "ZP10052" );
        UpdateTime u = Robolectric.buildActivity( UpdateTime.class, i ).setup().get();
        u.findViewById( R.id.updatetime_jz_auto ).performClick();
        // progressDialog is a static field of UpdateTime, shown while the sync runs and hidden
        // once it ends.
        assertTrue( UpdateTime.progressDialog.isShowing() );
        assertTrue( StartApp.waitUntil( () -> ShadowToast.getTextOfLatestToast() != null, 8000 ) );
        assertFalse( UpdateTime.progressDialog.isShowing() );
        long offset = db.getSubTimeByAppId( "ZP10052" );
        assertTrue( "offset " + offset, offset >= -2 && offset <= 1 ); // the stand-in reads the same clock
        assertEquals( SYNCED + offset + "s", ShadowToast.getTextOfLatestToast() );

        // the service address does not resolve: the failure toast, the offset kept
        ShadowToast.reset();
        // Pointing SERV_URL at a host that does not resolve makes the next sync fail.
        db.getWritableDatabase().execSQL( "update T_INFO set SERV_URL=?", new Object[]{"http://no-such-host.example"} );
        u.findViewById( R.id.updatetime_jz_auto ).performClick();
        assertTrue( StartApp.waitUntil( () -> ShadowToast.getTextOfLatestToast() != null, 8000 ) );
        assertEquals( "自动获取标准时间失败，请稍后重试！", ShadowToast.getTextOfLatestToast() );
        // After the failure the offset from the first sync is still stored.
        assertEquals( offset, db.getSubTimeByAppId( "ZP10052" ) );
    }
}
