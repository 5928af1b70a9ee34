/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using a caller-given key and
 * a fixed IV, and carries the ciphertext as Base64 text. decryptAES reverses encryptAES only when
 * it is given the same key.
 */
package com.quasalix.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    // iv的String值必须为16位
    private static final String ivStr = "0123456789abcdef";
    /**
     * The key's UTF-8 bytes become the AES key, so their length must be a valid AES key size; for
     * example, a 16-character ASCII key gives a 128-bit key. getBytes() with no argument encodes
     * the plaintext in the platform default charset.
     */
    public static String encryptAES(final String methodName, final String key) throws Exception {
        //KEY值也需要16位
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // An IV for AES/CBC must be exactly 16 bytes, the AES block size.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivStr.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        return Base64.encodeToString(cipher.doFinal(methodName.getBytes()), Base64.DEFAULT);
    }
    public static String decryptAES(final String methodName, final String key) throws Exception {
        //KEY值也需要16位
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(ivStr.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        // A wrong key or damaged input can make doFinal throw, and the exception goes to the
        // caller.
        byte[] bs = Base64.decode(methodName, Base64.DEFAULT);
        return new String(cipher.doFinal(bs));
    }
}
