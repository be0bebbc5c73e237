/*
 * Runs, in one test, SDK calls that the app's screens do not make: after signing in through
 * LoginActivity and MainActivity it covers firmware upgrade, device properties with dp queries and
 * a rename, AP-mode setup of a new gateway, location reporting, and a refused Wi-Fi join.
 * Listeners are dynamic proxies from recorder that append each call as a string to the shared
 * events list, which the steps wait on, assert against and clear. The steps share the panel, the
 * SDK's singletons and the Android shadows, so their order holds: location uses the gateway id
 * apModeSetup returns, and apModeWifiRefused, run last, makes Wi-Fi additions fail from then on.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.tuya.smart.android.device.TuyaSmartApConnect;
import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.device.api.IHardwareUpdateAction;
import com.tuya.smart.android.device.api.IHardwareUpdateInfo;
import com.tuya.smart.android.device.api.IPropertyCallback;
import com.tuya.smart.android.device.bean.DevLocationBean;
import com.tuya.smart.android.device.bean.HardwareUpgradeBean;
import com.tuya.smart.android.device.business.GwBusiness;
import com.tuya.smart.android.device.enums.WifiSecurityEnum;
import com.tuya.smart.android.device.link.APConfigBuilder;
import com.tuya.smart.android.device.link.IApConnectListener;
import com.tuya.smart.android.device.service.LocationService;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.location.LocationStorage;
import com.tuya.smart.android.location.TuyaLocationManager;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.GwRecord;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 14: the SDK calls that no screen makes, each from its public call against the stand-ins
 * (phone account: another developer's). One test, as the SDK's singletons live for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    /**
     * Callbacks may add from other threads while the test thread iterates; this list iterates over
     * a snapshot, so neither that nor removal inside dp()'s loop throws
     * ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Test
    public void sdkCalls() throws Exception {
        StandInServer server = Host.start(true);
        // Android's location, as the host gives it.
        Application app = RuntimeEnvironment.getApplication();
        // Fine location permission and an enabled GPS provider let the SDK's location requests get
        // fixes in location().
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A fixed address suffices because the class holds a single test.
        String uid = Host.register("sdk@example.com", "secret12").getUid();
        GwRecord gw = server.cloud().addGatewayFor(uid);
        // The app's start: the device list connects MQTT and loads the gateways.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // MainActivity is built from the intent LoginActivity started, read from the application's
        // queue.
        Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Both the cached gateway and a live MQTT link are needed before the panel sends and
        // receives.
        Host.waitFor("gateway list", () -> TuyaSmartDevice.getInstance().getGw(gw.gwId) != null
                && TuyaSmartDevice.getInstance().isMqttConnect());
        // The gateway's id serves as both device and gateway id; panel callbacks are recorded
        // under panel, the prefix dp() looks for.
        TuyaSmartPanel panel = new TuyaSmartPanel(gw.gwId, gw.gwId, recorder(IDevicePanelCallback.class, "panel"));

        firmwareUpgrade(panel);
        propertiesDpAndRename(panel, gw);
        String apGwId = apModeSetup();
        location(apGwId);
        apModeWifiRefused();
    }

    /** Update info, then the ROM status and progress events of a device and a gateway upgrade. */
    private void firmwareUpgrade(TuyaSmartPanel panel) throws Exception {
        // AtomicReference carries the answer out of the callback, which may run on another thread.
        AtomicReference<HardwareUpgradeBean> info = new AtomicReference<>();
        panel.getHardwareUpdateInfo(new IHardwareUpdateInfo() {
            public void onSuccess(HardwareUpgradeBean bean) {
                info.set(bean);
            }

            public void onError(String code, String msg) {
                events.add("info error " + code);
            }
        });
        Host.waitFor("update info", () -> info.get() != null);
        // Before any upgrade, device and gateway both report status 1 and the device version is
        // 1.0.1; after both upgrades the same query reports 0.
        assertEquals(1, info.get().getDev().getUpgradeStatus());
        assertEquals("1.0.1", info.get().getDev().getVersion());
        assertEquals(1, info.get().getGw().getUpgradeStatus());

        // The cloud's READY may come before its answer to the command.
        List<String> rom = Arrays.asList("onReady", "onUpdating", "onProgress 0",
                "onProgress 25", "onProgress 50", "onProgress 75", "onProgress 100", "onUpdated");
        panel.setHardwareUpdateAction(recorder(IHardwareUpdateAction.class, "dev"));
        panel.startHardwareUpdate();
        Host.waitFor("device upgrade", () -> events.contains("dev onUpdated"));
        // The command's success event is removed wherever it fell, since its place among the ROM
        // events varies; remove returns false if it never came.
        assertTrue(events.remove("dev sendUpgradeCommandSuccess"));
        // What remains for dev must be exactly the ROM events, in order.
        assertEquals(prefixed("dev", rom), only("dev"));
        panel.setHardwareUpdateGWAction(recorder(IHardwareUpdateAction.class, "gw"));
        panel.startHardwareGWUpdate();
        Host.waitFor("gateway upgrade", () -> events.contains("gw onUpdated"));
        assertTrue(events.remove("gw sendUpgradeCommandSuccess"));
        assertEquals(prefixed("gw", rom), only("gw"));

        // Cleared so the wait below sees only the second answer.
        info.set(null);
        panel.getHardwareUpdateInfo(new IHardwareUpdateInfo() {
            public void onSuccess(HardwareUpgradeBean bean) {
                info.set(bean);
            }

            public void onError(String code, String msg) {
            }
        });
        Host.waitFor("update info after", () -> info.get() != null);
        assertEquals(0, info.get().getDev().getUpgradeStatus());
        assertEquals(0, info.get().getGw().getUpgradeStatus());
    }

    /** A property saved and read back; a dp query answered by the gateway; a rename. */
    private void propertiesDpAndRename(TuyaSmartPanel panel, GwRecord gw) throws Exception {
        panel.saveDeviceProperty(gw.gwId, gw.gwId, "alias", "Kitchen", recorder(IControlCallback.class, "save"));
        Host.waitFor("saved", () -> events.contains("save onSuccess"));
        AtomicReference<Map> props = new AtomicReference<>();
        panel.getDeviceProperty(gw.gwId, gw.gwId, new IPropertyCallback<Map>() {
            public void onSuccess(Map result) {
                props.set(result);
            }

            public void onError(String code, String msg) {
                events.add("props error " + code);
            }
        });
        Host.waitFor("properties", () -> props.get() != null);
        // The alias saved above is read back under the same key.
        assertEquals("Kitchen", props.get().get("alias"));

        // The gateway answers a dp query with its latest frame: the controller list of a time sync.
        panel.send(Command.TimeSynchronize(), recorder(IControlCallback.class, "sync"));
        // dp() returns and removes the frame, so it is awaited once and then taken into list.
        Host.waitFor("list frame", () -> dp() != null);
        String list = dp();
        // Clearing drops anything left over, so the next dp event can only be the answer to getDp.
        events.clear();
        panel.getDp("1", recorder(IControlCallback.class, "getDp"));
        Host.waitFor("dp answer", () -> dp() != null);
        // The whole recorded event, name and arguments, must equal the earlier frame.
        assertEquals(list, dp());
        assertTrue(events.contains("getDp onSuccess"));

        panel.renameGw("Inkbird Gateway Kitchen", recorder(IControlCallback.class, "rename"));
        Host.waitFor("renamed", () -> events.contains("rename onSuccess"));
        // queryGw refreshes the SDK's cached gateway so its bean carries the new name.
        TuyaSmartDevice.getInstance().queryGw(gw.gwId);
        Host.waitFor("new name", () -> "Inkbird Gateway Kitchen".equals(
                TuyaSmartDevice.getInstance().getGw(gw.gwId).getGwBean().getName()));
    }

    /**
     * The waiting gateway, seen on the LAN in AP mode, gets the activation and the home Wi-Fi from
     * TuyaSmartApConnect; the test is Android's Wi-Fi, joining each network asked for.
     */
    private String apModeSetup() throws Exception {
        events.clear();
        // The builder names the AP network to join, the home network with its password and WPA
        // security, and the recording listener.
        TuyaSmartApConnect ap = new TuyaSmartApConnect(new APConfigBuilder()
                .setContext(RuntimeEnvironment.getApplication()).setConnectDevice("SmartLife-AP")
                .setTargetSSID("home").setTargetSSIDPasswd("homepass").setSecurityType(WifiSecurityEnum.WPA)
                .setApConnectListener(recorder(IApConnectListener.class, "ap")));
        ap.start();
        // join plays Android's part: it waits until the SDK has configured that SSID, then reports
        // the phone connected to it.
        join("SmartLife-AP");
        // The device disconnecting means the configuration went over the AP link and the phone can
        // move on to the home network.
        Host.waitFor("AP config sent", () -> events.stream().anyMatch(e -> e.startsWith("ap onDeviceDisconnect")));
        join("home");
        // Any of the three outcomes ends the wait, so a failure shows up in the assertEquals
        // below.
        Host.waitFor("activated", () -> events.stream().anyMatch(e -> e.matches("ap on(ActiveSuccess|ActiveError|ConfigError).*")));
        // The first event is onDeviceConnect with the gateway id as its String argument; cutting
        // the prefix leaves the id.
        String gwId = events.get(0).substring("ap onDeviceConnect ".length());
        // strip drops onActiveSuccess's arguments so the sequence can be compared exactly.
        assertEquals(Arrays.asList("ap onDeviceConnect " + gwId, "ap onActiveCommandSuccess",
                "ap onDeviceDisconnect " + gwId, "ap onConfigSuccess", "ap onActiveSuccess"), strip(events));
        // The newly activated gateway must reach the SDK's list before location() uses its id.
        Host.waitFor("in the list", () -> TuyaSmartDevice.getInstance().getGw(gwId) != null);
        // onDestroy ends this connector before a later step builds another.
        ap.onDestroy();
        return gwId;
    }

    /** Android refuses to add the device's Wi-Fi: one error, and no later supplicant change adds another. */
    private void apModeWifiRefused() throws Exception {
        events.clear();
        Application app = RuntimeEnvironment.getApplication();
        // From here on Android's Wi-Fi refuses to add any network.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setAddNetworkFailure();
        TuyaSmartApConnect ap = new TuyaSmartApConnect(new APConfigBuilder().setContext(app)
                .setConnectDevice("SmartLife-AP").setTargetSSID("home").setTargetSSIDPasswd("homepass")
                .setApConnectListener(recorder(IApConnectListener.class, "ap")));
        ap.start();
        // The first event of any kind ends the wait; the assertion below checks it stays the only
        // one.
        Host.waitFor("the Wi-Fi error", () -> !events.isEmpty());
        // A supplicant broadcast arriving after the error must not bring a second callback.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
        // Four seconds of main-looper time let posted or delayed work run before the events are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The recorder appends the Integer argument, giving onConfigError 1.
        assertEquals(Arrays.asList("ap onConfigError 1"), events);
        ap.onDestroy();
    }

    /**
     * Android's position is stored when the gateway comes online on the LAN; the location service
     * that the next gateway list starts then reports the phone's distance band when it has moved.
     */
    private void location(String gwId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No city was ever saved.
        assertNull(LocationStorage.getInstance(app).getCity().cityName);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands a fix at latitude 48.0, longitude 11.0 to the registered
        // listeners.
        shadowOf(lm).simulateLocation(position(48.0, 11.0));
        Host.waitFor("a fix", () -> TuyaLocationManager.getInstance(app).getLocation() != null);

        // The LAN link drops; the next broadcast brings the activated gateway online again.
        TuyaSmartHardwareManager.getInstance().removeDevice(gwId);
        AtomicReference<DevLocationBean> stored = new AtomicReference<>();
        // stored() queries the server anew on each poll until the gateway's entry appears.
        Host.waitFor("gateway location", () -> {
            stored.set(stored(gwId));
            return stored.get() != null;
        });
        assertEquals(48.0, stored.get().getLat(), 1e-9);
        assertEquals(11.0, stored.get().getLon(), 1e-9);
        // The stored entry sits at the phone's own position, and its status is NEAR.
        assertEquals(LocationService.NEAR, stored.get().getStatus());

        // The host runs the service that the app starts with each gateway list.
        shadowOf(app).clearStartedServices();
        // Started services were cleared just before, so the service found next is the one this
        // list query starts.
        TuyaSmartDevice.getInstance().queryGwListWithOutLimit();
        Host.waitFor("location service started", () -> shadowOf(app).peekNextStartedService() != null);
        // The service is run from the intent the app started, created and given start id 1.
        LocationService service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // devList is read by reflection to learn when the service has loaded the gateways'
        // locations.
        Field devList = LocationService.class.getDeclaredField("devList");
        devList.setAccessible(true);
        Host.waitFor("the gateways' locations", () -> {
            try {
                return !((List<?>) devList.get(service)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The system provider gives a fix at most every 2 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Moving 0.1 degree of latitude north, about 11 km, the test expects the stored status to
        // become FAR.
        shadowOf(lm).simulateLocation(position(48.1, 11.0));
        Host.waitFor("far", () -> {
            DevLocationBean l = stored(gwId);
            return l != null && l.getStatus() == LocationService.FAR;
        });
    }

    /** The gateway's location as the cloud lists it, or null. */
    private static DevLocationBean stored(String gwId) {
        // Holds the error code on failure or the list on success, hence Object.
        AtomicReference<Object> got = new AtomicReference<>();
        new GwBusiness().queryDevLocation(new Business.ResultListener<ArrayList<DevLocationBean>>() {
            public void onFailure(BusinessResponse r, ArrayList<DevLocationBean> o, String api) {
                got.set(r.getErrorCode());
            }

            public void onSuccess(BusinessResponse r, ArrayList<DevLocationBean> list, String api) {
                got.set(list);
            }
        });
        try {
            Host.waitFor("locations", () -> got.get() != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The list is searched by gateway id; no match returns null so callers can keep polling.
        for (Object o : (List<?>) got.get()) {
            if (gwId.equals(((DevLocationBean) o).getGwId())) return (DevLocationBean) o;
        }
        return null;
    }

    private static Location position(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix is stamped with the current wall time and elapsed realtime.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** Android's part: the phone has joined this Wi-Fi. */
    private static void join(String ssid) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // WifiConfiguration keeps SSIDs in double quotes, so the name is wrapped in quotes before
        // comparing.
        Host.waitFor("asked to join " + ssid, () -> wifi.getConfiguredNetworks().stream()
                .anyMatch(c -> c.SSID.equals("\"" + ssid + "\"")));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The connection info reports the SSID and the networkId the SDK configured for it.
        shadowOf(info).setNetworkId(wifi.getConfiguredNetworks().stream()
                .filter(c -> c.SSID.equals("\"" + ssid + "\"")).findFirst().get().networkId);
        shadowOf(wifi).setConnectionInfo(info);
        // The COMPLETED supplicant broadcast tells the SDK's receivers the join is done.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
    }

    /** The latest dp the panel got, or null; each call takes it. */
    private String dp() {
        // Events are scanned in arrival order, and the first panel onDpUpdate is removed and
        // returned whole, arguments included.
        for (String e : events) {
            if (e.startsWith("panel onDpUpdate")) {
                events.remove(e);
                return e;
            }
        }
        return null;
    }

    /** A listener that records each call as "name method args". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, String name) {
        // A dynamic proxy implements any listener interface, so one helper serves every callback
        // type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            // Object methods are answered without recording: equals by identity, every other one
            // with 0.
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == args[0] : 0;
            StringBuilder e = new StringBuilder(name + " " + m.getName());
            // Only String and Integer arguments are printed; any other adds a lone space. For
            // example, onProgress with 25 under name dev records dev onProgress 25.
            if (args != null) for (Object a : args) e.append(' ').append(a instanceof String || a instanceof Integer ? a : "");
            events.add(e.toString().trim());
            // Listener methods return void, so null is returned.
            return null;
        });
    }

    private List<String> only(String name) {
        List<String> r = new ArrayList<>();
        // The trailing space keeps a name from matching a longer name that begins with it.
        for (String e : events) if (e.startsWith(name + " ")) r.add(e);
        return r;
    }

    private static List<String> prefixed(String name, List<String> list) {
        List<String> r = new ArrayList<>();
        // Builds the expected sequence in the recorder's name-then-method format.
        for (String e : list) r.add(name + " " + e);
        return r;
    }

    /** The events without the arguments of onActiveSuccess. */
    private static List<String> strip(List<String> list) {
        List<String> r = new ArrayList<>();
        // onActiveSuccess keeps only its name; every other event passes through unchanged.
        for (String e : list) r.add(e.startsWith("ap onActiveSuccess") ? "ap onActiveSuccess" : e);
        return r;
    }
}
