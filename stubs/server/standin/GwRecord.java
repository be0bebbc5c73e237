package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in server: the stand-in for the cloud and the gateway that these machines lack.
 * One gateway's state, shared by {@link Cloud} (what the cloud knows and answers) and
 * {@link GatewaySim} (the simulated gateway itself).
 */
public class GwRecord {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public String gwId;
    /** At least 15 characters: the device list drops the first 15. */
    public String name;
    /** 16 ASCII characters, the AES-128 key of MQTT and LAN payloads. */
    public String localKey = random(16);
    public String pv = "2.2";
    public String bv = "3.0";
    /** Firmware of the gateway and of its device (devId == gwId). */
    public String verSw = "1.0.0";
    public String devVerSw = "1.0.0";
    public volatile String ownerUid;
    /** Bare config token the gateway was activated with (EZ), or null. */
    public volatile String activeToken;
    public volatile boolean online;
    public volatile boolean active;
    /** Latest dp values of the device, e.g. "1" -> Base64 of the last frame. */
    public final Map<String, Object> dps = new ConcurrentHashMap<>();
    /** Device properties saved by the app (code -> value). */
    public final Map<String, String> properties = new ConcurrentHashMap<>();
    /** Location reported by the app; null until reported. Distance bands in metres and the last band. */
    public volatile Double lat, lon;
    public int lower = 100, upper = 500;
    public volatile int locStatus;
    public GatewaySim sim;

    public GwRecord(String gwId, String name) {
        this.gwId = gwId;
        this.name = name;
    }

    static String random(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }
}
