package com.tuya.smart.android.common.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher with the gateway's local key as raw key bytes: ECB mode, PKCS5 padding,
 * UTF-8 text in, Base64 (standard, padded, one line) out. decrypt inverts encrypt.
 */
public class AESUtil {
    private String ALGO = "AES";
    private byte[] keyValue;

    public void setALGO(String algo) {
        ALGO = algo;
    }

    public void setKeyValue(byte[] keyValue) {
        this.keyValue = keyValue;
    }

    public String encrypt(String data) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8")));
    }

    public String decrypt(String data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data)), "UTF-8");
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGO + "/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyValue, ALGO));
        return cipher;
    }
}
