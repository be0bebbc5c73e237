/*
 * Inbound decoder that turns each received ByteBuf into a TuyaFrame with HardwareUtil.decode and
 * passes the frame on. Buffers that decode to null are dropped without notice.
 */
package com.tuya.smart.android.hardware.intranet.handler;

import com.tuya.smart.android.hardware.intranet.frame.TuyaFrame;
import com.tuya.smart.android.hardware.utils.HardwareUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

public class TuyaResponseHandler extends ChannelHandlerAdapter {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        try {
            ByteBuf byteBuf = (ByteBuf) msg;
            TuyaFrame tuyaFrame = HardwareUtil.decode(byteBuf);
            if (tuyaFrame != null) {
                ctx.fireChannelRead(tuyaFrame);
            }
        } finally {
            // Release runs in finally, so the incoming buffer is freed in every case, including
            // when the cast or the decode throws, because the raw buffer itself is never
            // forwarded.
            ReferenceCountUtil.release(msg);
        }
    }
}
