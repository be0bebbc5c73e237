/*
 * Keeps one MQTT session for the logged-in user on a Paho Android client, and drives a retry loop
 * around it. connect() builds the client and its options once, guarded by initConnect, then starts
 * an asynchronous connect and arms a 60-second timeout message. ConnectMqttActionListener either
 * subscribes the user topic or hands off to onConnectionLost. onConnectionLost, network events and
 * mHandler messages retry after retryPeroid when the network is up, or recheck after
 * retryPeroid_network when it is down. Gateway topics are subscribed and unsubscribed in batches,
 * with acknowledged ones kept in mSubscribedTopics, and credentials and the user topic come from
 * the IMqttManager picked in the constructor.
 */
package com.tuya.smart.android.device.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.base.event.NetWorkStatusEvent;
import com.tuya.smart.android.base.event.NetWorkStatusEventModel;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.android.common.utils.PhoneUtil;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.config.MqttConfig;
import com.tuya.smart.android.device.mqtt.Connection;
import com.tuya.smart.android.device.mqtt.IMqttCallback;
import com.tuya.smart.android.device.mqtt.TuyaMqttCallback;
import com.tuya.smart.android.device.mqtt.TuyaMqttTraceHandler;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.android.user.TuyaSmartUserManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.LogManager;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * Implements Handler.Callback so that mHandler delivers reconnect messages to handleMessage, and
 * NetWorkStatusEvent so that the event bus delivers network changes to onEvent.
 */
public class MqttModel extends BaseModel implements Handler.Callback, NetWorkStatusEvent, IMqttModel {
    public static final String TAG = "MqttModelggg";
    /**
     * Singleton slot; onDestroy clears it, so the next getInstance call builds a fresh model.
     */
    private static MqttModel mMqttModel;
    private Connection mConnection;
    /**
     * Becomes true once initConnect() has built mConnection. connect, disconnect, publish,
     * isRealConnect and checkConnectting test it before touching mConnection.
     */
    private AtomicBoolean initConnect;
    /**
     * True from the start of a connect attempt until ConnectMqttActionListener reports back.
     * Together with lastConnectting, it lets checkConnectting ignore losses during an attempt
     * younger than 60 s.
     */
    private AtomicBoolean connectting;
    private SafeHandler mHandler;
    public static final int WHAT_RECONNECT = 1;
    public static final int WHAT_WAITFOR_RECONNECT = 2;
    public static final int WHAT_RECONNECT_TIMEOUT = 3;
    /**
     * Gateway topics the broker has acknowledged. Entries are added only in the subscribe success
     * callback and removed only in the unsubscribe success callback.
     */
    private ArrayList<String> mSubscribedTopics;
    private IMqttCallback mMqttCallback;
    /**
     * Index into MqttConfig.server that picks the client's primary URI; this class never changes
     * it from 0.
     */
    private int mainServerIndex = 0;
    private TuyaMqttCallback mTuyaMqttCallback;
    private IMqttActionListener mConnectActionListener;
    /**
     * Wall-clock time in ms at which the latest connect attempt began.
     */
    private long lastConnectting;
    private IMqttManager mMqttManager;


    /**
     * Chooses the credential strategy from the mSdk flag before onCreate runs, because initConnect
     * later asks that strategy for the username, password and user topic.
     */
    private MqttModel(Context ctx) {
        super(ctx, new SafeHandler(Looper.getMainLooper()));
        if (TuyaSmartNetWork.mSdk) {
            mMqttManager = new SdkMqttManager();
        } else {
            mMqttManager = new TuyaMqttManager();
        }
        onCreate();
    }

    /**
     * 单例模式需要对外提供一个获取接口实例的方法
     */
    public static synchronized MqttModel getInstance() {
        // Synchronized, so concurrent first calls create only one instance, built on the SDK's
        // stored context.
        if (mMqttModel == null) {
            mMqttModel = new MqttModel(TuyaSmartSdk.getContext());
        }
        return mMqttModel;
    }

    /**
     * Must run before any other method, since every field it sets is null until then; registering
     * on the event bus routes network changes to onEvent.
     */
    public void onCreate() {
        initConnect = new AtomicBoolean(false);
        connectting = new AtomicBoolean(false);
        mSubscribedTopics = new ArrayList<>(3);

        // Separate from the handler passed to super: this one names the model as its callback, so
        // reconnect messages run handleMessage on the main thread.
        mHandler = new SafeHandler(Looper.getMainLooper(), this);
        TuyaSmartSdk.getEventBus().register(this);
        mTuyaMqttCallback = new TuyaMqttCallback(mContext, this);
        mConnectActionListener = new ConnectMqttActionListener();
    }

    @Override
    public void onDestroy() {
        // close comes first so that pending retries are cancelled and the client disconnected
        // before the bus registration and the singleton are dropped.
        close();
        TuyaSmartSdk.getEventBus().unregister(this);
        mMqttCallback = null;
        mMqttModel = null;
    }

    @Override
    public void close() {
        // Pending messages are removed before the handler is destroyed, so no queued reconnect or
        // timeout fires after close.
        if (mHandler != null) {
            clearMessage();
            mHandler.destroy();
        }
        disconnect();
        // Resetting the flag makes the next connect() call rebuild the client and options through
        // initConnect().
        initConnect.set(false);
    }

    @Override
    public boolean isRealConnect() {
        // initConnect is tested first so that mConnection is not dereferenced before it exists.
        return initConnect.get() && mConnection.isConnected();
    }

    /**
     * Synchronized and idempotent: it returns without change when no user is logged in or the
     * client is already built, and connect() reads initConnect afterwards to learn which case
     * occurred.
     */
    private synchronized void initConnect() {
        if (!TuyaSmartUserManager.getInstance().isLogin() || initConnect.get()) {
            return;
        }
        MqttConnectOptions conOpt = new MqttConnectOptions();
        // The server list is reloaded from the network layer on every build; mainServerIndex picks
        // the primary entry from it.
        MqttConfig.server = TuyaSmartNetWork.getMqttUrl();
        String server = MqttConfig.server[mainServerIndex];
        // For example, a ttid of "a" and a device id of "d" give the client id "a_mb_d".
        String clientId = String.format("%s_mb_%s", TuyaSmartSdk.getTtid(), PhoneUtil.getDeviceID(mContext));
        // TLS on the standard secure MQTT port: the login, session and commands never cross the
        // network in the clear. The broker's certificate is checked against the system's CAs.
        int port = 8883;
        boolean cleanSession = MqttConfig.cleanSession;
        boolean ssl = true;
        String ssl_key = MqttConfig.ssl_key;
        String topic = MqttConfig.willTopic;
        // JSON will payload carrying the client id and the session; by the MQTT last-will rule,
        // the broker publishes it on willTopic if the client drops without a clean disconnect.
        String message = String.format("{\"clientId\":\"%s\",\"deviceType\":\"ANDROID\",\"message\":\"\",\"userName\":\"%s\"}",
                clientId, TuyaSmartUserManager.getInstance().getSession());
        Integer qos = MqttConfig.qos;
        Boolean retained = MqttConfig.retained;
        String username = mMqttManager.getUsername();
        String password = mMqttManager.getPassword();


        int timeout = MqttConfig.timeout;
        int keepalive = MqttConfig.keepalive;

        String uri;
        if (ssl) {
            L.i(TAG, "Doing an SSL Connect");
            uri = "ssl://";
        } else {
            uri = "tcp://";
        }

        uri = uri + server + ":" + port;
        MqttAndroidClient client = createClient(mContext, uri, clientId);


        // A custom socket factory is set only when ssl_key names a non-empty file path. A missing
        // file or a key error is logged, and the connection goes on with Paho's default factory.
        if (ssl && ssl_key != null) {
            try {
                if (!(ssl_key.equalsIgnoreCase(""))) {
                    FileInputStream key = new FileInputStream(ssl_key);
                    conOpt.setSocketFactory(client.getSSLSocketFactory(key, MqttConfig.ssl_password));
                }
            } catch (MqttSecurityException e) {
                L.e(TAG, "MqttException Occured: " + e.getMessage());
            } catch (FileNotFoundException e) {
                L.e(TAG, "MqttException Occured: SSL Key file not found" + e.getMessage());
            }

        }

        String clientHandle = uri + clientId;
        mConnection = new Connection(clientHandle, clientId, server, port, mContext, client, ssl);

        mConnection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);


        //// 连接配置的创建
        //连接的选项设置为之前创建的值
        conOpt.setCleanSession(cleanSession);
        conOpt.setConnectionTimeout(timeout);
        conOpt.setKeepAliveInterval(keepalive);
        // Every configured server gets the same scheme and port; Paho tries this list in turn when
        // connecting.
        String[] serverUris = new String[MqttConfig.server.length];
        for (int i = 0; i < MqttConfig.server.length; i++) {
            serverUris[i] = (ssl ? "ssl://" : "tcp://") + MqttConfig.server[i] + ":" + port;
        }
        conOpt.setServerURIs(serverUris);

        // An empty username or password is left unset, so the connect sends none.
        if (!TextUtils.isEmpty(username))
            conOpt.setUserName(username);
        if (!TextUtils.isEmpty(password))
            conOpt.setPassword(password.toCharArray());

        // The will is set when either the payload or the topic is non-empty. Any exception from
        // setWill is logged, and the connect goes on without a will.
        if ((!TextUtils.isEmpty(message)) || (!TextUtils
                .isEmpty(topic))) {
            try {
                conOpt.setWill(topic, message.getBytes(), qos.intValue(), retained.booleanValue());
            } catch (Exception e) {
                L.e(TAG, "Exception Occured" + e.getMessage());
            }
        }

        // The callback receives connection-lost and message-arrival events, and is built with this
        // model.
        client.setCallback(mTuyaMqttCallback);
        client.setTraceCallback(new TuyaMqttTraceHandler());
        mConnection.addConnectionOptions(conOpt);
        // Both logging helpers dereference mConnection, so this block must stay after mConnection
        // is assigned.
        if (TuyaSmartSdk.DEBUG) {
            enablePahoLogging();
        } else {
            disablePahoLogging();
        }
        // Set last, so connect() sees an initialised model only once the client and its options
        // are fully in place.
        initConnect.set(true);
    }

    private MqttAndroidClient createClient(Context context, String serverURI, String clientId) {
        return new MqttAndroidClient(context, serverURI, clientId);
    }

    @Override
    public IMqttModel setCallback(IMqttCallback callback) {
        mMqttCallback = callback;
        return this;
    }

    /**
     * On first use, the client is built only if both the app secret and the app id are set; if it
     * still is not built, error code 1 is reported. When already connected, only onConnectSuccess
     * is reported. Otherwise an asynchronous connect starts, and its outcome arrives in
     * ConnectMqttActionListener.
     */
    @Override
    public void connect() {
        if (!initConnect.get()) {
            if (!TextUtils.isEmpty(TuyaSmartNetWork.mAppSecret) && !TextUtils.isEmpty(TuyaSmartNetWork.mAppId)) {
                initConnect();
            }
            if (!initConnect.get() && mMqttCallback != null) {
                mMqttCallback.onConnectError(1, "need login first");
            }
        }

        if (initConnect.get()) {
            if (mConnection.isConnected()) {
                if (mMqttCallback != null) {
                    mMqttCallback.onConnectSuccess();
                }
            } else {

                L.d(TAG, "connect");
                L.writeInLocalFile(TAG, "connect");
                connectting.set(true);
                lastConnectting = System.currentTimeMillis();
                // If no outcome arrives within 60000 ms, the timeout message calls
                // onConnectionLost. By then the attempt counts as stale in checkConnectting, so a
                // retry follows.
                mHandler.sendEmptyMessageDelayed(WHAT_RECONNECT_TIMEOUT, 60000);
                mConnection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
                try {
                    // A synchronous exception is only logged; the timeout message armed above is
                    // still pending and later leads to a retry.
                    mConnection.getClient().connect(mConnection.getConnectionOptions(), null, mConnectActionListener);
                } catch (MqttException e) {
                    L.e(TAG, "Failed to connect the client with the handle: " + (e == null ? "" : e.getMessage()));
                }
            }
        }
    }


    private void disconnect() {
        // Acts only on an initialised, connected client. The status is set to DISCONNECTED before
        // the asynchronous disconnect, whose result is only logged.
        if (initConnect.get() && mConnection.isConnected()) {
            try {
                mConnection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                mConnection.getClient().disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        L.d(TAG, "disconnect success");
                        L.writeInLocalFile(TAG, "disconnect success");
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        L.d(TAG, "disconnect failure");
                        L.writeInLocalFile(TAG, "disconnect failure");
                    }
                });
            } catch (MqttException e) {
                L.e(TAG, "Failed to disconnect the client with the handle: " + (e.getMessage()));
                L.writeInLocalFile(TAG, "Failed to disconnect the client with the handle: " + (e.getMessage()));
            }
        }
    }

    @Override
    public void subscribe(final String topic) {
        try {
            L.d(TAG, "subscribe: " + topic);
            mConnection.getClient().subscribe(topic, MqttConfig.qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    L.d(TAG, "subscribe success");
                    L.writeInLocalFile(TAG, "subscribe success");
                    if (mMqttCallback != null) {
                        mMqttCallback.onSubscribeSuccess(topic);
                    }
                    TuyaSmartDevice.getInstance().queryGwListWithOutLimit();
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    // Wrapped so that an exception while reading the throwable cannot escape the
                    // Paho callback.
                    try {
                        L.d(TAG, "subscribe error: " + throwable.getMessage());
                    } catch (Exception e) {
                    }
                    L.writeInLocalFile(TAG, "subscribe error");
                    if (mMqttCallback != null) {
                        try {
                            mMqttCallback.onSubscribeError(topic, 3, throwable.getMessage());
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (MqttSecurityException e) {
            L.e(TAG, "Failed to subscribe: " + e.getMessage());
        } catch (MqttException e) {
            L.e(TAG, "Failed to subscribe: " + e.getMessage());
        }
    }

    /**
     * Publishes to downTopicPrefix plus devId; for example, prefix "p/" and devId "42" give
     * "p/42". The callback is invoked without a null check, so callers must pass one. When the
     * client is not connected, the callback gets "Network Error" at once.
     */
    public void publish(String devId, String message, IControlCallback callback) {
        if (initConnect.get() && mConnection.isConnected()) {

            try {
                mConnection.getClient().publish(MqttConfig.downTopicPrefix + devId, message.getBytes(), MqttConfig.qos,
                        MqttConfig.retained, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                Log.d(TAG, "publish success");
                                L.writeInLocalFile(TAG, "publish success");

                                callback.onSuccess();
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                try {
                                    callback.onError(String.valueOf(iMqttToken.getMessageId()), throwable.getMessage());
                                } catch (Exception e) {
                                    // Fallback used when reading the token id or the throwable
                                    // message throws.
                                    callback.onError("null", "Null Exception");
                                }
                                L.writeInLocalFile(TAG, "publish onFailure");
                            }
                        });
            } catch (MqttSecurityException e) {
                L.e(TAG, "Failed to publish a messged: " + e.getMessage());
                L.writeInLocalFile(TAG, "Failed to publish a messged: " + e.getMessage());
                callback.onError(String.valueOf(e.getReasonCode()), e.getMessage());
            } catch (MqttException e) {
                L.e(TAG, "Failed to publish a messged: " + e.getMessage());
                L.writeInLocalFile(TAG, "Failed to publish a messged: " + e.getMessage());
                callback.onError(String.valueOf(e.getReasonCode()), e.getMessage());
            }
        } else {
            callback.onError("Network Error", "network error");
            L.writeInLocalFile(TAG, "Network Error");
        }
    }

    /**
     * Loads java.util.logging settings from the asset jsr47android.properties, then turns on
     * client tracing; a missing asset is logged, and tracing stays off.
     */
    private void enablePahoLogging() {

        // enable Paho debug tracing
        try (InputStream logPropStream = mContext.getResources().getAssets().open("jsr47android.properties")) {
            LogManager.getLogManager().readConfiguration(logPropStream);
            mConnection.getClient().setTraceEnabled(true);
        } catch (IOException e) {
            L.e(TAG, "Paho logging not enabled: " + e.getMessage());
        }
    }

    private void disablePahoLogging() {
        // Resetting the LogManager removes its handlers, silencing Paho's java.util.logging
        // output.
        LogManager.getLogManager().reset();
        mConnection.getClient().setTraceEnabled(false);
    }

    public Connection getConnection() {
        return mConnection;
    }

    /**
     * Returns the live flag object rather than a copy, so callers read and can change the model's
     * state directly.
     */
    public AtomicBoolean getInitConnect() {
        return initConnect;
    }

    @Override
    public void onEvent(NetWorkStatusEventModel eventModel) {
        // A network-available event tries onConnectionLost, which reconnects only if
        // checkConnectting passes.
        if (eventModel.isAvailable()) {
            onConnectionLost();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // RECONNECT starts a new attempt directly. The timeout and wait messages go through
        // onConnectionLost, which rechecks the network before choosing reconnect or wait again.
        switch (msg.what) {
            case WHAT_RECONNECT:
                connect();
                break;
            case WHAT_RECONNECT_TIMEOUT:
            case WHAT_WAITFOR_RECONNECT:
                onConnectionLost();
                break;
        }
        return false;
    }

    /**
     * Sends the whole batch in one request, at the configured QoS for each topic. It does nothing
     * unless isRealConnect holds, and topics are recorded only after the broker acknowledges them.
     */
    private void doSubscribeDevs(final String[] topics) {
        try {
            if (isRealConnect()) {
                L.d(TAG, "subscribe:Devs " + Arrays.toString(topics));
                int[] qos = new int[topics.length];
                Arrays.fill(qos, MqttConfig.qos);
                mConnection.getClient().subscribe(topics, qos, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        mSubscribedTopics.addAll(Arrays.asList(topics));
                        L.d(TAG, "subscribe success devs");
                        L.writeInLocalFile(TAG, "subscribe success devs");
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        try {
                            L.d(TAG, "subscribe error: " + throwable.getMessage());
                        } catch (Exception e) {
                        }
                        L.writeInLocalFile(TAG, "subscribe error");
                    }
                });
            }
        } catch (MqttSecurityException e) {
            L.e(TAG, "Failed to subscribe: " + e.getMessage());
            L.writeInLocalFile(TAG, "Failed to subscribe: " + e.getMessage());
        } catch (MqttException e) {
            L.e(TAG, "Failed to subscribe: " + e.getMessage());
            L.writeInLocalFile(TAG, "Failed to subscribe: " + e.getMessage());
        }
    }

    public void subscribeDev(String gwId) {
        subscribeDevs(new String[]{gwId});
    }

    /**
     * The batch is sent when at least one topic is not yet recorded. For example, with prefix "u/"
     * and "u/a" recorded, {"a","b"} sends both "u/a" and "u/b", while {"a"} sends nothing. A null
     * or empty array is ignored.
     */
    public void subscribeDevs(String[] gwIds) {
        if (gwIds != null && gwIds.length > 0) {
            boolean doSub = false;
            String[] topics = new String[gwIds.length];
            for (int i = 0; i < gwIds.length; i++) {
                topics[i] = MqttConfig.upTopicPrefix + gwIds[i];
                if (!doSub && !mSubscribedTopics.contains(topics[i])) {
                    doSub = true;
                }
            }

            if (doSub) {
                doSubscribeDevs(topics);
            }
        }
    }

    /**
     * Unlike subscribeDevs, there is no filter against mSubscribedTopics: every topic built here
     * is sent.
     */
    public void unSubscribleDevs(String[] gwIds) {
        if (gwIds != null && gwIds.length > 0) {
            String[] topics = new String[gwIds.length];
            for (int i = 0; i < gwIds.length; i++) {
                topics[i] = MqttConfig.upTopicPrefix + gwIds[i];
            }
            unDoDevs(topics);
        }
    }

    public void unSubscribleDev(String gwId) {
        unSubscribleDevs(new String[]{gwId});
    }

    /**
     * Runs only when isRealConnect holds; otherwise it silently does nothing. Recorded topics are
     * dropped only on broker acknowledgement.
     */
    private void unDoDevs(final String[] topics) {
        try {
            if (isRealConnect()) {
                L.d(TAG, "unDoDevs:Devs " + Arrays.toString(topics));
                mConnection.getClient().unsubscribe(topics, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        L.d(TAG, "unDoDevs success");
                        L.writeInLocalFile(TAG, "unDoDevs success");
                        mSubscribedTopics.removeAll(Arrays.asList(topics));
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        try {
                            L.d(TAG, "unDoDevs error: " + throwable.getMessage());
                        } catch (Exception e) {
                        }
                        L.writeInLocalFile(TAG, "unDoDevs error");
                    }
                });
            }
        } catch (MqttSecurityException e) {
            L.e(TAG, "Failed to unDoDevs: " + e.getMessage());
        } catch (MqttException e) {
            L.e(TAG, "Failed to unDoDevs: " + e.getMessage());
        }
    }

    /**
     * Receives the outcome of connect(). Both paths first cancel the timeout message, and they
     * ignore results that arrive after close has reset initConnect.
     */
    class ConnectMqttActionListener implements IMqttActionListener {

        private ConnectMqttActionListener() {
        }

        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            L.d(TAG, "connect onSuccess");
            L.writeInLocalFile(TAG, "connect onSuccess");
            mHandler.removeMessages(WHAT_RECONNECT_TIMEOUT);
            if (initConnect.get()) {
                connectting.set(false);
                mConnection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
                // The user topic is subscribed on every successful connect, so it is restored
                // after each reconnect.
                doUserSubscribe();
                if (mMqttCallback != null) {
                    mMqttCallback.onConnectSuccess();
                }
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            L.d(TAG, "connect onFailure");
            L.writeInLocalFile(TAG, "connect onFailure");
            mHandler.removeMessages(WHAT_RECONNECT_TIMEOUT);
            if (initConnect.get()) {
                connectting.set(false);
                mConnection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                if (mMqttCallback != null) {
                    String message = "";
                    if (throwable != null)
                        message = throwable.getMessage();
                    // Reports code 2, then calls onConnectionLost; connectting was just cleared,
                    // so checkConnectting lets a retry be scheduled.
                    mMqttCallback.onConnectError(2, message);
                }
                onConnectionLost();
            }
        }
    }

    /**
     * Reports code 5 only when checkConnectting allows a retry, then either schedules a reconnect
     * or, without network, a later recheck.
     */
    public void onConnectionLost() {
        if (checkConnectting()) {
            if (mMqttCallback != null) {
                mMqttCallback.onConnectError(5, "connect lost.");
            }
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                reConnect();
            } else {
                waitForConnect();
            }
        }
    }


    /**
     * Clears all three message kinds first, so that at most one retry is pending.
     */
    private void reConnect() {
        L.d(TAG, "retry connect mqtt");
        L.writeInLocalFile(TAG, "retry connect mqtt");
        clearMessage();
        mHandler.sendEmptyMessageDelayed(WHAT_RECONNECT, MqttConfig.retryPeroid);
    }

    /**
     * Unlike reConnect, this leaves a pending timeout message in place.
     */
    private void waitForConnect() {
        L.d(TAG, "retry connect mqtt with no network");
        mHandler.removeMessages(WHAT_RECONNECT);
        mHandler.removeMessages(WHAT_WAITFOR_RECONNECT);
        mHandler.sendEmptyMessageDelayed(WHAT_WAITFOR_RECONNECT, MqttConfig.retryPeroid_network);
    }

    /**
     * True when the client is built, not connected, and either no attempt is running or the
     * current one began at least 60 s ago. Example: a connect at t=0 and a loss event at t=10 s
     * give 10000 < 60000, so the event is ignored; the timeout at t=60 s passes.
     */
    private boolean checkConnectting() {
        return initConnect.get() && !mConnection.getClient().isConnected() &&
                (!connectting.get() || (System.currentTimeMillis() - lastConnectting) >= 60000);
    }

    public AtomicBoolean getConnectting() {
        return connectting;
    }

    private void clearMessage() {
        mHandler.removeMessages(WHAT_RECONNECT);
        mHandler.removeMessages(WHAT_RECONNECT_TIMEOUT);
        mHandler.removeMessages(WHAT_WAITFOR_RECONNECT);
    }

    private void doUserSubscribe() {
        // Subscribes the user topic from the active strategy, only while isRealConnect holds.
        if (isRealConnect()) {
            if (mMqttManager != null) {
                subscribe(mMqttManager.getUserTopic());
            }
        }
    }

}
