/*
 * Produces eight-digit codes and decrypts seed data. digest runs a seed and a counter through SM3
 * twice, then reduces the result with CryptoUtil's bytesToLong and formatEightDigits. decrypt
 * parses a hex string and runs SM4 in CBC mode over a fixed two-block cipher text, using
 * CryptoUtil.xorBlock for chaining. All methods are static, and the only shared state is the
 * constant key used by decrypt.
 */
package com.talvatro.passpod.crypto;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public final class PasspodCrypto {
    // 128-bit key placeholder
    private static final byte[] KEY = new byte[]{(byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

    // Hashes the zero-padded seed and the time twice and turns the result into an 8-digit code.
    public static String digest(byte[] seed, long counter) {
        byte[] counterBytes = CryptoUtil.longToBytes(counter);
        // The seed must be at most 32 bytes, or the copy loop below runs past the end of
        // paddedSeed.
        byte[] paddedSeed = new byte[32];
        byte[] paddedCounter = new byte[32];
        for (int i = 0; i < paddedSeed.length; i++) {
            paddedSeed[i] = 0;
            paddedCounter[i] = 0;
        }
        for (int i = 0; i < seed.length; i++) {
            paddedSeed[i] = seed[i];
        }

        if (counterBytes != null) {
            // The eight counter bytes land at indices 24..31, making the counter a right-aligned
            // big-endian 256-bit number.
            System.arraycopy(counterBytes, 0, paddedCounter, paddedCounter.length - counterBytes.length, counterBytes.length);
        }

        SM3Digest digest = new SM3Digest();
        byte[] firstHash = new byte[32];
        digest.update(paddedSeed, 0, paddedSeed.length);
        digest.update(paddedCounter, 0, paddedCounter.length);
        digest.doFinal(firstHash, 0);

        // Bouncy Castle's doFinal resets the digest, so this second pass hashes only firstHash.
        byte[] secondHash = new byte[32];
        digest.update(firstHash, 0, firstHash.length);
        digest.doFinal(secondHash, 0);

        // Only the first four bytes of the second hash count: if they are 00 00 01 00, the code is
        // "00000256".
        return CryptoUtil.formatEightDigits(CryptoUtil.bytesToLong(secondHash));
    }

    // CBC decryption: the first 16 bytes of the hex input are the IV, the next 32 the cipher text.
    public static byte[] decrypt(String hexData) {
        // hexData needs at least 96 hex characters (48 bytes); anything beyond that is ignored,
        // and shorter input makes arraycopy throw.
        byte[] bytes = CryptoUtil.hexToBytes(hexData);
        byte[] iv = new byte[16];
        byte[] cipherText = new byte[32];

        System.arraycopy(bytes, 0, iv, 0, 16);
        System.arraycopy(bytes, 16, cipherText, 0, 32);

        KeyParameter keyParameter = new KeyParameter(KEY);

        SM4Engine blockCipher;
        blockCipher = new SM4Engine();

        // false selects decryption; CBC chaining is done by hand below because the engine works on
        // single 16-byte blocks.
        blockCipher.init(false, keyParameter);


        int blockCount;
        if (cipherText.length % 16 != 0) {
            throw new IllegalArgumentException("length invalid");
        } else {
            blockCount = cipherText.length / 16;

            byte[] data = new byte[cipherText.length];

            // Each plain block is the decrypted cipher block XOR the previous cipher block, with
            // the IV used for block 0; with 32 bytes this runs twice.
            for (int block = 0; block < blockCount; ++block) {

                if (block == 0) {
                    blockCipher.processBlock(cipherText, 0, data, 0);

                    byte[] xorBlock = CryptoUtil.xorBlock(data, 0, iv, 0);
                    System.arraycopy(xorBlock, 0, data, 0, 16);

                } else {
                    blockCipher.processBlock(
                            cipherText,
                            block * 16,
                            data,
                            block * 16
                    );

                    byte[] xorBlock = CryptoUtil.xorBlock(
                            data,
                            block * 16,
                            cipherText,
                            (block - 1) * 16
                    );

                    System.arraycopy(
                            xorBlock,
                            0,
                            data,
                            block * 16,
                            16
                    );
                }
            }

            // No padding is stripped; all 32 decrypted bytes are returned.
            return data;
        }
    }
}
