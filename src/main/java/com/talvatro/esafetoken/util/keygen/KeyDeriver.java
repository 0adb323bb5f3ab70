/*
 * Hashes the serial number followed by the current time in decimal milliseconds with SM3 and keeps
 * the first 16 of the 32 hash bytes, as 32 upper-case hex characters. The same serial in the same
 * millisecond gives the same key.
 */
package com.talvatro.esafetoken.util.keygen;

import com.talvatro.esafetoken.hex.HexCodec;

import java.util.Arrays;

import org.bouncycastle.crypto.digests.SM3Digest;

public final class KeyDeriver
{
    // a fresh 16-byte working key as hex: the first half of SM3(serial || current time)
    public static String derive( String serialNo )
    {
        // getBytes uses the platform default charset.
        byte[] data = ( serialNo + System.currentTimeMillis() ).getBytes();
        SM3Digest sm3 = new SM3Digest();
        sm3.update( data, 0, data.length );
        byte[] hash = new byte[32];
        sm3.doFinal( hash, 0 );
        return new String( HexCodec.encode( Arrays.copyOf( hash, 16 ) ) ).toUpperCase();
    }
}
