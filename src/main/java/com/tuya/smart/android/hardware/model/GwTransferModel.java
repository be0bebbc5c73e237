/*
 * Runs the app side of LAN gateway discovery and control. startTCPService starts and binds
 * GwTransferService and opens a UDP listener on port 6666. The UDP handler gets this model as its
 * IBroadcastMonitor, so each gateway heard comes in through dataReceived and is passed to the
 * bound service. The service answers through mCallback, whose events go out on the SDK event bus.
 * mService is set only after the callback is registered and is cleared on disconnect or destroy,
 * so each remote call reads it once and treats null as unavailable.
 */
package com.tuya.smart.android.hardware.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.hardware.ITransferAidlInterface;
import com.tuya.smart.android.hardware.ITransferServiceAidlInterface;
import com.tuya.smart.android.hardware.api.IHardwareCheckCallback;
import com.tuya.smart.android.hardware.enums.ActiveEnum;
import com.tuya.smart.android.hardware.enums.FrameTypeEnum;
import com.tuya.smart.android.hardware.event.HgwResponseEventModel;
import com.tuya.smart.android.hardware.event.HgwUpdateEventModel;
import com.tuya.smart.android.hardware.intranet.api.request.HRequest;
import com.tuya.smart.android.hardware.intranet.api.response.HResponse;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.hardware.intranet.handler.UDPBroadcastHandler;
import com.tuya.smart.android.hardware.service.GwTransferService;
import com.tuya.smart.android.hardware.service.IBroadcastMonitor;
import com.tuya.smart.android.mvp.model.BaseModel;

import java.util.List;
import java.util.UUID;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;

/**
 * Starts and binds GwTransferService, listens for gateway broadcasts (UDP 6666) and hands the
 * found gateways to the service. Service callbacks are posted on the SDK event bus as
 * HgwUpdateEventModel / HgwResponseEventModel.
 */
public class GwTransferModel extends BaseModel implements ITransferModel, IBroadcastMonitor {
    private static final String TAG = "GwTransferModelggg";
    private static final int UDP_PORT = 6666;

    /**
     * Random for each instance. The service reads it through getAppId, and onDestroy passes it to
     * unRegisterCallback, so only this model's callback is removed.
     */
    private final String mAppId = UUID.randomUUID().toString();
    /**
     * volatile because the ServiceConnection callbacks write it while other threads, such as the
     * UDP receiver, read it.
     */
    private volatile ITransferServiceAidlInterface mService;
    /**
     * volatile for the same reason: setFilter may be called from any thread while dataReceived
     * reads the field.
     */
    private volatile IHardwareCheckCallback mFilter;
    /**
     * True only when bindService succeeded, so onDestroy unbinds only a connection that was
     * actually made.
     */
    private boolean mBound;
    private EventLoopGroup mUdpGroup;
    /**
     * Guarded by this object's lock, in both startUdp and onDestroy.
     */
    private Channel mUdpChannel;

    public GwTransferModel(Context context, SafeHandler handler) {
        super(context, handler);
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ITransferServiceAidlInterface service = ITransferServiceAidlInterface.Stub.asInterface(binder);
            // asInterface yields null for a null binder; the connection is then ignored and
            // mService stays null.
            if (service == null) return;
            try {
                // Registering before publishing mService means no caller reaches the service
                // before the service can call back.
                service.registerCallback(mCallback);
                mService = service;
            } catch (RemoteException e) {
                // On failure mService stays null, so the model acts as unbound until
                // checkServiceAndStart runs the start again.
                L.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared; the binding itself remains, and Android may reconnect
            // it later through onServiceConnected.
            mService = null;
        }
    };

    /**
     * Called by the service, possibly under its lock: only posts events, never calls back into it.
     */
    private final ITransferAidlInterface.Stub mCallback = new ITransferAidlInterface.Stub() {
        @Override
        public void gwOn(HgwBean gw) {
            TuyaSmartSdk.getEventBus().post(new HgwUpdateEventModel(gw, true));
        }

        @Override
        public void gwOff(HgwBean gw) {
            TuyaSmartSdk.getEventBus().post(new HgwUpdateEventModel(gw, false));
        }

        @Override
        public void response(String gwId, String devId, int type, int seq, int code, String data) {
            // Frame types the SDK does not know are dropped here.
            if (FrameTypeEnum.to(type) == null) return;
            // Flattens the callback arguments into one HResponse, so subscribers get a single
            // event object. Example: a STATUS frame, type 8 with code 0, arrives carrying its data
            // text.
            HResponse response = new HResponse();
            response.setGwId(gwId);
            response.setDevId(devId);
            response.setType(type);
            response.setSeq(seq);
            response.setCode(code);
            response.setData(data);
            TuyaSmartSdk.getEventBus().post(new HgwResponseEventModel(response));
        }

        @Override
        public String getAppId() {
            return mAppId;
        }
    };

    @Override
    public void startTCPService() {
        // Starting as well as binding keeps the service running after an unbind, until onDestroy
        // calls stopService.
        Intent intent = new Intent(mContext, GwTransferService.class);
        mContext.startService(intent);
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // UDP starts whatever the bind result is. Gateways heard before the connection completes
        // are dropped in dataReceived, because mService is still null.
        startUdp();
    }

    private synchronized void startUdp() {
        // An open channel is reused, so repeated calls from checkServiceAndStart do not bind the
        // port twice.
        if (mUdpChannel != null && mUdpChannel.isOpen()) return;
        // One event-loop thread serves the single datagram channel. The group is kept across
        // restarts until onDestroy.
        if (mUdpGroup == null) mUdpGroup = new NioEventLoopGroup(1);
        // bind(...).channel() returns without waiting for the bind. A failed bind leaves a closed
        // channel, which the next startUdp call sees and replaces.
        mUdpChannel = new Bootstrap().group(mUdpGroup).channel(NioDatagramChannel.class)
                .option(ChannelOption.SO_BROADCAST, true)
                .option(ChannelOption.SO_REUSEADDR, true)
                .handler(new UDPBroadcastHandler(this))
                .bind(UDP_PORT).channel();
    }

    /**
     * Activated gateways pass only if the filter accepts them; others always go to the service,
     * so they can be activated or configured.
     */
    @Override
    public void dataReceived(HgwBean gw) {
        // Fields are read once into locals, so a concurrent setFilter or disconnect cannot change
        // them between the check and the use.
        IHardwareCheckCallback filter = mFilter;
        // Example: an activated gateway rejected by the filter returns here. An unactivated
        // gateway, or any gateway while no filter is set, goes on.
        if (gw.getActive() == ActiveEnum.ACTIVED.type && filter != null && !filter.isOk(gw)) return;
        ITransferServiceAidlInterface service = mService;
        // Broadcasts that arrive while unbound are dropped, not queued.
        if (service == null) return;
        try {
            service.addGw(gw);
        } catch (RemoteException e) {
            L.e(TAG, e.getMessage());
        }
    }

    @Override
    public void setFilter(IHardwareCheckCallback hardwareCheckCallback) {
        mFilter = hardwareCheckCallback;
    }

    @Override
    public List<HgwBean> queryGw() {
        ITransferServiceAidlInterface service = mService;
        try {
            // null means either no connection or a failed remote call; callers cannot tell this
            // apart from the service having no gateways.
            return service == null ? null : service.queryGw();
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    public HgwBean getGw(String gwId) {
        ITransferServiceAidlInterface service = mService;
        try {
            return service == null ? null : service.getGw(gwId);
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    public void deleteGw(String gwId) {
        ITransferServiceAidlInterface service = mService;
        try {
            if (service != null) service.deleteGw(gwId);
        } catch (RemoteException e) {
            L.e(TAG, e.getMessage());
        }
    }

    @Override
    public boolean control(HRequest request) {
        ITransferServiceAidlInterface service = mService;
        try {
            // Only gwId, type and data are forwarded; the other two arguments are passed as null.
            // The result is false when unbound or when the remote call fails.
            return service != null && service.control(request.getGwId(), null, null, request.getType(), request.getData());
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public void checkServiceAndStart() {
        ITransferServiceAidlInterface service = mService;
        // A held reference whose binder has died counts as missing. It is cleared, and the full
        // start runs again, which also rebinds and restarts UDP.
        if (service == null || !service.asBinder().isBinderAlive()) {
            mService = null;
            startTCPService();
        } else {
            // With a live service, only the UDP listener is restored, and only if it is closed.
            startUdp();
        }
    }

    @Override
    public void onDestroy() {
        ITransferServiceAidlInterface service = mService;
        // Cleared first, so concurrent callers see the model as unbound during teardown.
        mService = null;
        try {
            // Unregisters by app id before unbinding, while the binder can still be used.
            if (service != null) service.unRegisterCallback(mAppId);
        } catch (RemoteException e) {
            L.e(TAG, e.getMessage());
        }
        if (mBound) mContext.unbindService(mConnection);
        mBound = false;
        mContext.stopService(new Intent(mContext, GwTransferService.class));
        // Uses the same lock as startUdp, so a concurrent restart cannot open a channel on a group
        // that is shutting down.
        synchronized (this) {
            if (mUdpChannel != null) mUdpChannel.close();
            if (mUdpGroup != null) mUdpGroup.shutdownGracefully();
            mUdpChannel = null;
            mUdpGroup = null;
        }
    }
}
