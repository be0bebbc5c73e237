/*
 * Outbound encoder: each TuyaFrame written to the channel is turned into bytes by
 * HardwareUtil.encode and appended to the buffer that Netty sends.
 */
package com.tuya.smart.android.hardware.intranet.handler;

import com.tuya.smart.android.hardware.intranet.frame.TuyaFrame;
import com.tuya.smart.android.hardware.utils.HardwareUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class TuyaRequestHandler extends MessageToByteEncoder<TuyaFrame> {
    @Override
    protected void encode(ChannelHandlerContext ctx, TuyaFrame msg, ByteBuf out) throws Exception {
        out.writeBytes(HardwareUtil.encode(msg));
    }
}
