package standin;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in gateway helpers (test class path only): hex text, the MQTT signature, AES under a
 * gateway's local key, the device's number encodings and the LAN frame, each as written in
 * HexUtil's and HardwareUtil's top comments. Kept separate from the app's classes on purpose.
 */
final class GwUtil {
    private GwUtil() {
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xFF));
        return sb.toString();
    }

    static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Lower-case hex SHA-256 of "data=..&gwId=..&protocol=..&pv=..&t=..&key=<localKey>". */
    static String sign(String data, String gwId, int protocol, String pv, long t, String key) throws Exception {
        String s = "data=" + data + "&gwId=" + gwId + "&protocol=" + protocol + "&pv=" + pv + "&t=" + t + "&key=" + key;
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
            sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    static String encrypt(String plain, String key) throws Exception {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text, String key) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return c;
    }

    /** Signed temperature in tenths -> 3 bytes: sign (00 / 01), then |tenths| as LE16. */
    static String temp(int tenths) {
        int a = Math.abs(tenths);
        return String.format("%02X%02X%02X", tenths < 0 ? 1 : 0, a & 0xFF, (a >> 8) & 0xFF);
    }

    /** Inverse of {@link #temp}, reading 6 hex digits at {@code at}. */
    static int temp(String hex, int at) {
        int a = Integer.parseInt(hex.substring(at + 4, at + 6) + hex.substring(at + 2, at + 4), 16);
        return hex.startsWith("00", at) ? a : -a;
    }

    /** LE16 of 4 hex digits at {@code at}. */
    static int le16(String hex, int at) {
        return Integer.parseInt(hex.substring(at + 2, at + 4) + hex.substring(at, at + 2), 16);
    }

    static String le16(int v) {
        return String.format("%02X%02X", v & 0xFF, (v >> 8) & 0xFF);
    }

    /** LE32 of 8 hex digits at {@code at}, unsigned. */
    static long le32(String hex, int at) {
        return Long.parseLong(hex.substring(at + 6, at + 8) + hex.substring(at + 4, at + 6)
                + hex.substring(at + 2, at + 4) + hex.substring(at, at + 2), 16);
    }

    /** One gateway -> app LAN frame: 55AA prefix, seq, type, length, code, data, crc32, AA55 suffix. */
    static byte[] lanFrame(int seq, int type, int code, String data) {
        byte[] d = data.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(28 + d.length);
        b.putInt(0x000055AA).putInt(seq).putInt(type).putInt(d.length + 12).putInt(code).put(d);
        CRC32 crc = new CRC32();
        crc.update(b.array(), 0, 20 + d.length);
        b.putInt((int) crc.getValue()).putInt(0x0000AA55);
        return b.array();
    }
}
