package com.talvatro.passpod.crypto;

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

        b.a.a.a.b_2 digest = new b.a.a.a.b_2();
        byte[] norg = new byte[32];
        digest.a(bt, 0, bt.length);
        digest.a(bos, 0, bos.length);
        digest.a(norg);

        byte[] nnorg = new byte[32];
        digest.a(norg, 0, norg.length);
        digest.a(nnorg);

        return CryptoUtil.formatEightDigits(CryptoUtil.bytesToLong(nnorg));
    }

    // CBC decryption: the first 16 bytes of the hex input are the IV, the next 32 the cipher text.
    public static byte[] decrypt(String pk) {
        byte[] tpk = CryptoUtil.hexToBytes(pk);
        byte[] iv = new byte[16];
        byte[] desk = new byte[32];

        System.arraycopy(tpk, 0, iv, 0, 16);
        System.arraycopy(tpk, 16, desk, 0, 32);

        b.a.a.c.a_2 keyParameter = new b.a.a.c.a_2(KEY);

        b.a.a.b.a_2 blockCipher;
        blockCipher = new b.a.a.b.a_2();

        blockCipher.a(keyParameter);


        int i;
        if (desk.length % 16 != 0) {
            throw new IllegalArgumentException("length invalid");
        } else {
            i = desk.length / 16;

            byte[] data = new byte[desk.length];

            for (int o = 0; o < i; ++o) {

                if (o == 0) {
                    blockCipher.a(desk, 0, data, 0);

                    byte[] xorBlock = CryptoUtil.xorBlock(data, 0, iv, 0);
                    System.arraycopy(xorBlock, 0, data, 0, 16);

                } else {
                    blockCipher.a(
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
