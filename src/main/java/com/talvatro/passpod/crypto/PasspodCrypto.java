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
    public static String digest(byte[] os, long t) {
        byte[] ti = CryptoUtil.longToBytes(t);
        byte[] bt = new byte[32];
        byte[] bos = new byte[32];
        for (int i = 0; i < bt.length; i++) {
            bt[i] = 0;
            bos[i] = 0;
        }
        for (int i = 0; i < os.length; i++) {
            bt[i] = os[i];
        }

        if (ti != null) {
            System.arraycopy(ti, 0, bos, bos.length - ti.length, ti.length);
        }

        SM3Digest digest = new SM3Digest();
        byte[] norg = new byte[32];
        digest.update(bt, 0, bt.length);
        digest.update(bos, 0, bos.length);
        digest.doFinal(norg, 0);

        byte[] nnorg = new byte[32];
        digest.update(norg, 0, norg.length);
        digest.doFinal(nnorg, 0);

        return CryptoUtil.formatEightDigits(CryptoUtil.bytesToLong(nnorg));
    }

    // CBC decryption: the first 16 bytes of the hex input are the IV, the next 32 the cipher text.
    public static byte[] decrypt(String pk) {
        byte[] tpk = CryptoUtil.hexToBytes(pk);
        byte[] iv = new byte[16];
        byte[] desk = new byte[32];

        System.arraycopy(tpk, 0, iv, 0, 16);
        System.arraycopy(tpk, 16, desk, 0, 32);

        KeyParameter keyParameter = new KeyParameter(KEY);

        SM4Engine blockCipher;
        blockCipher = new SM4Engine();

        blockCipher.init(false, keyParameter);


        int i;
        if (desk.length % 16 != 0) {
            throw new IllegalArgumentException("length invalid");
        } else {
            i = desk.length / 16;

            byte[] data = new byte[desk.length];

            for (int o = 0; o < i; ++o) {

                if (o == 0) {
                    blockCipher.processBlock(desk, 0, data, 0);

                    byte[] xorBlock = CryptoUtil.xorBlock(data, 0, iv, 0);
                    System.arraycopy(xorBlock, 0, data, 0, 16);

                } else {
                    blockCipher.processBlock(
                            desk,
                            o * 16,
                            data,
                            o * 16
                    );

                    byte[] xorBlock = CryptoUtil.xorBlock(
                            data,
                            o * 16,
                            desk,
                            (o - 1) * 16
                    );

                    System.arraycopy(
                            xorBlock,
                            0,
                            data,
                            o * 16,
                            16
                    );
                }
            }

            return data;
        }
    }
}
