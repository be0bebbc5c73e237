package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * One controller behind the stand-in gateway (the master or a Zigbee slave): its address, mode,
 * on/off state, the parameters of its mode, and readings that move on every tick. Frame layouts:
 * see {@link GatewaySim}. Temperatures are tenths of a degree in the controller's own unit
 * (unit 0 = Celsius, 1 = Fahrenheit); humidity is whole percent; times are seconds.
 */
class Controller {
    static final int TEMP = 0, HUM = 1, COOK = 2, TIME = 3;
    /** Milliseconds per device minute; a system property can speed up the countdowns. */
    static final long MINUTE_MS = Long.getLong("standin.minuteMs", 60000L);

    final String addr;
    int mode;
    boolean on;
    // temperature mode
    int ms, cMode, unit, coolHeat = 1, t1 = 260, t2 = 240, pt, ca;
    List<String> tasks = new ArrayList<>();
    // humidity mode
    int humMode, h1 = 60, h2 = 40, humCa;
    // cooking mode (unit shared with temperature mode)
    int at = 1100, ct = 1000, ts = 30;
    // time mode
    int hour = 0, minute = 30;
    // readings and running state
    int temp = 220, hum = 50;
    boolean relay, counting, alarmed;
    long remainMs;

    Controller(String addr, int mode, boolean on) {
        this.addr = addr;
        this.mode = mode;
        this.on = on;
    }

    /** The 0x81 status frame, hex. */
    String status() {
        StringBuilder f = new StringBuilder("81").append(addr).append(String.format("%02X%02X", mode, on ? 1 : 0));
        switch (mode) {
            case TEMP:
                List<String> shown = cMode == 1 ? tasks : new ArrayList<>();
                f.append(String.format("%02X%02X%02X%02X", ms, cMode, unit, coolHeat)).append(GwUtil.temp(t1))
                        .append(GwUtil.temp(t2)).append(String.format("%02X", pt)).append(GwUtil.temp(ca))
                        .append(String.format("%02X", shown.size()));
                for (String t : shown) f.append(t);
                break;
            case HUM:
                f.append(String.format("%02X%02X%02X%02X", humMode, h1, h2, humCa < 0 ? 0x80 | -humCa : humCa));
                break;
            case COOK:
                f.append(String.format("%02X", unit)).append(GwUtil.temp(at)).append(GwUtil.temp(ct)).append(GwUtil.le16(ts));
                break;
            default:
                f.append(String.format("%02X%02X", hour, minute));
        }
        return f.toString();
    }

    /**
     * Applies a 0x01 settings frame (hex, whole command). Byte 9 is the mode it sets, byte 10 is
     * 01, the fields from byte 11 on are laid out as in the 0x81 frame of that mode.
     */
    void set(String c) {
        mode = Integer.parseInt(c.substring(18, 20), 16);
        switch (mode) {
            case TEMP:
                ms = byteAt(c, 22);
                cMode = byteAt(c, 24);
                unitTo(byteAt(c, 26));
                coolHeat = byteAt(c, 28);
                t1 = GwUtil.temp(c, 30);
                t2 = GwUtil.temp(c, 36);
                pt = byteAt(c, 42);
                ca = GwUtil.temp(c, 44);
                // Records follow the count only in task mode; in manual mode the stored tasks stay.
                if (cMode == 1) {
                    tasks = new ArrayList<>();
                    for (int i = 0; i < byteAt(c, 50) && 52 + 32 * (i + 1) <= c.length(); i++)
                        tasks.add(c.substring(52 + 32 * i, 52 + 32 * (i + 1)));
                }
                break;
            case HUM:
                humMode = byteAt(c, 22);
                h1 = byteAt(c, 24);
                h2 = byteAt(c, 26);
                humCa = (byteAt(c, 28) & 0x80) != 0 ? -(byteAt(c, 28) & 0x7F) : byteAt(c, 28);
                break;
            case COOK:
                unitTo(byteAt(c, 22));
                at = GwUtil.temp(c, 24);
                ct = GwUtil.temp(c, 30);
                ts = GwUtil.le16(c, 36);
                restart();
                break;
            default:
                hour = byteAt(c, 22);
                minute = byteAt(c, 24);
                restart();
        }
    }

    void setOn(boolean on) {
        this.on = on;
        restart();
    }

    /** (Re)arms the countdown of the cooking and time modes. */
    private void restart() {
        counting = on && mode == TIME;
        remainMs = (mode == TIME ? hour * 60L + minute : ts) * MINUTE_MS;
        alarmed = false;
    }

    private void unitTo(int u) {
        if (u != unit) temp = u == 1 ? temp * 9 / 5 + 320 : (temp - 320) * 5 / 9;
        unit = u;
    }

    /**
     * Moves the readings on by {@code dtMs} milliseconds; {@code now} is seconds since
     * 2000-01-01 UTC (device clock). Returns the event frames (82, 83, 85) that the step raised.
     */
    List<String> tick(long dtMs, long now) {
        List<String> ev = new ArrayList<>();
        int ambient = unit == 1 ? 716 : 220;
        switch (mode) {
            case TEMP: {
                int hi = Math.max(t1, t2), lo = Math.min(t1, t2), heat = coolHeat;
                boolean run = on;
                if (on && cMode == 1) {
                    run = false;
                    for (String t : tasks) {
                        if (now > (int) GwUtil.le32(t, 16) && now < (int) GwUtil.le32(t, 24)) {
                            run = true;
                            heat = byteAt(t, 0);
                            hi = Math.max(GwUtil.temp(t, 4), GwUtil.temp(t, 10));
                            lo = Math.min(GwUtil.temp(t, 4), GwUtil.temp(t, 10));
                        }
                    }
                }
                if (!run) relay = false;
                else if (heat == 1) relay = temp < lo || (relay && temp < hi);
                else relay = temp > hi || (relay && temp > lo);
                temp += relay ? (heat == 1 ? 5 : -5) : Integer.signum(ambient - temp) * Math.min(2, Math.abs(ambient - temp));
                break;
            }
            case HUM:
                if (!on) relay = false;
                else if (humMode == 0) relay = hum < Math.min(h1, h2) || (relay && hum < Math.max(h1, h2));
                else relay = hum > Math.max(h1, h2) || (relay && hum > Math.min(h1, h2));
                hum += relay ? (humMode == 0 ? 1 : -1) : Integer.signum(50 - hum);
                break;
            case COOK:
                int goal = on ? ct : ambient;
                temp += Integer.signum(goal - temp) * Math.min(on ? 40 : 10, Math.abs(goal - temp));
                if (temp > at && !alarmed) ev.add("82" + GwUtil.temp(temp) + addr);
                alarmed = temp > at;
                if (on && temp >= ct) counting = true;
                break;
            default:
        }
        if (counting) {
            remainMs -= dtMs;
            if (remainMs <= 0) {
                ev.add((mode == COOK ? "83" : "85") + addr);
                on = false;
                restart();
            }
        }
        return ev;
    }

    /** The reading frames of this controller's mode (86/90, 87/90, 89/88, 84). */
    List<String> readings() {
        List<String> r = new ArrayList<>();
        long min = (remainMs + MINUTE_MS - 1) / MINUTE_MS;
        switch (mode) {
            case TEMP:
                r.add("86" + GwUtil.temp(temp + ca) + addr);
                r.add(String.format("90%02X", relay ? 1 : 0) + addr);
                break;
            case HUM:
                r.add(String.format("87%02X", Math.max(0, Math.min(100, hum + humCa))) + addr);
                r.add(String.format("90%02X", relay ? 1 : 0) + addr);
                break;
            case COOK:
                r.add("89" + GwUtil.temp(temp) + addr);
                if (counting && ts > 0) r.add("88" + GwUtil.le16((int) min) + addr);
                break;
            default:
                if (counting) r.add(String.format("84%02X%02X", min / 60, min % 60) + addr);
        }
        return r;
    }

    private static int byteAt(String hex, int at) {
        return Integer.parseInt(hex.substring(at, at + 2), 16);
    }
}
