package com.tuya.smart.android.hardware.service;

import com.tuya.smart.android.hardware.intranet.api.response.HResponse;

import io.netty.channel.ChannelHandlerContext;

/**
 * Events of one gateway TCP connection, reported by its pipeline.
 */
public interface ITCPConnect {
    void active(ChannelHandlerContext ctx);

    void response(HResponse response);
}
