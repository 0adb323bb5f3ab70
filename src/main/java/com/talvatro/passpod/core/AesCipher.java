/*
 * Encrypts and decrypts strings with AES under a key derived from a seed string, and carries the
 * ciphertext as uppercase hex. encrypt and decrypt both turn the seed bytes into a key through
 * deriveKey, so decrypt only recovers text when it derives the same key encrypt did. encrypt
 * hex-encodes the cipher output through toHex, and decrypt parses that hex back two characters at
 * a time. Both return null on empty input or on any exception, which is printed and swallowed. The
 * singleton holds no state, since every working method is static.
 */
package com.talvatro.passpod.core;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
  private static AesCipher instance;

  public static synchronized AesCipher getInstance()
  {
     if(instance == null){
      instance = new AesCipher();
     }
     return instance;
  }

  /**
   * Returns null when seed or cleartext is empty or when any step throws. A null argument passes
   * the empty check, fails on getBytes inside the try, and so also yields null.
   */
  public static String encrypt(String seed, String cleartext){
    String result = null;
    if(!"".equals(seed) && !"".equals(cleartext)){
      try{
        byte[] rawKey = deriveKey(seed.getBytes());
        byte[] rawCleartext = cleartext.getBytes();
        SecretKeySpec skeySpec     = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        result = toHex(cipher.doFinal(rawCleartext));
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    return result;
  }
  
  /**
   * The SHA1PRNG instance is seeded before kgen.init, so the 128-bit key is drawn from that seeded
   * generator; the result is 16 raw key bytes.
   */
  private static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException {
    KeyGenerator kgen = KeyGenerator.getInstance("AES");
    SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
    secureRandom.setSeed(seed);
    kgen.init(128, secureRandom);
    SecretKey skey = kgen.generateKey();
    return skey.getEncoded();
  }

  public static String decrypt(String seed, String encrypted){
    String result = null;
    if(!"".equals(seed) && !"".equals(encrypted)){
      try{
        byte[] rawKey = deriveKey(seed.getBytes());
        // Each byte takes two hex characters, so "0AFF" gives two bytes. With an odd length the
        // last character is dropped by the integer division.
        byte[] enc = new byte[encrypted.length() / 2];
        for(int i = 0; i < enc.length; i++){
          // Parsing gives 0..255 and byteValue wraps anything above 127, e.g. "FF" gives 255,
          // which becomes -1.
          enc[i] = Integer.valueOf(encrypted.substring(i * 2, i * 2 + 2),16).byteValue();
        }
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(enc);
        // Decodes with the platform default charset, the same one encrypt used in getBytes.
        result = new String(decrypted);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    return result;
  }
  
  private static String toHex(byte[] raw) {
      final String HEXES = "0123456789ABCDEF";
      if (raw == null) {
          return "";
      }
      final StringBuffer hex = new StringBuffer(2 * raw.length);
      for (int index = 0; index < raw.length; index++) {
          // v is sign-extended, e.g. byte -1 becomes 0xFFFFFFFF, but the 0xF0 and 0x0F masks keep
          // only the low byte's two nibbles, giving "FF".
          int v = raw[index];
          hex.append(HEXES.charAt((v & 0xF0) >> 4)).append(HEXES.charAt((v & 0x0F)));
      }
      return hex.toString();
  }

  /**
   * Private, so getInstance is the only way to get an instance.
   */
  private AesCipher(){
  }

}
