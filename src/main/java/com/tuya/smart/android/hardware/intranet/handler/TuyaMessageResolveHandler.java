/*
 * Inbound handler whose channelRead casts each message to TuyaFrame and does nothing further with
 * it, so the frame does not reach any later handler.
 */
package com.tuya.smart.android.hardware.intranet.handler;

import com.tuya.smart.android.hardware.intranet.frame.TuyaFrame;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

/**
 * Tuya protocol process handler
 */

public class TuyaMessageResolveHandler extends ChannelHandlerAdapter {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        TuyaFrame frame = (TuyaFrame) msg;

    }

}
