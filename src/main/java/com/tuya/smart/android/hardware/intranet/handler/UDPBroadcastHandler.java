/*
 * Listens for UDP datagrams and decodes each one with HardwareUtil.decodeUDP. It parses the frame
 * payload as JSON into an HgwBean stamped with the current time and reports the bean to the
 * IBroadcastMonitor. Datagrams that fail to decode or parse are logged and dropped, and channel
 * exceptions are only logged.
 */
package com.tuya.smart.android.hardware.intranet.handler;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.hardware.intranet.frame.TuyaFrame;
import com.tuya.smart.android.hardware.service.IBroadcastMonitor;
import com.tuya.smart.android.hardware.utils.HardwareUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

public class UDPBroadcastHandler extends SimpleChannelInboundHandler<DatagramPacket> {

    public static final String TAG = "UDPBroadcastHandlerggg";

    private IBroadcastMonitor mBroadcastMonitor;

    public UDPBroadcastHandler(IBroadcastMonitor broadcastMonitor) {
        // Passing true makes the base class release each incoming packet after messageReceived
        // returns.
        super(true);
        mBroadcastMonitor = broadcastMonitor;
    }


    @Override
    protected void messageReceived(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
        // Decoding works on a copy of the packet content, which is released right after decodeUDP,
        // while the original packet is freed by auto-release.
        ByteBuf byteBuf = msg.copy().content();

        TuyaFrame result = HardwareUtil.decodeUDP(byteBuf);
        byteBuf.release();
        if (result != null) {
            try {
                HgwBean hgwBean = JSONObject.parseObject(new String(result.getData()), HgwBean.class);
                hgwBean.setLastSeenTime(System.currentTimeMillis());
                // Calls into the monitor are serialized on this handler instance.
                synchronized (this) {
                    mBroadcastMonitor.dataReceived(hgwBean);
                }
            } catch (Exception e) {
                L.e(TAG, "UDP decode error: " + e.getMessage());
            }
        } else {
            L.e(TAG, "UDP decode error");
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        L.e(TAG, "udp exceptionCaught" + cause.getMessage());
    }
}
