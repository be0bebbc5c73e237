/*
 * Tracks gateways for bound clients and relays traffic to them over one TCP connection per
 * gateway. A client registers a callback and adds a gateway through the binder. The gateway is
 * then parked as offline, and a TCPConnect for it is started on the thread pool. TCPConnect
 * reports back through onGwOnlineChanged, which moves the gateway between the offline and live
 * maps and tells every callback, and through onResult, which sends each response to every
 * callback. Commands from control reach a gateway only while it is live and has a connection, and
 * one read-write lock guards all maps and the callback list.
 */
package com.tuya.smart.android.hardware.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.hardware.ITransferAidlInterface;
import com.tuya.smart.android.hardware.ITransferServiceAidlInterface;
import com.tuya.smart.android.hardware.intranet.api.response.HResponse;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.hardware.utils.HardwareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * des: 维护网关状态 以及转发tcp数据
 */

public class GwTransferService extends Service implements IGwTransferCallback {
    public static final String TAG = "GwTransferServiceggg";
    /**
     * Callbacks of bound clients, told of every gateway change and response in registration order;
     * nothing stops two entries sharing an app id.
     */
    private List<ITransferAidlInterface> mTransfer;
    private ExecutorService mExecutorService;
    /**
     * Only gateways in this map answer getGw, queryGw and control.
     */
    private Map<String, HgwBean> liveGw;  //在线网关
    private Map<String, HgwBean> offlineGw; //离线网关
    private Map<String, TCPConnect> mTCPConnectMap; //网关与tcp的连接map
    /**
     * Fair mode hands the lock to waiting threads roughly in arrival order. Being reentrant lets
     * addGw call buildConnect while already holding the write lock.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock(true);
    /**
     * Set in onDestroy before the write lock is taken, so status reports arriving during teardown
     * return at once instead of queueing for the lock.
     */
    private AtomicBoolean finished;


    @Override
    public void onCreate() {
        L.d(TAG, "GwTransferService onCreate");
        super.onCreate();
        mTransfer = new ArrayList<>();
        mExecutorService = Executors.newCachedThreadPool();
        liveGw = new HashMap<>(5);
        offlineGw = new HashMap<>(5);
        mTCPConnectMap = new HashMap<>(5);
        finished = new AtomicBoolean(false);
    }

    @Override
    public void onDestroy() {
        L.d(TAG, "GwTransferService onDestroy");
        super.onDestroy();
        finished.set(true);
        lock.writeLock().lock();
        try {
            if (mTCPConnectMap != null) {
                for (Map.Entry<String, TCPConnect> entry : mTCPConnectMap.entrySet()) {
                    // Each connection is closed before the pool is shut down; shutdownNow then
                    // interrupts the threads still running them.
                    entry.getValue().onDestroy();
                }
            }
            if (mExecutorService != null)
                mExecutorService.shutdownNow();
            if (mTCPConnectMap != null)
                mTCPConnectMap.clear();
            if (liveGw != null)
                liveGw.clear();
            if (offlineGw != null)
                offlineGw.clear();
            if (mTransfer != null)
                mTransfer.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mTransferServiceAidlInterface;
    }

    /**
     * @param gwId   网关id
     * @param status false表示下线，true表示上线
     */
    @Override
    public void onGwOnlineChanged(String gwId, boolean status) {
        if (finished.get()) return;
        lock.writeLock().lock();
        try {
            // An online report acts only for a gateway still in offlineGw, so a repeat report for
            // a live gateway, or one for an unknown id, changes nothing and notifies nobody.
            if (status) {
                //上线
                if (offlineGw.containsKey(gwId)) {
                    HgwBean gw = offlineGw.get(gwId);
                    liveGw.put(gwId, gw);
                    offlineGw.remove(gwId);
                    // Each callback has its own catch, so a dead client does not keep the later
                    // ones from being told.
                    for (ITransferAidlInterface callback : mTransfer) {
                        try {
                            callback.gwOn(gw);
                        } catch (RemoteException e) {
                            L.e(TAG, e.getMessage());
                        }
                    }
                }
            } else {
                //下线
                if (liveGw.containsKey(gwId)) {
                    HgwBean gw = liveGw.get(gwId);
                    liveGw.remove(gwId);
                    for (ITransferAidlInterface callback : mTransfer) {
                        try {
                            callback.gwOff(gw);
                        } catch (RemoteException e) {
                            L.e(TAG, e.getMessage());
                        }
                    }
                } else {
                    // An offline report for a gateway never seen online drops it from the offline
                    // map too, so a later addGw for that id is accepted again.
                    offlineGw.remove(gwId);
                }
                // With the entry gone, control refuses this gateway until addGw builds a new
                // connection.
                mTCPConnectMap.remove(gwId);
            }

        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Callers already hold the write lock. The cached pool starts a new thread when no idle one is
     * free, so a long-running connection does not block the next one.
     */
    private void buildConnect(HgwBean gw) {
        lock.writeLock().lock();
        try {
            TCPConnect tcpConnect = new TCPConnect(gw, this);
            mTCPConnectMap.put(gw.getGwId(), tcpConnect);
            mExecutorService.execute(tcpConnect);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void onResult(HResponse result) {
        // The read lock lets several connections deliver responses at once, while registering or
        // removing a callback waits until delivery ends.
        lock.readLock().lock();
        try {
            for (ITransferAidlInterface callback : mTransfer) {
                try {
                    callback.response(result.getGwId(), result.getDevId(), result.getType(), result.getSeq(), result.getCode(), result.getData());
                } catch (RemoteException e) {
                    L.e(TAG, e.getMessage());
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    private ITransferServiceAidlInterface.Stub mTransferServiceAidlInterface = new ITransferServiceAidlInterface.Stub() {

        @Override
        public void registerCallback(ITransferAidlInterface callback) throws RemoteException {
            lock.writeLock().lock();
            try {
                mTransfer.add(callback);
            } finally {
                lock.writeLock().unlock();
            }
        }

        @Override
        public void addGw(HgwBean gw) throws RemoteException {
            GwTransferService.this.addGw(gw);
        }

        @Override
        public void deleteGw(String gwId) throws RemoteException {
            GwTransferService.this.deleteGw(gwId);
        }

        @Override
        public HgwBean getGw(String gwId) throws RemoteException {
            lock.readLock().lock();
            try {
                // Null comes back both for an unknown id and for a gateway that was added but is
                // still offline.
                return liveGw != null && liveGw.containsKey(gwId) ? liveGw.get(gwId) : null;
            } finally {
                lock.readLock().unlock();
            }
        }

        @Override
        public List<HgwBean> queryGw() throws RemoteException {
            lock.readLock().lock();
            try {
                // The caller gets a copy, which does not change as gateways later come and go.
                return liveGw == null ? null : new ArrayList<>(liveGw.values());
            } finally {
                lock.readLock().unlock();
            }
        }

        @Override
        public boolean control(String gwId, String uid, String devId, int type, String data) throws RemoteException {
            return GwTransferService.this.control(gwId, uid, devId, type, data);
        }

        @Override
        public void unRegisterCallback(String appId) throws RemoteException {
            lock.writeLock().lock();
            try {
                for (int i = 0; i < mTransfer.size(); i++) {
                    // After a removal i is stepped back so the element shifted into slot i is
                    // checked too; matches at index 0 and 1 both go.
                    if (TextUtils.equals(appId, mTransfer.get(i).getAppId()))
                        mTransfer.remove(i--);
                }
            } catch (RemoteException e) {
                // getAppId is a remote call; if it throws, the scan stops there and the callbacks
                // after it stay registered.
                e.printStackTrace();
            } finally {
                lock.writeLock().unlock();
            }
        }

    };

    private void addGw(HgwBean gw) {
        lock.writeLock().lock();
        try {
            // A gateway already known, offline or live, is ignored, so repeated adds do not start
            // a second connection for the same id.
            if (offlineGw != null && offlineGw.containsKey(gw.getGwId())) return;
            if (liveGw == null || liveGw.containsKey(gw.getGwId())) return;
            L.d(TAG, "addGw: " + gw.toString());
            offlineGw.put(gw.getGwId(), gw);
            buildConnect(gw);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void deleteGw(String gwId) {
        lock.writeLock().lock();
        try {
            if (liveGw != null && liveGw.containsKey(gwId)) {
                TCPConnect tcpConnect = mTCPConnectMap.get(gwId);
                L.d(TAG, "deleteGw: " + gwId);
                if (tcpConnect != null)
                    tcpConnect.onDestroy();
                liveGw.remove(gwId);
            }
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        } finally {
            lock.writeLock().unlock();
        }
    }

    private boolean control(String gwId, String uid, String devId, int type, String data) {
        lock.readLock().lock();
        try {
            if (liveGw == null || mTCPConnectMap == null)
                return false;
            if (liveGw.containsKey(gwId) && mTCPConnectMap.containsKey(gwId)) {
                L.d(TAG, "control=" + data + ";" +
                        "gwId=" + gwId + ";uid=" + uid + ";devId=" + devId + ";type=" + type);
                // Data is framed with its type by HardwareUtil.buildTuyaFrame before reaching the
                // connection; uid and devId are only logged.
                mTCPConnectMap.get(gwId).control(HardwareUtil.buildTuyaFrame(type, data));
                return true;
            }
        } finally {
            lock.readLock().unlock();
        }
        // Reached when the gateway is not live or has no connection, for example after addGw but
        // before its online report.
        return false;
    }
}
