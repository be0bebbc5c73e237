package com.caldato.inkbirdsmartcontroller;

/**
 * Standard Base64 (RFC 4648, with '=' padding, no line breaks) for the payload of data point "1".
 */
public class Base64 {

    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decodeBase64(byte[] base64Ascii) {
        return java.util.Base64.getDecoder().decode(base64Ascii);
    }
}
