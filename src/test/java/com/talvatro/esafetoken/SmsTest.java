/*
 * Robolectric test of SMS handling: it builds a raw GSM deliver PDU, sends it as an ordered
 * SMS_RECEIVED broadcast and idles the main looper so the app's receiver runs. A second receiver
 * registered at priority -1 runs after default-priority receivers and records each body that
 * reaches it, which shows what the app lets through. The expected PIN is worked out independently
 * with DES over the same data and compared with what DatabaseHelper stores.
 */
package com.talvatro.esafetoken;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.telephony.SmsMessage;

import com.talvatro.esafetoken.database.DatabaseHelper;
import com.talvatro.passpod.crypto.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class SmsTest
{
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bodies seen by the low-priority receiver, in arrival order; the final assertion depends on
     * that order.
     */
    private final List<String> passedOn = new ArrayList<>();

    /** A GSM SMS-DELIVER PDU (no SMSC, national number, UCS-2 text). */
    private static byte[] pdu( String from, String text )
    {
        // Layout: SMSC length 0, first octet 0x04 (SMS-DELIVER), sender length in digits, then
        // type-of-address 0x81.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes( new byte[]{0x00, 0x04, (byte) from.length(), (byte) 0x81} );
        for ( int i = 0; i < from.length(); i += 2 )
        {
            // Digits are packed two per byte, low nibble first, and an odd last digit is padded
            // with 0xF; "10086" packs as 0x01, 0x68, 0xF6.
            int hi = i + 1 < from.length() ? from.charAt( i + 1 ) - '0' : 0xF;
            o.write( hi << 4 | ( from.charAt( i ) - '0' ) );
        }
        // PID 0 and DCS 0x08 select UCS-2, which is why the user data below is UTF-16BE and its
        // length byte counts bytes.
        o.writeBytes( new byte[]{0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00} );   // PID, DCS, timestamp
        byte[] ud = text.getBytes( StandardCharsets.UTF_16BE );
        o.write( ud.length );
        o.writeBytes( ud );
        return o.toByteArray();
    }

    private void receive( String from, String text )
    {
        Intent sms = new Intent( ACTION ).putExtra( "pdus", new Object[]{pdu( from, text )} ).putExtra( "format", "3gpp" );
        // Ordered broadcast, so a higher-priority receiver that aborts it stops the priority -1
        // recorder from seeing the message.
        app.sendOrderedBroadcast( sms, null );
        shadowOf( Looper.getMainLooper() ).idle();
    }

    @Test
    public void serviceSmsSetsTheDerivedPinAndOthersPass() throws Exception
    {
        IntentFilter later = new IntentFilter( ACTION );
        later.setPriority( -1 );
        app.registerReceiver( new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                passedOn.add( SmsMessage.createFromPdu(
                        (byte[]) ( (Object[]) intent.getSerializableExtra( "pdus" ) )[0] ).getDisplayMessageBody() );
            }
        }, later );
        DatabaseHelper db = new DatabaseHelper( app );

        String data = "00112233445566778899AABBCCDDEEFF";
        // No padding is needed because the 32 hex digits parse to 16 bytes, exactly two DES
        // blocks.
        Cipher des = Cipher.getInstance( "DES/ECB/NoPadding" );
        des.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( CryptoUtil.hexToBytes( "YOUR_SMS_KEY_HEX" ), "DES" ) );
        // The 16-byte ciphertext becomes 32 uppercase hex digits; characters 24 to 27 are the
        // first four hex digits of byte 12, giving the 4-character PIN.
        String pin = HexFormat.of().withUpperCase().formatHex( des.doFinal( HexFormat.of().parseHex( data ) ) ).substring( 24, 28 );

        receive( "10690000000", "r" + data );
        assertEquals( 1, db.getPwdState() );
        assertEquals( pin, db.getPwd() );

        // Resets the state so the checks below show that none of the next messages sets it again.
        db.setPwdState( 0 );
        // Only "hello" from the service number and the same payload from 10086 reach the recorder;
        // the other two service-number messages are not passed on.
        receive( "10690000000", "<msg>1</msg>" );
        receive( "10690000000", "hello" );
        receive( "10086", "r" + data );
        assertEquals( List.of( "hello", "r" + data ), passedOn );
        assertEquals( 0, db.getPwdState() );
    }
}
