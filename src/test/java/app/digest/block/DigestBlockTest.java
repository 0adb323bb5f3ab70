/*
 * Checks a BlockDigest subclass's padding and length framing by recording, as text, what it passes
 * to its hooks and comparing that with the string framed builds. Each message length from 0 to 13
 * bytes is fed in two update calls at every split point, so the output must not depend on how the
 * input is chunked.
 */
package app.digest.block;

import static org.junit.Assert.assertEquals;

import java.util.*;

import org.junit.Test;

public class DigestBlockTest
{
    /** Records each 4-byte word handed to it, the bit length and the finish, as hex text. */
    static final class Recorder extends BlockDigest
    {
        final StringBuilder out = new StringBuilder();

        @Override
        protected void processBlock( byte[] in, int inOffset )
        {
            // Each block is read as four bytes from inOffset, so the expected frame splits into
            // words of 8 hex characters.
            out.append( HexFormat.of().formatHex( in, inOffset, inOffset + 4 ) ).append( ' ' );
        }

        @Override
        protected void processLength( long bitLength )
        {
            out.append( "len=" ).append( bitLength );
        }

        @Override
        protected void onFinish()
        {
            out.append( '.' );
        }
    }

    /** The message, then 0x80, then zeros to a whole word, in words; then the message's bit length. */
    private static String framed( byte[] msg )
    {
        // Worked example: bytes a1 to a5 give a1a2a3a4a5 plus 80, padded to a1a2a3a4a5800000 and
        // framed as a1a2a3a4 a5800000 len=40.; an empty message gives 80000000 len=0.
        String hex = HexFormat.of().formatHex( msg ) + "80";
        while ( hex.length() % 8 != 0 )
        {
            hex += "00";
        }
        // The regex adds a space after every 8 characters; 8L keeps the bit length a long.
        return hex.replaceAll( "(.{8})", "$1 " ) + "len=" + msg.length * 8L + ".";
    }

    @Test
    public void padsToAWholeWordAndFramesTheBitLengthHoweverTheInputIsSplit()
    {
        byte[] msg = new byte[13];
        for ( int i = 0; i < msg.length; i++ )
        {
            // Values from 0xA1 upward keep every byte distinct and nonzero, so a lost or misplaced
            // byte changes the text.
            msg[i] = (byte) ( 0xA1 + i );
        }
        for ( int n = 0; n <= msg.length; n++ )
        {
            for ( int cut = 0; cut <= n; cut++ )
            {
                Recorder digest = new Recorder();
                digest.update( msg, 0, cut );
                digest.update( msg, cut, n - cut );
                digest.finish();
                assertEquals( "n=" + n + " cut=" + cut, framed( Arrays.copyOf( msg, n ) ), digest.out.toString() );
            }
        }
        Recorder digest = new Recorder();
        // A message that is already whole words still gets a full extra word for the 0x80 marker.
        digest.update( new byte[8], 0, 8 );
        digest.finish();
        assertEquals( "00000000 00000000 80000000 len=64.", digest.out.toString() );
    }
}
