/*
 * Runs one Netty client connection to a gateway's IP on port 6668 and relays its events to an
 * IGwTransferCallback. run() blocks until the channel closes. The pipeline's router handler gets
 * this object as its ITCPConnect, and active() stores the context and reports the gateway online.
 * The volatile fields are shared by the event loop, run()'s thread and callers of control() or
 * onDestroy().
 */
package com.tuya.smart.android.hardware.service;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.hardware.intranet.api.response.HResponse;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.hardware.intranet.frame.TuyaFrame;
import com.tuya.smart.android.hardware.intranet.handler.HeartbeatHandler;
import com.tuya.smart.android.hardware.intranet.handler.TuyaRequestHandler;
import com.tuya.smart.android.hardware.intranet.handler.TuyaResponseHandler;
import com.tuya.smart.android.hardware.intranet.handler.TuyaRouterHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * One TCP connection to a LAN gateway (port 6668). run() blocks its thread until the connection
 * ends, then reports the gateway offline unless onDestroy ended it.
 */
public class TCPConnect implements Runnable, ITCPConnect {
    private static final String TAG = "TCPConnectggg";
    private static final int PORT = 6668;

    private final HgwBean mGw;
    private final IGwTransferCallback mCallback;
    private final EventLoopGroup mGroup = new NioEventLoopGroup(1);
    private volatile ChannelHandlerContext mCtx;
    private volatile boolean mDestroyed;

    public TCPConnect(HgwBean gw, IGwTransferCallback callback) {
        mGw = gw;
        mCallback = callback;
    }

    @Override
    public void run() {
        try {
            // The decoder reads the 4-byte length at offset 12 and passes on 16 + length bytes,
            // stripping nothing. A reply with 10 data bytes has length 4 + 10 + 8 = 22, so it
            // arrives as one 38-byte buffer.
            Bootstrap bootstrap = new Bootstrap().group(mGroup).channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            // Decoder first: TuyaResponseHandler takes one whole frame per buffer.
                            ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(64 * 1024, 12, 4, 0, 0),
                                    new TuyaResponseHandler(), new TuyaRequestHandler(),
                                    new HeartbeatHandler(), new TuyaRouterHandler(TCPConnect.this));
                        }
                    });
            // Throws if the connect does not finish within 5 s; otherwise this thread waits until
            // the channel closes, by the gateway or by onDestroy.
            bootstrap.connect(mGw.getIp(), PORT).sync().channel().closeFuture().sync();
        } catch (Exception e) {
            L.e(TAG, "connect " + mGw.getGwId() + " failed: " + e.getMessage());
        } finally {
            mGroup.shutdownGracefully();
            // Reached after a failed connect and after a closed connection alike, so either way
            // the gateway is reported offline once.
            if (!mDestroyed) mCallback.onGwOnlineChanged(mGw.getGwId(), false);
        }
    }

    /**
     * Writes the frame if the connection is up; never blocks.
     */
    public void control(TuyaFrame frame) {
        ChannelHandlerContext ctx = mCtx;
        if (ctx != null && !mDestroyed) ctx.writeAndFlush(frame);
    }

    /**
     * Closes the connection without waiting (callers hold the service lock).
     */
    public void onDestroy() {
        // Set before closing so the finally in run(), woken by the close, skips the offline
        // report.
        mDestroyed = true;
        ChannelHandlerContext ctx = mCtx;
        if (ctx != null) ctx.channel().close();
        mGroup.shutdownGracefully();
    }

    @Override
    public void active(ChannelHandlerContext ctx) {
        // Stored before the online report so a control() made from that callback already finds the
        // connection.
        mCtx = ctx;
        mCallback.onGwOnlineChanged(mGw.getGwId(), true);
    }

    @Override
    public void response(HResponse response) {
        // Tagged with the gateway id so the shared callback can tell which gateway answered.
        response.setGwId(mGw.getGwId());
        mCallback.onResult(response);
    }
}
