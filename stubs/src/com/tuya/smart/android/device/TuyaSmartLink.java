package com.tuya.smart.android.device;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.network.TuyaSmartNetWork;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * Replacement for the SDK's native smart-link sender, which no registry serves. Instead of coding
 * the Wi-Fi credentials into radio packets, it sends them as one UDP datagram, UTF-8 JSON
 * {"ssid":"..","passwd":"..","token":"<region+token+secret>"}, to
 * TuyaSmartNetWork.getSmartLinkHost():getSmartLinkPort() about every 1000 ms until sendStatusStop().
 */
public class TuyaSmartLink {
    private static final Object LOCK = new Object();
    private static int sGeneration;

    /**
     * Blocks while sending. The int arguments tune the native radio coding and are not used here.
     *
     * @return 1 when stopped after sending, 0 on an exception
     */
    public static int smartLink(String ssid, String password, String token, int a, int b, int c, int d, int e) {
        int generation;
        synchronized (LOCK) {
            generation = sGeneration;
        }
        JSONObject json = new JSONObject();
        json.put("ssid", ssid);
        json.put("passwd", password);
        json.put("token", token);
        byte[] payload = json.toJSONString().getBytes(Charset.forName("UTF-8"));
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            DatagramPacket packet = new DatagramPacket(payload, payload.length,
                    InetAddress.getByName(TuyaSmartNetWork.getSmartLinkHost()), TuyaSmartNetWork.getSmartLinkPort());
            while (true) {
                socket.send(packet);
                synchronized (LOCK) {
                    if (generation == sGeneration) {
                        LOCK.wait(1000);
                    }
                    if (generation != sGeneration) {
                        return 1;
                    }
                }
            }
        } catch (Exception ex) {
            return 0;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Ends every send running now; safe from any thread.
     */
    public static void sendStatusStop() {
        synchronized (LOCK) {
            sGeneration++;
            LOCK.notifyAll();
        }
    }
}
