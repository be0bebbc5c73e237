package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/**
 * Part of the stand-in server: the stand-in for the cloud that these machines lack.
 * <p>
 * HTTP API on 127.0.0.1:port, POST /api.json with the envelope of {@code Business}:
 * {"a":api,"v":version,"appKey":..,"sid":session,"postData":{..}} answered with
 * {"success":true,"result":..} or {"success":false,"errorCode":..,"errorMsg":..}. Users, sessions,
 * codes and gateways live in memory. Messages for the app's user topic (smart/mb/&lt;uid&gt;) and the
 * ROM progress on smart/mb/in/&lt;gwId&gt; go out through one MQTT client on the broker, ssl://127.0.0.1:8883.
 */
public class Cloud {
    /** Firmware version the cloud offers for upgrade. */
    static final String NEW_VERSION = "1.0.1";
    private static final String PRODUCT_ID = "inkbirdgw";
    private static final String SCHEMA = "[{\"id\":1,\"code\":\"command\",\"type\":\"raw\",\"mode\":\"rw\"}]";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final boolean lan;
    private final String apiUrl;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final MqttClient mqtt;

    /** Accounts by e-mail or mobile number. */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    /** Private keys of the login tokens of s.m.get.token. */
    private final Map<String, PrivateKey> rsaKeys = new HashMap<>();
    /** Last code mailed or texted, by account. */
    private final Map<String, String> codes = new HashMap<>();
    /** Gateway config tokens: token -> {uid, secret}. */
    private final Map<String, String[]> configTokens = new HashMap<>();
    private final Map<String, GwRecord> gateways = new LinkedHashMap<>();
    /** "gwId/devId" of upgrades running. */
    private final Set<String> upgrading = new HashSet<>();

    static final class Account {
        String uid, account, passwd, ecode, nickName;
    }

    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    Cloud(int port, boolean lan) {
        this.lan = lan;
        apiUrl = "http://127.0.0.1:" + port + "/api.json";
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            mqtt = new MqttClient("ssl://127.0.0.1:" + BrokerTls.PORT, "standin-cloud-" + GwRecord.random(8), new MemoryPersistence());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/api.json", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Ends the HTTP server, the MQTT client and every gateway sim. */
    void stop() {
        http.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
        List<GwRecord> all;
        synchronized (this) {
            all = new ArrayList<>(gateways.values());
        }
        for (GwRecord gw : all) {
            if (gw.sim != null) gw.sim.stop();
        }
        synchronized (mqtt) {
            try {
                if (mqtt.isConnected()) mqtt.disconnect();
                mqtt.close();
            } catch (MqttException ignored) {
            }
        }
    }

    /** A new gateway, neither active nor owned, known to the cloud (for the sim that waits for setup). */
    synchronized GwRecord newGateway() {
        GwRecord gw = new GwRecord("ib" + GwRecord.random(14).toLowerCase(),
                String.format("Inkbird Gateway %02d", gateways.size() + 1));
        gateways.put(gw.gwId, gw);
        return gw;
    }

    /**
     * Activates a gateway. {@code token} is what the app handed the gateway: the smart-link token
     * (region name + config token + secret), or in AP mode the user's ecode (or uid) of the ACTIVE
     * frame. On success the gateway is active and owned by that user, and the user topic gets an
     * "add". Its online flag is the sim's (true while its MQTT link is up).
     */
    public synchronized boolean activate(String token, GwRecord gw) {
        if (token == null) return false;
        String uid = null, bare = null;
        for (Map.Entry<String, String[]> e : configTokens.entrySet()) {
            if (token.length() > 2 && token.substring(2).equals(e.getKey() + e.getValue()[1])) {
                uid = e.getValue()[0];
                bare = e.getKey();
            }
        }
        for (Account a : accounts.values()) {
            if (uid == null && (a.ecode.equals(token) || a.uid.equals(token))) uid = a.uid;
        }
        if (uid == null) return false;
        gw.activeToken = bare;
        gw.ownerUid = uid;
        gw.active = true;
        gateways.put(gw.gwId, gw);
        publishUser(uid, obj("protocol", 0, "type", "add", "data", obj("gwId", gw.gwId)).toJSONString());
        return true;
    }

    /** Creates an active gateway bound to {@code uid}, with its running GatewaySim. */
    public GwRecord addGatewayFor(String uid) {
        GwRecord gw = newGateway();
        gw.ownerUid = uid;
        gw.active = true;
        gw.sim = new GatewaySim(gw, this, lan);
        gw.sim.start();
        publishUser(uid, obj("protocol", 0, "type", "add", "data", obj("gwId", gw.gwId)).toJSONString());
        return gw;
    }

    /** Last code mailed (or texted) to this e-mail (or mobile number), or null. */
    public synchronized String lastMailedCode(String account) {
        return codes.get(account);
    }

    public void publishUser(String uid, String json) {
        publish("smart/mb/" + uid, json);
    }

    private void publish(String topic, String payload) {
        synchronized (mqtt) {
            try {
                if (!mqtt.isConnected()) {
                    MqttConnectOptions o = new MqttConnectOptions();
                    o.setCleanSession(true);
                    mqtt.connect(o);
                }
                mqtt.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
            } catch (MqttException e) {
                System.out.println("stand-in cloud: publish to " + topic + " failed: " + e);
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        JSONObject out;
        try {
            JSONObject req = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject post = req.getJSONObject("postData");
            Object result = call(req.getString("a"), req.getString("v"), req.getString("sid"),
                    post == null ? new JSONObject() : post);
            out = obj("success", true, "result", result);
        } catch (ApiError e) {
            out = obj("success", false, "errorCode", e.code, "errorMsg", e.getMessage());
        } catch (Exception e) {
            out = obj("success", false, "errorCode", "PARAM_ILLEGAL", "errorMsg", String.valueOf(e));
        }
        byte[] body = out.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private synchronized Object call(String api, String v, String sid, JSONObject p) throws Exception {
        switch (api) {
            case "b.m.user.index":
                return obj("service", apiUrl);
            case "s.m.user.code":
                return sendCode("sms", p.getString("mobile"));
            case "tuya.m.user.email.sendcode":
                known(p.getString("email"));
                return sendCode("mail", p.getString("email"));
            case "s.m.user.code.login": {
                Account a = known(p.getString("mobile"));
                checkCode(a.account, p.getString("code"));
                return login(a);
            }
            case "s.m.get.token": {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                KeyPair kp = g.generateKeyPair();
                String token = GwRecord.random(24);
                rsaKeys.put(token, kp.getPrivate());
                RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
                return obj("token", token, "publicKey", pub.getModulus().toString(),
                        "exponent", pub.getPublicExponent().toString());
            }
            case "s.m.user.passwd.login": {
                Account a = known(p.getString("userAccount"));
                if (!a.passwd.equals(decrypt(p.getString("token"), p.getString("passwd")))) {
                    throw new ApiError("USER_PASSWD_WRONG", "wrong password");
                }
                return login(a);
            }
            case "s.m.user.register": {
                String account = p.getString("userAccount"), token = p.getString("token"), code = p.getString("code");
                if (empty(account)) throw new ApiError("PARAM_ILLEGAL", "no account");
                if (accounts.containsKey(account)) throw new ApiError("USER_EXISTS", "account exists");
                if (empty(token) || !empty(code)) checkCode(account, code);
                Account a = new Account();
                a.account = account;
                a.passwd = empty(token) ? p.getString("passwd") : decrypt(token, p.getString("passwd"));
                a.uid = "ay" + System.currentTimeMillis() + GwRecord.random(4).toLowerCase();
                a.ecode = GwRecord.random(16).toLowerCase();
                a.nickName = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
                accounts.put(account, a);
                return login(a);
            }
            case "tuya.m.user.email.passwd.reset": {
                Account a = known(p.getString("email"));
                checkCode(a.account, p.getString("emailCode"));
                a.passwd = p.getString("newPasswd");
                return true;
            }
            case "tuya.m.user.mobile.passwd.reset": {
                Account a = known(p.getString("mobile"));
                checkCode(a.account, p.getString("code"));
                a.passwd = p.getString("newPasswd");
                return true;
            }
            default:
                return gatewayCall(api, v, sid, p);
        }
    }

    /** The APIs that need a session: logout, nickname and GwBusiness. */
    private Object gatewayCall(String api, String v, String sid, JSONObject p) {
        Account u = sid == null ? null : sessions.get(sid);
        if (u == null) throw new ApiError("USER_SESSION_INVALID", "session invalid");
        String gwId = p.getString("gwId");
        switch (api) {
            case "s.m.user.loginout":
                sessions.remove(sid);
                return new JSONObject();
            case "s.m.user.update":
                u.nickName = p.getString("nickname");
                return true;
            case "s.m.gw.dev.list": {
                JSONArray list = new JSONArray();
                for (GwRecord gw : gateways.values()) {
                    if (gw.active && u.uid.equals(gw.ownerUid)) list.add(gwJson(gw));
                }
                return list;
            }
            case "s.m.gw.dev.get":
                return list(gwJson(owned(u, gwId)));
            case "s.m.gw.info":
                return gwJson(owned(u, gwId));
            case "s.m.gw.info.list": {
                JSONArray list = new JSONArray();
                for (Object id : array(p, "gwIds")) {
                    GwRecord gw = gateways.get(String.valueOf(id));
                    if (gw != null && gw.active && u.uid.equals(gw.ownerUid)) list.add(gwJson(gw));
                }
                return list;
            }
            case "s.m.dev.get":
                return devJson(device(u, gwId, p.getString("devId")));
            case "s.m.dev.dp.get": {
                GwRecord gw = device(u, gwId, p.getString("devId"));
                return obj("gwId", gw.gwId, "devId", gw.gwId, "dps", new JSONObject(new HashMap<>(gw.dps)));
            }
            case "s.m.dev.dp.publish": {
                GwRecord gw = device(u, gwId, p.getString("devId"));
                if (!gw.online) throw new ApiError("GW_OFFLINE", "gateway offline");
                Object dps = p.get("dps");
                publishControl(gw, dps instanceof JSONObject ? (JSONObject) dps : JSON.parseObject(String.valueOf(dps)));
                return true;
            }
            case "s.m.gw.rename":
                owned(u, gwId).name = p.getString("name");
                return true;
            case "s.m.gw.reset": {
                GwRecord gw = owned(u, gwId);
                gw.ownerUid = null;
                gw.activeToken = null;
                gw.active = false;
                publishUser(u.uid, obj("protocol", 0, "type", "del",
                        "data", obj("gwId", gw.gwId, "isShare", false)).toJSONString());
                return true;
            }
            case "s.m.dev.property.get":
                return new JSONObject(new HashMap<>(device(u, gwId, p.getString("devId")).properties));
            case "s.m.dev.property.save":
                device(u, gwId, p.getString("devId")).properties.put(p.getString("code"), p.getString("value"));
                return true;
            case "s.m.upgrade.info": {
                GwRecord gw = device(u, gwId, p.getString("devId"));
                return "1.0".equals(v) ? upgradeInfo(gw, gw.gwId)
                        : obj("dev", upgradeInfo(gw, gw.gwId), "gw", upgradeInfo(gw, ""));
            }
            case "s.m.upgrade.confirm":
                return upgrade(device(u, gwId, p.getString("devId")), gwId);
            case "s.m.gw.upgrade.confirm":
                return upgrade(owned(u, gwId), "");
            case "s.m.product.info.list": {
                JSONObject map = new JSONObject();
                for (Object key : array(p, "productKeys")) {
                    map.put(String.valueOf(key), obj("id", key, "name", "Inkbird Gateway"));
                }
                return map;
            }
            case "s.m.gw.token.get": {
                String token = GwRecord.random(10), secret = GwRecord.random(4);
                configTokens.put(token, new String[]{u.uid, secret});
                return obj("token", token, "secret", secret);
            }
            case "s.m.gw.list.by.token": {
                JSONArray list = new JSONArray();
                String token = p.getString("token");
                for (GwRecord gw : gateways.values()) {
                    if (gw.active && u.uid.equals(gw.ownerUid) && token != null && token.equals(gw.activeToken)) {
                        list.add(gwJson(gw));
                    }
                }
                return list;
            }
            case "s.m.gw.bind": {
                JSONArray failed = new JSONArray();
                for (Object id : array(p, "gwIds")) {
                    GwRecord gw = gateways.get(String.valueOf(id));
                    if (gw == null || !gw.active || (gw.ownerUid != null && !gw.ownerUid.equals(u.uid))) {
                        failed.add(obj("gwId", id));
                    } else if (gw.ownerUid == null) {
                        gw.ownerUid = u.uid;
                        publishUser(u.uid, obj("protocol", 0, "type", "add", "data", obj("gwId", gw.gwId)).toJSONString());
                    }
                }
                return failed;
            }
            case "s.m.gw.location.update": {
                GwRecord gw = owned(u, gwId);
                gw.lat = Double.valueOf(p.getString("lat"));
                gw.lon = Double.valueOf(p.getString("lon"));
                return true;
            }
            case "s.m.dev.location.list": {
                JSONArray list = new JSONArray();
                for (GwRecord gw : gateways.values()) {
                    if (gw.active && u.uid.equals(gw.ownerUid) && gw.lat != null) {
                        list.add(obj("devId", gw.gwId, "gwId", gw.gwId, "lat", gw.lat, "lon", gw.lon,
                                "lower", gw.lower, "upper", gw.upper, "status", gw.locStatus));
                    }
                }
                return list;
            }
            case "s.m.dev.location.report":
                for (Object o : array(p, "locations")) {
                    JSONObject l = (JSONObject) JSON.toJSON(o);
                    GwRecord gw = gateways.get(l.getString("gwId"));
                    if (gw != null && u.uid.equals(gw.ownerUid)) {
                        int d = l.getIntValue("distance");
                        gw.locStatus = d <= gw.lower ? 0 : d < gw.upper ? 1 : 2;
                    }
                }
                return true;
            default:
                throw new ApiError("API_NOT_FOUND", "unknown api " + api);
        }
    }

    private Account known(String account) {
        Account a = account == null ? null : accounts.get(account);
        if (a == null) throw new ApiError("USER_NOT_EXISTS", "no such account");
        return a;
    }

    private boolean sendCode(String how, String account) {
        if (empty(account)) throw new ApiError("PARAM_ILLEGAL", "no account");
        // This sends nothing: the code is only stored and printed to standard output, where a real
        // cloud would mail or text it; lastMailedCode reads it back.
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes.put(account, code);
        System.out.println(how + " to " + account + ": code " + code);
        return true;
    }

    private void checkCode(String account, String code) {
        if (code == null || !code.equals(codes.get(account))) throw new ApiError("CODE_WRONG", "wrong code");
    }

    private JSONObject login(Account a) {
        String sid = GwRecord.random(32);
        sessions.put(sid, a);
        return obj("uid", a.uid, "sid", sid, "ecode", a.ecode, "nickName", a.nickName, "username", a.account,
                "partnerIdentity", "inkbird");
    }

    /** Decrypts an RSA/ECB/PKCS1Padding Base64 password with the token's private key (one use). */
    private String decrypt(String token, String passwd) {
        PrivateKey key = token == null ? null : rsaKeys.remove(token);
        if (key == null) throw new ApiError("TOKEN_INVALID", "token invalid");
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(Base64.getDecoder().decode(passwd)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError("USER_PASSWD_WRONG", "password not readable");
        }
    }

    private GwRecord owned(Account u, String gwId) {
        GwRecord gw = gwId == null ? null : gateways.get(gwId);
        if (gw == null || !gw.active || !u.uid.equals(gw.ownerUid)) {
            throw new ApiError("GW_NOT_EXISTS", "no such gateway");
        }
        return gw;
    }

    /** The gateway of a device; a gateway's one device has devId == gwId. */
    private GwRecord device(Account u, String gwId, String devId) {
        GwRecord gw = owned(u, gwId);
        if (!gw.gwId.equals(devId)) throw new ApiError("PARAM_ILLEGAL", "no such device");
        return gw;
    }

    private JSONObject gwJson(GwRecord gw) {
        return obj("gwId", gw.gwId, "name", gw.name, "isOnline", gw.online, "isActive", gw.active, "isShare", false,
                "ability", 0, "verSw", gw.verSw, "icon", "", "iconUrl", "", "localKey", gw.localKey, "pv", gw.pv,
                "bv", gw.bv, "devices", list(devJson(gw)));
    }

    private JSONObject devJson(GwRecord gw) {
        return obj("gwId", gw.gwId, "devId", gw.gwId, "name", gw.name, "isOnline", gw.online, "ability", 0,
                "icon", "", "iconUrl", "", "productCode", PRODUCT_ID, "productId", PRODUCT_ID, "schema", SCHEMA,
                "ui", "", "uiType", "", "verSw", gw.devVerSw, "appRnVersion", "", "rnFind", false,
                "supportGroup", false, "dps", new JSONObject(new HashMap<>(gw.dps)));
    }

    /** upgradeStatus 0 up to date, 1 new firmware available, 2 upgrading. devId "" is the gateway. */
    private JSONObject upgradeInfo(GwRecord gw, String devId) {
        String current = devId.isEmpty() ? gw.verSw : gw.devVerSw;
        int status = upgrading.contains(gw.gwId + "/" + devId) ? 2 : NEW_VERSION.equals(current) ? 0 : 1;
        return obj("upgradeStatus", status, "version", NEW_VERSION, "desc", "Stability improvements");
    }

    /**
     * Starts a firmware upgrade: protocol 9 status READY(1), UPDATING(2), then UPDATED(3) on the
     * user topic, with protocol 16 progress 0..100 on smart/mb/in/&lt;gwId&gt; in between.
     */
    private boolean upgrade(GwRecord gw, String devId) {
        if (!gw.online) throw new ApiError("GW_OFFLINE", "gateway offline");
        if (!upgrading.add(gw.gwId + "/" + devId)) return true;
        String uid = gw.ownerUid;
        int type = devId.isEmpty() ? 0 : 1;
        status(uid, gw, devId, 1, type);
        timer.schedule(() -> status(uid, gw, devId, 2, type), 300, TimeUnit.MILLISECONDS);
        for (int i = 0; i <= 4; i++) {
            String progress = String.valueOf(i * 25);
            timer.schedule(() -> publish("smart/mb/in/" + gw.gwId, obj("protocol", 16,
                    "data", obj("gwId", gw.gwId, "devId", devId, "progress", progress)).toJSONString()),
                    600 + 400 * i, TimeUnit.MILLISECONDS);
        }
        timer.schedule(() -> {
            synchronized (this) {
                if (devId.isEmpty()) gw.verSw = NEW_VERSION;
                else gw.devVerSw = NEW_VERSION;
                upgrading.remove(gw.gwId + "/" + devId);
            }
            status(uid, gw, devId, 3, type);
        }, 2800, TimeUnit.MILLISECONDS);
        return true;
    }

    private void status(String uid, GwRecord gw, String devId, int status, int type) {
        publishUser(uid, obj("protocol", 9, "type", "upgrade",
                "data", obj("gwId", gw.gwId, "devId", devId, "status", status, "type", type)).toJSONString());
    }

    /** Hands dps to the gateway as the app's cloud control does: protocol 5 on smart/mb/out/&lt;devId&gt;. */
    private void publishControl(GwRecord gw, JSONObject dps) {
        String plain = JSON.toJSONString(obj("devId", gw.gwId, "dps", dps, "gwId", gw.gwId),
                SerializerFeature.WriteMapNullValue);
        try {
            String data = GwUtil.encrypt(plain, gw.localKey);
            long t = System.currentTimeMillis() / 1000;
            publish("smart/mb/out/" + gw.gwId, obj("data", data, "gwId", gw.gwId, "protocol", 5, "pv", gw.pv,
                    "sign", GwUtil.sign(data, gw.gwId, 5, gw.pv, t, gw.localKey), "t", t).toJSONString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray array(JSONObject p, String key) {
        Object o = p.get(key);
        return o instanceof JSONArray ? (JSONArray) o : JSON.parseArray(String.valueOf(o));
    }

    private static JSONArray list(Object item) {
        JSONArray a = new JSONArray();
        a.add(item);
        return a;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
