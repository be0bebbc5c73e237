/*
 * Final inbound step of the TCP link. It converts each decoded TuyaFrame into an HResponse and
 * hands it to the ITCPConnect given in the constructor, which is also given the context when the
 * channel becomes active. Exceptions are logged and close the channel.
 */
package com.tuya.smart.android.hardware.intranet.handler;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.hardware.intranet.api.response.HResponse;
import com.tuya.smart.android.hardware.intranet.frame.TuyaFrame;
import com.tuya.smart.android.hardware.service.ITCPConnect;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

public class TuyaRouterHandler extends ChannelHandlerAdapter {

    private static final String TAG = "TCPConnectggg";

    private ITCPConnect mTCPConnect;

    public TuyaRouterHandler(ITCPConnect tcpConnect) {
        mTCPConnect = tcpConnect;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // The connect object receives the context, and the activation event is not fired further
        // down the pipeline.
        mTCPConnect.active(ctx);
    }

    @Override
    public void close(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
        ctx.close(promise);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        TuyaFrame tuyaFrame = (TuyaFrame) msg;
        HResponse response = new HResponse();
        response.setCode(tuyaFrame.getCode());
        // The payload bytes are turned into text with the platform default charset.
        response.setData(new String(tuyaFrame.getData()));

        // The device id is read only for code 0 with a non-empty body. If that body is not valid
        // JSON, the error is logged and devId stays unset, but the response is still delivered
        // with its seq and type.
        if (response.code == 0
                && !TextUtils.isEmpty(response.getData())) {
            String devId = null;
            try {
                devId = JSONObject.parseObject(response.getData()).getString("devId");
                response.setDevId(devId);
            } catch (Exception e) {
                Log.e(TAG, "TCPConnect json exp : " + e.getMessage());
            }
        }
        response.setSeq(tuyaFrame.getSeq());
        response.setType(tuyaFrame.getType());
        mTCPConnect.response(response);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        L.d(TAG, "TCPConnect handler Exception  " + cause.getMessage());
        ctx.close();
    }
}
