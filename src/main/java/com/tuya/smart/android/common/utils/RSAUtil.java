package com.tuya.smart.android.common.utils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA encryption of the login password with the key handed out by the cloud's token call.
 */
public class RSAUtil {
    private static PublicKey sPublicKey;

    /**
     * @param keySpec "modulus\nexponent", both decimal; the key is kept for the next encrypt
     */
    public static synchronized void generateRSAPublicKey(String keySpec) throws Exception {
        String[] parts = keySpec.split("\n");
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(parts[0].trim()), new BigInteger(parts[1].trim()));
        sPublicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /**
     * "RSA/ECB/PKCS1Padding" of the UTF-8 bytes of plain, as Base64.
     */
    public static synchronized String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sPublicKey);
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
    }
}
