/*
 * Tests MainActivity's gateway list and the AddDevice screen against a cloud, a simulated gateway
 * and an MQTT broker brought up through Host. Most tests sign in a new account, bind a gateway to
 * it through the cloud and wait until it is online, then build MainActivity, lay it out and read
 * the pull-to-refresh list's rows by child position, with the header at child 0. Gestures are
 * built as MotionEvent sequences. Panel commands go through TuyaSmartPanel, and their replies are
 * collected from its dp callback. A separate Paho client publishes a message with a bad signature
 * to check that such messages are dropped.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.TuyaSmartPanel;
import com.tuya.smart.android.device.api.IDevicePanelCallback;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.user.bean.User;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import refreshswipemenulistview.PullToRefreshSwipeMenuListView;
import standin.BrokerTls;
import standin.GwRecord;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device list (MainActivity) against the stand-in cloud and gateway: filling from the cloud,
 * MQTT connect, pull to refresh, swipe rename and delete, opening a gateway, the bottom bar, a
 * panel command over MQTT, and adding a gateway by EZ setup (AddDevice).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private static int accounts;
    /**
     * Holds every controller that start builds, in the order they were started.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private StandInServer server;
    private User user;

    /**
     * Destroys in reverse order, so a screen opened from MainActivity, such as AddDevice, is
     * destroyed before MainActivity.
     */
    @After
    public void tearDown() {
        // MainActivity.onDestroy releases the SDK's singletons (device list, MQTT) for the next test.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
    }

    @Test
    public void listFillsFromCloudConnectsMqttAndRefreshesOnPull() throws Exception {
        GwRecord gw = signInWithGateway();
        MainActivity main = startMain();
        PullToRefreshSwipeMenuListView list = list(main);
        Host.waitFor("the gateway row", () -> rows(list) == 1);
        // The row label is Controller_ followed by the gateway's name from its sixteenth character
        // on.
        assertEquals("Controller_" + gw.name.substring(15), rowText(list, R.id.tv_device));
        // A gateway that is bound and online in the cloud shows Status: Cloud OnLine.
        assertEquals("Status: Cloud OnLine", rowText(list, R.id.tv_device_status));
        Host.waitFor("the MQTT connect toast", () -> ShadowToast.showedToast("SeverConnectSuccess"));

        TextView hint = main.findViewById(R.id.xlistview_header_hint_textview);
        TextView time = main.findViewById(R.id.xlistview_header_time);
        SimpleDateFormat minute = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        // The time is taken before the pull, so a minute boundary crossed during the test is
        // accepted below.
        String before = minute.format(new Date());
        // A vertical drag from y 5 to y 600 pulls the header down far enough to start a refresh,
        // which the loading hint shows.
        drag(list, 100, 5, 100, 600);
        assertEquals(main.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
        // Advances the main looper's clock by 2.1 s, so the refresh ends without real waiting and
        // the hint returns to normal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        String stamped = time.getText().toString();
        assertTrue(stamped, stamped.equals(before) || stamped.equals(minute.format(new Date())));
        assertEquals(main.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
        // The refresh keeps the single gateway row.
        assertEquals(1, rows(list));
    }

    @Test
    public void swipeRenameShowsNicknameInRow() throws Exception {
        signInWithGateway();
        MainActivity main = startMain();
        PullToRefreshSwipeMenuListView list = list(main);
        Host.waitFor("the gateway row", () -> rows(list) == 1);
        // Menu item 0 opens the rename dialog.
        swipeMenu(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText nickname = dialog.findViewById(R.id.et_Device_Rename);
        nickname.setText("Smoker");
        dialog.findViewById(R.id.btn_Device_Rename).performClick();
        // Host.idle lets the rename finish before the row is read.
        Host.idle();
        assertEquals("Smoker", rowText(list, R.id.tv_device));
    }

    @Test
    public void swipeDeleteRemovesGatewayInCloudAndList() throws Exception {
        GwRecord gw = signInWithGateway();
        MainActivity main = startMain();
        PullToRefreshSwipeMenuListView list = list(main);
        Host.waitFor("the gateway row", () -> rows(list) == 1);
        // Menu item 1 deletes the gateway: the row goes, a Success toast shows, and the cloud's
        // record is neither active nor owned.
        swipeMenu(list, 1);
        Host.waitFor("the row to go", () -> rows(list) == 0);
        assertTrue(ShadowToast.showedToast("Success"));
        assertFalse(gw.active);
        assertNull(gw.ownerUid);
    }

    @Test
    public void tapOpensOnlineGatewayAndBottomBarOpensScreens() throws Exception {
        GwRecord gw = signInWithGateway();
        MainActivity main = startMain();
        PullToRefreshSwipeMenuListView list = list(main);
        Host.waitFor("the gateway row", () -> rows(list) == 1);
        // Child 1 at position 1 is the first gateway row, because the header takes position 0.
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), open.getComponent().getClassName());
        // The gateway id and the row label are passed to DeviceActivity as the gwId and Name
        // extras.
        assertEquals(gw.gwId, open.getStringExtra("gwId"));
        assertEquals("Controller_" + gw.name.substring(15), open.getStringExtra("Name"));

        // The bottom bar's add and personal buttons each start their own screen.
        main.findViewById(R.id.lo_AddDev).performClick();
        assertEquals(AddDevice.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.lo_Personal).performClick();
        assertEquals(PersonalCenter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Issue 6: a command sent through TuyaSmartPanel.send reaches the gateway over MQTT and its reply comes back. */
    @Test
    public void panelCommandReachesGatewayAndReplyComesBack() throws Exception {
        GwRecord gw = signInWithGateway();
        MainActivity main = startMain();
        Host.waitFor("the gateway row", () -> rows(list(main)) == 1);
        List<String> dps = new ArrayList<>();
        // The gateway's id serves as both the gateway id and the device id for the panel.
        TuyaSmartPanel panel = new TuyaSmartPanel(gw.gwId, gw.gwId, dpCallback(dps));
        sendUntilAnswered(panel, dps);
        // dps holds Base64 strings, and hex turns the first answer into upper-case hex for the
        // prefix check.
        String frame = hex(dps.get(0));
        assertTrue(frame, frame.startsWith("800400"));
        // 2 + 2 + 2 + 4 × 16 = 70 hex digits, so the reply must be exactly 35 bytes.
        assertEquals(2 + 2 + 2 + 4 * 16, frame.length());

        // A local key that the cipher refuses: nothing goes out in the clear, and the caller hears so.
        TuyaSmartDevice.getInstance().getGw(gw.gwId).getGwBean().setLocalKey("short");
        List<String> result = new ArrayList<>();
        panel.send(Command.ConnectDevice(), new IControlCallback() {
            public void onError(String code, String error) {
                result.add("error " + code);
            }

            public void onSuccess() {
                result.add("success");
            }
        });
        // The failure comes back through the callback, not as an exception from send.
        Host.waitFor("the send's result", () -> !result.isEmpty());
        assertEquals("error ENCRYPT_ERROR", result.get(0));
        panel.onDestroy();
    }

    /** Messages on the device topic are taken only when signed with the gateway's local key. */
    @Test
    public void deviceTopicMessageWithWrongSignatureIsIgnored() throws Exception {
        GwRecord gw = signInWithGateway();
        MainActivity main = startMain();
        Host.waitFor("the gateway row", () -> rows(list(main)) == 1);
        List<String> dps = new ArrayList<>();
        TuyaSmartPanel panel = new TuyaSmartPanel(gw.gwId, gw.gwId, dpCallback(dps));
        // The first answer proves that the device topic is subscribed before the bad message is
        // sent, and dps is cleared so that only later values count.
        sendUntilAnswered(panel, dps);
        dps.clear();

        // A Base64 value whose first byte is 0x85, so it can never match the "80" prefix awaited
        // below.
        String forged = Base64.getEncoder().encodeToString(new byte[]{(byte) 0x85, 1, 2, 3, 4, 5, 6, 7, 8});
        // The payload is encrypted with the gateway's real local key, so only the sign field
        // differs from a genuine message and the test checks the signature alone.
        String data = aes("{\"gwId\":\"" + gw.gwId + "\",\"devId\":\"" + gw.gwId + "\",\"dps\":{\"1\":\"" + forged + "\"}}", gw.localKey);
        long t = System.currentTimeMillis() / 1000;
        // A separate client on the broker's TLS port with in-memory persistence; its client id
        // differs from the app's so that the app's connection stays up.
        MqttClient client = new MqttClient("ssl://127.0.0.1:" + BrokerTls.PORT, "devicelisttest", new MemoryPersistence());
        client.connect();
        // Published at QoS 1 and not retained, on the gateway's inbound topic, with the current
        // time in seconds and a 64-character sign that was not computed from the key.
        client.publish("smart/mb/in/" + gw.gwId, ("{\"gwId\":\"" + gw.gwId + "\",\"t\":" + t + ",\"pv\":\"" + gw.pv
                + "\",\"protocol\":4,\"data\":\"" + data + "\",\"sign\":\"" + "0".repeat(64) + "\"}")
                .getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
        // A real answer after the forged message: the panel sees the gateway's frame only.
        panel.send(Command.ConnectDevice(), noop());
        // Waiting for the gateway's own frame after the publish gives the bad message time to be
        // delivered and dropped.
        Host.waitFor("the gateway's answer", () -> dps.stream().anyMatch(d -> hex(d).startsWith("80")));
        assertFalse(dps.contains(forged));
        panel.onDestroy();
    }

    /** The cloud's add and del on the user topic reach the open list; offline rows sort last, greyed, and do not open. */
    @Test
    public void userTopicAddAndDelUpdateListAndOfflineRowStaysClosed() throws Exception {
        GwRecord gw = signInWithGateway();
        MainActivity main = startMain();
        PullToRefreshSwipeMenuListView list = list(main);
        Host.waitFor("the gateway row", () -> rows(list) == 1);
        Host.waitFor("the MQTT connect toast", () -> ShadowToast.showedToast("SeverConnectSuccess"));

        // The cloud binds a second gateway, and the open list must grow without a pull.
        GwRecord second = server.cloud().addGatewayFor(user.getUid());
        Host.waitFor("the added gateway's row", () -> rows(list) == 2 && second.online);
        // Stopping the first gateway's simulator takes it offline, and queryGwList asks the cloud
        // again so the list refreshes.
        gw.sim.stop();
        TuyaSmartDevice.getInstance().queryGwList();
        // The second gateway came online after the cloud's add was read; the list's refresh shows both changes.
        Host.waitFor("the first gateway offline, last", () -> "Status: OffLine".equals(rowText(list, 2, R.id.tv_device_status))
                && ("Controller_" + gw.name.substring(15)).equals(rowText(list, 2, R.id.tv_device))
                && "Status: Cloud OnLine".equals(rowText(list, 1, R.id.tv_device_status)));
        // Tapping the offline row, at position 2, starts no activity.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A del message for the second gateway on the user topic removes its row, and the first,
        // offline gateway remains.
        server.cloud().publishUser(user.getUid(), "{\"protocol\":0,\"type\":\"del\",\"data\":{\"gwId\":\""
                + second.gwId + "\",\"isShare\":false}}");
        Host.waitFor("the removed gateway's row to go", () -> rows(list) == 1);
        assertEquals("Controller_" + gw.name.substring(15), rowText(list, 1, R.id.tv_device));
    }

    /** Issue 10: EZ setup from the list's add button to the new gateway in the list. */
    @Test
    public void ezSetupAddsWaitingGatewayToList() throws Exception {
        // No gateway is bound beforehand; the one added by EZ setup must appear in the list.
        server = Host.start(false);
        user = Host.register("ez" + (++accounts) + "@example.com", "secret1");
        // AddDevice fills its SSID field from the current Wi-Fi connection.
        connectWifi("HomeNet");
        MainActivity main = startMain();
        PullToRefreshSwipeMenuListView list = list(main);
        Host.waitFor("the MQTT connect toast", () -> ShadowToast.showedToast("SeverConnectSuccess"));
        assertEquals(0, rows(list));
        main.findViewById(R.id.lo_AddDev).performClick();
        AddDevice add = start(AddDevice.class, shadowOf(main).getNextStartedActivity());
        assertEquals("HomeNet", ((TextView) add.findViewById(R.id.et_APssid)).getText().toString());

        add.findViewById(R.id.btn_ConfigStart).performClick();
        // Starting with an empty password is refused with a toast.
        assertEquals("Password is empty", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_Login_Password)).setText("wifipass");
        add.findViewById(R.id.btn_ConfigStart).performClick();
        TextView log = add.findViewById(R.id.tv_Log);
        // The first valid start writes one log line, and a second click while setup runs is
        // refused.
        assertEquals("Start add device\n", log.getText().toString());
        add.findViewById(R.id.btn_ConfigStart).performClick();
        assertEquals("Add device have been already started", ShadowToast.getTextOfLatestToast());

        // The screen closes itself after the gateway connects, and by then the log has a second
        // line.
        Host.waitFor("the screen to close", add::isFinishing);
        assertEquals("Start add device\nSuccess to connect device\n", log.getText().toString());
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Success to add device:Inkbird Gateway"));
        // The row comes from the cloud's answer for the signed-in user: the gateway is bound to them.
        Host.waitFor("the new gateway row", () -> rows(list) == 1);
        // The toast's text after its prefix is the gateway's name, so the same
        // from-the-sixteenth-character rule gives the expected row label.
        assertEquals("Controller_" + toast.substring("Success to add device:".length() + 15), rowText(list, R.id.tv_device));
        assertEquals("Status: Cloud OnLine", rowText(list, R.id.tv_device_status));
    }

    // ---- helpers ----

    private GwRecord signInWithGateway() throws Exception {
        // Each test starts Host anew with a new account, so no gateway from an earlier test is
        // bound.
        server = Host.start(false);
        user = Host.register("list" + (++accounts) + "@example.com", "secret1");
        GwRecord gw = server.cloud().addGatewayFor(user.getUid());
        // Waits until the cloud's record marks the gateway online before the list is opened.
        Host.waitFor("the gateway online", () -> gw.online);
        return gw;
    }

    private MainActivity startMain() {
        // A plain intent, as the launcher would send; the signed-in user is the one that
        // Host.register left in the SDK.
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Recorded so tearDown destroys it.
        started.add(c);
        // Lays out the views, so the list has children to read and touch.
        Host.layout(c.get());
        return c.get();
    }

    private static PullToRefreshSwipeMenuListView list(MainActivity main) {
        return main.findViewById(R.id.rsv_Device_list);
    }

    /** Rows of gateways (header and footer not counted), after a layout pass. */
    private static int rows(PullToRefreshSwipeMenuListView list) {
        // Lays out first, so the count and the rows read right after it are current.
        Host.layout((android.app.Activity) list.getContext());
        return list.getCount() - 2;
    }

    private static String rowText(PullToRefreshSwipeMenuListView list, int id) {
        // Position 1 is the first gateway row, after the header.
        return rowText(list, 1, id);
    }

    private static String rowText(PullToRefreshSwipeMenuListView list, int position, int id) {
        Host.layout((android.app.Activity) list.getContext());
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Drags a finger on the list from (x0, y0) to (x1, y1) in steps. */
    private static void drag(View list, float x0, float y0, float x1, float y1) {
        // All events share one down time and are 10 ms apart, with the up at 120 ms, so the
        // gesture reads as one quick continuous drag.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves in equal steps; from y 5 to y 600, for example, they land at 64.5, 124 and
            // so on up to 600.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Swipes the first row open and taps its menu item. */
    private static void swipeMenu(PullToRefreshSwipeMenuListView list, int item) throws InterruptedException {
        // Child 1 is the first gateway row; within it, child 0 is the content and child 1 the
        // menu, so item counts from the menu's first button.
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        // A horizontal drag from x 400 to x 100 at the row's middle height.
        drag(list, 400, y, 100, y);
        Host.idle();
        // A negative translation means the content has slid left to show the menu.
        assertTrue("the row's menu opens", row.getChildAt(0).getTranslationX() < 0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(item).performClick();
        Host.idle();
    }

    private void connectWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo is set both as the TYPE_WIFI entry and as the active
        // network, so either lookup sees Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        // The connection info carries the SSID that AddDevice reads.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    private static IDevicePanelCallback dpCallback(List<String> dps) {
        return new IDevicePanelCallback() {
            public void onDpUpdate(String devId, String dp) {
                // Each update is a JSON object of dp values, and only dp "1", a Base64 frame, is
                // kept.
                dps.add(com.alibaba.fastjson.JSON.parseObject(dp).getString("1"));
            }

            public void onRemoved() {
            }

            public void onStatusChanged(boolean online) {
            }

            public void onNetworkStatusChanged(boolean available) {
            }

            public void onGWRelationUpdate() {
            }

            public void onDevInfoUpdate(String devId) {
            }
        };
    }

    /**
     * Used for sends whose result the test does not check.
     */
    private static IControlCallback noop() {
        return new IControlCallback() {
            public void onError(String code, String error) {
            }

            public void onSuccess() {
            }
        };
    }

    /** The app subscribes the device topic once MQTT is up; the connect command is sent again until answered. */
    private static void sendUntilAnswered(TuyaSmartPanel panel, List<String> dps) throws InterruptedException {
        // Up to ten sends, each followed by up to 1.5 s of idling, so the wait is bounded at about
        // 15 s.
        for (int i = 0; i < 10 && dps.isEmpty(); i++) {
            panel.send(Command.ConnectDevice(), noop());
            long end = System.currentTimeMillis() + 1500;
            while (dps.isEmpty() && System.currentTimeMillis() < end) Host.idle();
        }
        assertFalse("no answer to the connect command", dps.isEmpty());
    }

    private static String hex(String b64) {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two upper-case hex digits; 0x85, for example, gives "85".
        for (byte b : Base64.getDecoder().decode(b64)) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    private static String aes(String plain, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key bytes come from the default charset and must number 16, 24 or 32, or init
        // throws.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        // The result is Base64-encoded to serve as the data field of the device message.
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
