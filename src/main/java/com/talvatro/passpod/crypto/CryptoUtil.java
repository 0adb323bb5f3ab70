/*
 * Byte, hex and number helpers plus DES/DESede encryption, all static and stateless. hexToBytes
 * and the hex form of encrypt work as a pair: hex strings are parsed into bytes, encrypted in ECB
 * mode and written back as upper-case hex through HEX_DIGITS. bytesToLong and formatEightDigits
 * together turn the leading four bytes of a digest into an eight-digit code. xorBlock supplies the
 * 16-byte XOR step used for CBC chaining.
 */
package com.talvatro.passpod.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    /**
     * Indexed by a nibble value 0 to 15; the upper-case letters are why hex output from encrypt is
     * always upper case.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Reads only b[0..3] as an unsigned big-endian 32-bit value, so the result lies in
     * 0..4294967295 and b needs at least four bytes. Masking with 0xFF keeps byte 0x80 as 128
     * rather than -128. Example: {1, 2, 3, 4} gives 16909060.
     */
    public static long bytesToLong(byte[] b) {
        return ((long) (b[0] & 0xFF)) << 24 | ((long) (b[1] & 0xFF)) << 16
            | ((long) (b[2] & 0xFF)) << 8 | ((long) (b[3] & 0xFF));
    }

    /**
     * Big-endian, most significant byte first; unsigned shifts keep the two's-complement bits of
     * negative values. Example: 258 gives {0, 0, 0, 0, 0, 0, 1, 2}.
     */
    public static byte[] longToBytes(long l) {
        byte[] result = new byte[8];
        result[0] = (byte) (l >>> 56);
        result[1] = (byte) (l >>> 48);
        result[2] = (byte) (l >>> 40);
        result[3] = (byte) (l >>> 32);
        result[4] = (byte) (l >>> 24);
        result[5] = (byte) (l >>> 16);
        result[6] = (byte) (l >>> 8);
        result[7] = (byte) (l);
        return result;
    }

    /**
     * Parses pairs of hex digits, high nibble first, accepting either letter case. An odd length
     * throws, and an empty string gives an empty array. Example: "1aF0" gives {0x1A, (byte) 0xF0}.
     */
    public static byte[] hexToBytes(String hs) {
        int len = hs.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException(
                "Hex string has incorrect length, required to be divisible by two: "
                    + len);
        }
        int bytesLen = len / 2;
        byte[] result = new byte[bytesLen];
        byte[] hexChars = new byte[2];

        // l walks the string separately from i, advancing two characters per output byte.
        int l = 0;

        for (int i = 0; i < bytesLen; i++) {
            int j = 0;
            while (j < 2) {
                char theChar = hs.charAt(l++);
                switch (theChar) {
                    case '0':
                        hexChars[j] = 0;
                        break;
                    case '1':
                        hexChars[j] = 1;
                        break;
                    case '2':
                        hexChars[j] = 2;
                        break;
                    case '3':
                        hexChars[j] = 3;
                        break;
                    case '4':
                        hexChars[j] = 4;
                        break;
                    case '5':
                        hexChars[j] = 5;
                        break;
                    case '6':
                        hexChars[j] = 6;
                        break;
                    case '7':
                        hexChars[j] = 7;
                        break;
                    case '8':
                        hexChars[j] = 8;
                        break;
                    case '9':
                        hexChars[j] = 9;
                        break;
                    case 'A':
                        hexChars[j] = 10;
                        break;
                    case 'a':
                        hexChars[j] = 10;
                        break;
                    case 'B':
                        hexChars[j] = 11;
                        break;
                    case 'b':
                        hexChars[j] = 11;
                        break;
                    case 'C':
                        hexChars[j] = 12;
                        break;
                    case 'c':
                        hexChars[j] = 12;
                        break;
                    case 'D':
                        hexChars[j] = 13;
                        break;
                    case 'd':
                        hexChars[j] = 13;
                        break;
                    case 'E':
                        hexChars[j] = 14;
                        break;
                    case 'e':
                        hexChars[j] = 14;
                        break;
                    case 'F':
                        hexChars[j] = 15;
                        break;
                    case 'f':
                        hexChars[j] = 15;
                        break;
                    default:
                        break;
                }
                j++;
            }

            // The high nibble is shifted left by four and OR-ed with the low one, so nibbles 1 and
            // 10 give 0x1A.
            result[i] = (byte) ((hexChars[0] << 4) | hexChars[1]);
        }

        return result;

    }

    /**
     * XORs exactly 16 bytes from each offset into a new array, leaving both inputs unchanged. Each
     * source needs 16 bytes past its offset, or ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] xorBlock(byte[] fromData, int fromOff, byte[] toData,
        int toOff) {
        byte[] ret = new byte[16];
        for (int i = 0; i < 16; i++) {
            ret[i] = (byte) (fromData[fromOff + i] ^ toData[toOff + i]);
        }
        return ret;
    }

    // Reduces the value to its last eight decimal digits, left-padded with zeros.
    public static String formatEightDigits(long value) {
        String fo = new String();
        // num becomes 10^8. For example, 4294967295 % 100000000 leaves 94967295, while 256 stays
        // 256 and is padded to "00000256".
        long num = 1;
        for (int i = 0; i < 8; i++) {
            num *= 10;
        }
        value = value % num;

        String strValue = Long.toString(value);

        StringBuffer buf = new StringBuffer();

        int l;
        // A short value gets 8 - length zeros in front; a value that already has eight digits is
        // returned as is.
        if (strValue.length() < 8) {
            for (int k = 0; k < 8 - strValue.length(); k++) {
                buf.append('0');
            }

            l = 0;
            while (l < strValue.length()) {
                char ch = strValue.charAt(l);
                buf.append(ch);
                ++l;
            }
            fo = buf.toString();
        } else {
            fo = Long.toString(value);
        }

        return fo;
    }

    // ECB encryption: DES for an 8-byte key, two-key DESede (K1K2K1) for a 16-byte key;
    // the data is zero-padded to whole 8-byte blocks.
    public static byte[] encrypt(byte[] key, byte[] data) {
        // The length is rounded up to a multiple of eight: 5 bytes give 8, 9 give 16 and 0 gives
        // an empty array. The new array starts zeroed, which supplies the padding.
        byte[] padded = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        try {
            Cipher cipher;
            if (key.length == 8) {
                cipher = Cipher.getInstance("DES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            } else {
                byte[] k = key;
                // A 16-byte key is widened to 24 bytes by appending its first 8 bytes. A key of
                // any other length except 8 goes to DESede unchanged and must already be a valid
                // DESede key.
                if (key.length == 16) {
                    k = new byte[24];
                    System.arraycopy(key, 0, k, 0, 16);
                    System.arraycopy(key, 0, k, 16, 8);
                }
                cipher = Cipher.getInstance("DESede/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            }
            return cipher.doFinal(padded);
        } catch (GeneralSecurityException e) {
            // Bad key lengths or unavailable algorithms surface as IllegalArgumentException, with
            // the cause attached.
            throw new IllegalArgumentException(e);
        }
    }

    // Hex in, upper-case hex out.
    public static String encrypt(String keyHex, String dataHex) {
        byte[] out = encrypt(hexToBytes(keyHex), hexToBytes(dataHex));
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < out.length; i++) {
            // Each output byte becomes two characters, high nibble first; masking after the shift
            // drops sign bits, so byte 0xF3 yields "F3".
            buf.append(HEX_DIGITS[(out[i] >> 4) & 0x0F]);
            buf.append(HEX_DIGITS[out[i] & 0x0F]);
        }
        return buf.toString();
    }
}
