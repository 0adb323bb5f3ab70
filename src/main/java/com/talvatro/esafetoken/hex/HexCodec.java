/*
 * Turns bytes into lower-case hex characters held as ASCII bytes; decoding is left to
 * CryptoUtil.hexToBytes.
 */
package com.talvatro.esafetoken.hex;

import com.talvatro.passpod.crypto.CryptoUtil;

public final class HexCodec
{
    // lower-case hex as ASCII bytes
    public static byte[] encode( byte[] data )
    {
        byte[] out = new byte[data.length * 2];
        for ( int i = 0; i < data.length; i++ )
        {
            // The shift sign-extends a negative byte, but the mask keeps only the high nibble;
            // e.g. 0xA5 becomes the bytes for a and 5.
            out[2 * i] = (byte) Character.forDigit( ( data[i] >> 4 ) & 0xF, 16 );
            out[2 * i + 1] = (byte) Character.forDigit( data[i] & 0xF, 16 );
        }
        return out;
    }

    public static byte[] decode( String hex )
    {
        return CryptoUtil.hexToBytes( hex );
    }
}
