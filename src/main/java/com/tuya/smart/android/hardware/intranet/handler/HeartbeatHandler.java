/*
 * Netty handler that keeps a channel alive by writing a heartbeat frame every 10 seconds while the
 * channel is active. It also stops incoming heartbeat frames from reaching later handlers.
 * channelActive starts the scheduled task, and channelInactive or an exception cancels it. All
 * three share the task through the volatile field, which is nulled after cancelling.
 */
package com.tuya.smart.android.hardware.intranet.handler;

import com.tuya.smart.android.hardware.enums.FrameTypeEnum;
import com.tuya.smart.android.hardware.intranet.frame.TuyaFrame;
import com.tuya.smart.android.hardware.intranet.frame.TuyaFrameBuilder;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HeartbeatHandler extends ChannelHandlerAdapter {
    private volatile ScheduledFuture<?> heartBeat;

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // An initial delay of 0 sends the first heartbeat at once, and the task runs on the
        // channel's own executor, so each write happens on its event loop.
        heartBeat = ctx.executor().scheduleAtFixedRate(new HeartBeat(ctx), 0, 10000, TimeUnit.MILLISECONDS);
        ctx.fireChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (heartBeat != null) {
            heartBeat.cancel(true);
            heartBeat = null;
        }
        ctx.fireChannelInactive();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        TuyaFrame tuyaFrame = (TuyaFrame) msg;
        // Heartbeat frames from the peer end here, and every other frame type is passed on
        // unchanged.
        if (FrameTypeEnum.to(tuyaFrame.getType()) != FrameTypeEnum.HEART_BEAT) {
            ctx.fireChannelRead(tuyaFrame);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        if (heartBeat != null) {
            heartBeat.cancel(true);
            heartBeat = null;
        }
        ctx.fireExceptionCaught(cause);
    }

    class HeartBeat implements Runnable {
        private ChannelHandlerContext mChannelHandlerContext;

        public HeartBeat(ChannelHandlerContext channelHandlerContext) {
            this.mChannelHandlerContext = channelHandlerContext;
        }

        @Override
        public void run() {
            mChannelHandlerContext.writeAndFlush(TuyaFrameBuilder.heartBeat());
        }
    }

}
