/*
 * Four generate overloads differ only in how they build the ID bytes that follow the key in the
 * SM3 input. The ID is id followed by data, an 8-byte big-endian counter from
 * FileDownloader.prepare, raw data, or an optional time step, counter and challenge joined in that
 * order. All of them end in compute, which keeps no state, so calls may come in any order and from
 * any thread.
 */
package com.otp.core;

import com.talvatro.esafetoken.util.FileDownloader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * OTP core (GM/T 0021): S = SM3(key || ID), the OTP is the sum of S's eight big-endian 32-bit
 * words mod 2^32, mod 10^digits, left-padded with zeros.
 */
public final class OtpGenerator
{
    // ID = id || data
    public static String generate( byte[] key, byte[] id, byte[] data, int digits ) throws GeneralSecurityException
    {
        // ByteArrayOutputStream.write with an array and a range throws no IOException, so no try
        // block is needed here.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write( id, 0, id.length );
        buf.write( data, 0, data.length );
        return compute( key, buf.toByteArray(), digits );
    }

    public static String generate( byte[] key, long counter, int digits ) throws GeneralSecurityException
    {
        return compute( key, FileDownloader.prepare( counter ), digits );
    }

    public static String generate( byte[] key, byte[] data, int digits ) throws GeneralSecurityException
    {
        return compute( key, data, digits );
    }

    // ID = 8-byte time / interval, 4-byte counter, challenge bytes, each only where given
    public static String generate( Long time, Integer interval, Integer counter, String challenge, byte[] key, int digits )
            throws GeneralSecurityException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if ( time != null )
        {
            // Integer division gives the step number, e.g. time 95 with interval 30 gives step 3,
            // written as eight big-endian bytes.
            buf.write( FileDownloader.prepare( time / interval ), 0, 8 );
        }
        if ( counter != null )
        {
            buf.write( ByteBuffer.allocate( 4 ).putInt( counter ).array(), 0, 4 );
        }
        if ( challenge != null )
        {
            // getBytes uses the platform default charset.
            byte[] challengeBytes = challenge.getBytes();
            buf.write( challengeBytes, 0, challengeBytes.length );
        }
        return compute( key, buf.toByteArray(), digits );
    }

    private static String compute( byte[] key, byte[] id, int digits )
    {
        SM3Digest sm3 = new SM3Digest();
        sm3.update( key, 0, key.length );
        sm3.update( id, 0, id.length );
        byte[] s = new byte[32];
        sm3.doFinal( s, 0 );
        ByteBuffer words = ByteBuffer.wrap( s );
        long sum = 0;
        for ( int i = 0; i < 8; i++ )
        {
            sum += words.getInt() & 0xFFFFFFFFL;
        }
        // The sum of eight unsigned words can pass 32 bits, so it is masked first; e.g. a masked
        // sum of 3000000123 with digits 6 gives 123, formatted as 000123.
        long otp = ( sum & 0xFFFFFFFFL ) % (long) Math.pow( 10, digits );
        return String.format( "%0" + digits + "d", otp );
    }
}
