package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in server: the stand-in for the gateway device that these machines lack. One
 * Wi-Fi gateway with a master controller and Zigbee slaves ({@link Controller}), driven over MQTT
 * (cloud path) and, when {@code lan}, over the LAN (UDP discovery on 6666, TCP 6668), and set up by
 * EZ smart link (UDP 6670) or AP-mode frames.
 * <p>
 * MQTT: takes protocol-5 messages from smart/mb/out/&lt;gwId&gt; ({"data","gwId","protocol":5,"pv",
 * "sign","t"}; sign = sha256hex("data=..&gwId=..&protocol=5&pv=..&t=..&key=" + localKey); data =
 * Base64(AES/ECB/PKCS5(localKey)) of {"devId","dps":{"1":"&lt;Base64 command&gt;"},"gwId"}) and answers
 * on smart/mb/in/&lt;gwId&gt; with protocol 4 ({"gwId","t","pv","protocol":4,"data","sign"}, data the
 * AES of {"gwId","devId":gwId,"dps":{"1":"&lt;Base64 frame&gt;"}}), one frame a message. The latest
 * frame is kept in {@code rec.dps}. Only an active gateway answers.
 * <p>
 * Frames, as the app's screens slice them (byte n = hex characters 2n..2n+2). Addresses are 8
 * bytes; temperatures are 3 bytes: sign (00 / 01) + LE16 tenths in the controller's unit; time
 * stamps LE32 seconds since 2000-01-01 UTC; unit 00 = Celsius, 01 = Fahrenheit.
 * <pre>
 * App -> gateway (Command):
 *   00 time(LE32)               time sync; answered by 80
 *   04                          connect; answered by 80
 *   05                          disconnect; no controller selected any more
 *   02 addr                     select; answered by 81 and the readings of addr, which then get
 *                               pushed every 5 s
 *   03 addr on(00/01)           switch on/off; answered by 81 and the readings of addr (the
 *                               cooking screen needs that 81 for its countdown total)
 *   01 addr mode 01 fields..    set parameters of mode (fields laid out as in 81 from byte 11)
 *   dps {"1":null}              dp query; answered by the latest frame
 * Gateway -> app:
 *   80 n 00 addr*n              controller list, master first; n written in decimal digits
 *   81 addr mode on ...         status; mode 00 temp, 01 humidity, 02 cooking, 03 time; then
 *      temp: ms cMode(00 manual/01 task) unit coolHeat(00/01) T1(3) T2(3) PT CA(3) n task*n,
 *            task = mode(00 cool/01 heat) PT T1(3) T2(3) start(LE32) end(LE32); n is 0 in manual
 *      hum:  subMode(00 humidify/01 dehumidify) H1 H2 CA(bit 7 sign, bits 0-6 magnitude)
 *      cook: unit AT(3, alarm) CT(3, cook target) TS(LE16 minutes)
 *      time: hours minutes (the time set)
 *   86 temp(3) addr             temperature reading (temp mode, CA applied)
 *   87 hum addr                 humidity reading (percent, CA applied)
 *   90 relay(00/01) addr        relay state (temp and humidity modes)
 *   89 temp(3) addr             cooking temperature reading
 *   88 remain(LE16 min) addr    cooking countdown, once the cook target is reached
 *   82 temp(3) addr             cooking alarm: temperature above AT
 *   83 addr                     cooking done (the controller switches off)
 *   84 hours minutes addr       time countdown, while on
 *   85 addr                     time up (the controller switches off)
 * </pre>
 * LAN (HardwareUtil's top comment): UDP frames of {"gwId","ip","active","mode","version"} to
 * 127.0.0.1:6666 every 2 s; TCP 6668 takes HEART_BEAT 9, DP_QUERY 10, CONTROL 7 (JSON, or its AES
 * text), ACTIVE 2 and AP_CONFIG 1, replies with the same type and pushes every frame as STATUS 8
 * {"devId","dps"}. Only one gateway per machine can hold the LAN ports; others run cloud-only.
 */
public class GatewaySim {
    private static final long TICK_MS = 5000;
    private static final long Y2000 = 946684800L;

    private final GwRecord rec;
    private final Cloud cloud;
    private final boolean lan;
    private final List<Controller> ctls = new ArrayList<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final List<OutputStream> clients = new CopyOnWriteArrayList<>();
    private Controller selected;
    private long clockOffset;
    private MqttClient mqtt;
    private DatagramSocket ez, udp;
    private ServerSocket tcp;

    public GatewaySim(GwRecord rec, Cloud cloud, boolean lan) {
        this.rec = rec;
        this.cloud = cloud;
        this.lan = lan;
        int[] modes = {Controller.TEMP, Controller.HUM, Controller.COOK, Controller.TIME};
        for (int i = 0; i < modes.length; i++)
            ctls.add(new Controller(String.format("%08X%08X", rec.gwId.hashCode(), i + 1), modes[i], i < 2));
    }

    public void start() {
        try {
            mqtt = new MqttClient("ssl://127.0.0.1:" + BrokerTls.PORT, "standin-gw-" + rec.gwId, new MemoryPersistence());
            mqtt.setCallback(new MqttCallbackExtended() {
                public void connectComplete(boolean reconnect, String uri) {
                    executor.execute(GatewaySim.this::subscribe);
                }

                public void connectionLost(Throwable cause) {
                    rec.online = false;
                }

                public void messageArrived(String topic, MqttMessage m) {
                    String payload = new String(m.getPayload(), StandardCharsets.UTF_8);
                    executor.execute(() -> onMqtt(payload));
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            if (!rec.active) ez = listenEz();
            if (lan) startLan();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        executor.execute(this::connect);
        executor.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        executor.shutdownNow();
        for (java.io.Closeable c : new java.io.Closeable[]{ez, udp, tcp}) close(c);
        for (OutputStream o : clients) close(o);
        try {
            if (mqtt.isConnected()) mqtt.disconnect(1000);
            mqtt.close(true);
        } catch (Exception ignored) {
        }
        rec.online = false;
    }

    // ---- MQTT ----

    private void connect() {
        if (mqtt.isConnected()) return;
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        o.setAutomaticReconnect(true);
        try {
            mqtt.connect(o);
        } catch (Exception e) {
            executor.schedule(this::connect, 2, TimeUnit.SECONDS);
        }
    }

    private void subscribe() {
        try {
            mqtt.subscribe("smart/mb/out/" + rec.gwId, 1);
            rec.online = true;
        } catch (Exception e) {
            System.out.println("stand-in gateway " + rec.gwId + ": subscribe failed: " + e);
        }
    }

    private void onMqtt(String payload) {
        try {
            JSONObject o = JSON.parseObject(payload);
            String data = o.getString("data");
            String sign = GwUtil.sign(data, o.getString("gwId"), 5, str(o.getString("pv")), o.getLongValue("t"), rec.localKey);
            if (!rec.active || o.getIntValue("protocol") != 5 || !sign.equals(o.getString("sign"))) return;
            command(JSON.parseObject(GwUtil.decrypt(data, rec.localKey)).getJSONObject("dps").getString("1"));
        } catch (Exception e) {
            System.out.println("stand-in gateway " + rec.gwId + ": bad message: " + e);
        }
    }

    // ---- the device ----

    /** Applies one command (Base64 of the bytes, or null for a dp query) and sends the answers. */
    private void command(String b64) {
        if (b64 == null) {
            if (rec.dps.get("1") != null) send((String) rec.dps.get("1"));
            return;
        }
        String c = GwUtil.hex(Base64.getDecoder().decode(b64));
        Controller ctl = c.length() >= 18 ? find(c.substring(2, 18)) : null;
        switch (c.substring(0, 2)) {
            case "00":
                clockOffset = (int) GwUtil.le32(c, 2) - (System.currentTimeMillis() / 1000 - Y2000);
                push(list());
                break;
            case "04":
                push(list());
                break;
            case "05":
                selected = null;
                break;
            case "02":
                if (ctl == null) return;
                selected = ctl;
                push(ctl.status());
                ctl.readings().forEach(this::push);
                break;
            case "03":
                if (ctl == null) return;
                ctl.setOn(c.startsWith("01", 18));
                push(ctl.status());
                ctl.readings().forEach(this::push);
                break;
            case "01":
                if (ctl != null) ctl.set(c);
                break;
            default:
        }
    }

    private String list() {
        StringBuilder f = new StringBuilder(String.format("80%02d00", ctls.size()));
        for (Controller c : ctls) f.append(c.addr);
        return f.toString();
    }

    private Controller find(String addr) {
        for (Controller c : ctls) if (c.addr.equalsIgnoreCase(addr)) return c;
        return null;
    }

    private void tick() {
        long now = System.currentTimeMillis() / 1000 - Y2000 + clockOffset;
        for (Controller c : ctls) c.tick(TICK_MS, now).forEach(this::push);
        if (selected != null) selected.readings().forEach(this::push);
    }

    /** Sends one frame (hex) to the app, by MQTT and to every LAN client. */
    private void push(String hexFrame) {
        if (rec.active) send(Base64.getEncoder().encodeToString(GwUtil.bytes(hexFrame)));
    }

    private void send(String b64) {
        rec.dps.put("1", b64);
        JSONObject dps = new JSONObject();
        dps.put("1", b64);
        try {
            if (mqtt.isConnected()) {
                JSONObject in = new JSONObject();
                in.put("gwId", rec.gwId);
                in.put("devId", rec.gwId);
                in.put("dps", dps);
                String data = GwUtil.encrypt(in.toJSONString(), rec.localKey);
                long t = System.currentTimeMillis() / 1000;
                JSONObject out = new JSONObject();
                out.put("gwId", rec.gwId);
                out.put("t", t);
                out.put("pv", rec.pv);
                out.put("protocol", 4);
                out.put("data", data);
                out.put("sign", GwUtil.sign(data, rec.gwId, 4, rec.pv, t, rec.localKey));
                mqtt.publish("smart/mb/in/" + rec.gwId, out.toJSONString().getBytes(StandardCharsets.UTF_8), 1, false);
            }
        } catch (Exception e) {
            System.out.println("stand-in gateway " + rec.gwId + ": publish failed: " + e);
        }
        JSONObject st = new JSONObject();
        st.put("devId", rec.gwId);
        st.put("dps", dps);
        for (OutputStream o : clients) lanSend(o, 0, 8, 0, st.toJSONString());
    }

    // ---- setup ----

    /** EZ: the smart-link datagrams {"ssid","passwd","token"} on UDP 6670 until activated. */
    private DatagramSocket listenEz() throws IOException {
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 6670));
        new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!rec.active && !s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    String token = JSON.parseObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getString("token");
                    if (cloud.activate(token, rec)) System.out.println("stand-in gateway " + rec.gwId + ": activated by EZ");
                } catch (Exception e) {
                    if (!s.isClosed()) System.out.println("stand-in gateway " + rec.gwId + ": smart link: " + e);
                }
            }
            s.close();
        }, "gw-ez-" + rec.gwId).start();
        return s;
    }

    // ---- LAN ----

    private void startLan() throws IOException {
        try {
            tcp = new ServerSocket();
            tcp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 6668));
        } catch (BindException e) {
            System.out.println("stand-in gateway " + rec.gwId + ": LAN port 6668 taken, cloud only");
            tcp.close();
            return;
        }
        udp = new DatagramSocket();
        executor.scheduleAtFixedRate(this::broadcast, 0, 2, TimeUnit.SECONDS);
        new Thread(() -> {
            while (!tcp.isClosed()) {
                try {
                    Socket s = tcp.accept();
                    new Thread(() -> serve(s), "gw-lan-client").start();
                } catch (IOException ignored) {
                }
            }
        }, "gw-lan-" + rec.gwId).start();
    }

    private void broadcast() {
        JSONObject b = new JSONObject();
        b.put("gwId", rec.gwId);
        b.put("ip", "127.0.0.1");
        b.put("active", rec.active ? 2 : 0);
        b.put("mode", 1); // waiting for setup, it offers AP mode (and listens for EZ)
        b.put("version", rec.pv);
        byte[] f = GwUtil.lanFrame(0, 0, 0, b.toJSONString());
        try {
            udp.send(new DatagramPacket(f, f.length, InetAddress.getLoopbackAddress(), 6666));
        } catch (IOException e) {
            System.out.println("stand-in gateway " + rec.gwId + ": broadcast failed: " + e);
        }
    }

    /** Reads app -> gateway frames (prefix, seq, type, length, data, crc, suffix) from one client. */
    private void serve(Socket s) {
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            OutputStream out = s.getOutputStream();
            clients.add(out);
            while (true) {
                in.readInt();
                int seq = in.readInt(), type = in.readInt();
                byte[] data = new byte[in.readInt() - 8];
                in.readFully(data);
                in.readLong();
                executor.execute(() -> lan(out, seq, type, new String(data, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            close(s);
        }
    }

    private void lan(OutputStream out, int seq, int type, String data) {
        String dev = "{\"devId\":\"" + rec.gwId + "\"}";
        switch (type) {
            case 9:
                lanSend(out, seq, 9, 0, "");
                break;
            case 10: {
                JSONObject r = new JSONObject();
                r.put("devId", rec.gwId);
                r.put("dps", rec.dps);
                lanSend(out, seq, 10, 0, r.toJSONString());
                break;
            }
            case 7:
                if (!rec.active) {
                    lanSend(out, seq, 7, 1, "gateway not active");
                    return;
                }
                try {
                    String json = data.startsWith("{") ? data : GwUtil.decrypt(data, rec.localKey);
                    lanSend(out, seq, 7, 0, dev);
                    command(JSON.parseObject(json).getJSONObject("dps").getString("1"));
                } catch (Exception e) {
                    lanSend(out, seq, 7, 1, "bad control: " + e);
                }
                break;
            case 2:
                if (rec.active || cloud.activate(JSON.parseObject(data).getString("token"), rec)) {
                    close(ez);
                    lanSend(out, seq, 2, 0, dev);
                } else {
                    lanSend(out, seq, 2, 1, "activation refused");
                }
                break;
            case 1:
                lanSend(out, seq, 1, 0, dev);
                break;
            default:
        }
    }

    private void lanSend(OutputStream out, int seq, int type, int code, String data) {
        try {
            out.write(GwUtil.lanFrame(seq, type, code, data));
            out.flush();
        } catch (IOException e) {
            clients.remove(out);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
