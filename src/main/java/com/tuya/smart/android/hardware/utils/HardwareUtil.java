package com.tuya.smart.android.hardware.utils;

import com.tuya.smart.android.hardware.intranet.frame.TuyaFrame;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import io.netty.buffer.ByteBuf;

/**
 * LAN frame codec. Wire format (the gateway side follows it):
 * <pre>
 * Big-endian, every field a 4-byte int.
 *   app -> gateway:  0x000055AA | seq | type | length |        data | crc32 | 0x0000AA55
 *   gateway -> app:  0x000055AA | seq | type | length | code | data | crc32 | 0x0000AA55
 * length = bytes after the length field up to and including the suffix, so a frame is 16 + length
 *          bytes (app -> gateway: data + 8; gateway -> app: 4 + data + 8).
 * crc32  = java.util.zip.CRC32 of every byte before the crc field.
 * data   = UTF-8 text, may be empty: JSON, or for CONTROL with a local key the AES text
 *          (Base64 of AES/ECB/PKCS5Padding under the local key) of the JSON.
 * code   = 0 success, otherwise data is the error text.
 * seq    = the app's counter (heartbeat 0); a reply echoes it, nothing matches it.
 * type   = FrameTypeEnum: AP_CONFIG 1, ACTIVE 2, CONTROL 7, STATUS 8, HEART_BEAT 9, DP_QUERY 10;
 *          UDP discovery frames use 0 (not checked).
 * UDP 6666: the gateway broadcasts one gateway -> app frame a datagram, data the JSON of HgwBean
 *          {"gwId","ip","active" (0/1/2),"mode" (1 AP, 0 EC),"version"}.
 * TCP 6668: the gateway's port for all other frames. The app sends HEART_BEAT (empty data) on
 *          connect and every 10 s; ACTIVE, AP_CONFIG, CONTROL, DP_QUERY get a reply of the same
 *          type; replies and STATUS pushes carry {"devId":..} and, for DP_QUERY and STATUS,
 *          {"devId":..,"dps":{..}}.
 * </pre>
 */
public final class HardwareUtil {
    private static final int PREFIX = 0x000055AA;
    private static final int SUFFIX = 0x0000AA55;
    private static final AtomicInteger SEQ = new AtomicInteger(1);

    private HardwareUtil() {
    }

    public static byte[] encode(TuyaFrame frame) {
        byte[] data = frame.getData() == null ? new byte[0] : frame.getData();
        ByteBuffer buf = ByteBuffer.allocate(24 + data.length);
        buf.putInt(PREFIX).putInt(frame.getSeq()).putInt(frame.getType()).putInt(data.length + 8).put(data);
        buf.putInt(crc(buf.array(), 16 + data.length)).putInt(SUFFIX);
        return buf.array();
    }

    /**
     * Decodes one gateway -> app frame from the readable bytes; null if it is not valid.
     */
    public static TuyaFrame decode(ByteBuf byteBuf) {
        byte[] bytes = new byte[byteBuf.readableBytes()];
        byteBuf.getBytes(byteBuf.readerIndex(), bytes);
        if (bytes.length < 28) return null;
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        int length = buf.getInt(12);
        if (buf.getInt(0) != PREFIX || length < 12 || length > bytes.length - 16) return null;
        int end = 16 + length;
        if (buf.getInt(end - 4) != SUFFIX || buf.getInt(end - 8) != crc(bytes, end - 8)) return null;
        TuyaFrame frame = new TuyaFrame();
        frame.setSeq(buf.getInt(4));
        frame.setType(buf.getInt(8));
        frame.setCode(buf.getInt(16));
        byte[] data = new byte[length - 12];
        System.arraycopy(bytes, 20, data, 0, data.length);
        frame.setData(data);
        return frame;
    }

    /**
     * A UDP datagram holds one gateway -> app frame.
     */
    public static TuyaFrame decodeUDP(ByteBuf byteBuf) {
        return decode(byteBuf);
    }

    public static TuyaFrame buildTuyaFrame(int type, String data) {
        TuyaFrame frame = new TuyaFrame();
        frame.setSeq(SEQ.getAndIncrement());
        frame.setType(type);
        frame.setData(data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8));
        return frame;
    }

    private static int crc(byte[] bytes, int len) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes, 0, len);
        return (int) crc32.getValue();
    }
}
