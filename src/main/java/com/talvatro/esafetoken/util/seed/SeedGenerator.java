/*
 * Draws 16 bytes from a new SecureRandom that has been given the iccid bytes as seed material, and
 * returns them as 32 upper-case hex characters.
 */
package com.talvatro.esafetoken.util.seed;

import com.talvatro.esafetoken.hex.HexCodec;

import java.security.SecureRandom;

public final class SeedGenerator
{
    // a fresh 16-byte seed as hex, from SecureRandom mixed with the iccid
    public static String generate( String iccid )
    {
        SecureRandom random = new SecureRandom();
        random.setSeed( iccid.getBytes() );
        byte[] seed = new byte[16];
        random.nextBytes( seed );
        return new String( HexCodec.encode( seed ) ).toUpperCase();
    }
}
