package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.hardware.ITransferAidlInterface;
import com.tuya.smart.android.hardware.ITransferServiceAidlInterface;
import com.tuya.smart.android.hardware.TuyaSmartHardwareManager;
import com.tuya.smart.android.hardware.intranet.bean.HgwBean;
import com.tuya.smart.android.hardware.service.GwTransferService;
import com.tuya.smart.android.network.TuyaSmartNetWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the gateway's LAN side (UDP discovery on 6666, TCP 6668). The same screens over MQTT
 * (LAN side off) are GatewayScreensTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class LanTest {

    /**
     * The device list shows the gateway "Status: OnLine" through its LAN link; a command from the
     * temperature screen goes over TCP and the gateway's status frame updates the screen. A client
     * of the transfer service that died before the app registered keeps neither from the app.
     */
    @Test
    public void deviceListAndCommandOverLan() throws Exception {
        Host.start(true);
        registerDeadClient();
        Host.register("lan@example.com", "secret12");
        MainActivity main = Host.startApp();
        // The waiting gateway broadcasts, not yet activated; the app connects to it and activates
        // it with its ACTIVE frame, as an old gateway's setup does.
        AtomicReference<String> gwId = new AtomicReference<>();
        Host.waitFor("gateway on the LAN", () -> {
            List<HgwBean> live = TuyaSmartHardwareManager.getInstance().queryDevList();
            if (live != null && !live.isEmpty()) gwId.set(live.get(0).getGwId());
            return gwId.get() != null;
        });
        assertTrue(TuyaSmartHardwareManager.getInstance().active(gwId.get(), TuyaSmartNetWork.getGwApiUrl(),
                TuyaSmartNetWork.getGwMqttUrl()));

        DeviceActivity device = openGateway(main, "Status: OnLine");
        assertTrue(TuyaSmartDevice.getInstance().getGw(gwId.get()).isIntranetControl());
        Host.waitFor("controller list", () -> device.findViewById(R.id.lo_Master).getVisibility() == View.VISIBLE);
        device.findViewById(R.id.lo_Master).performClick();
        Host.waitFor("temperature screen", () -> Host.peek() != null);
        TempControlMode temp = Host.startNext(TempControlMode.class);
        ToggleButton toggle = temp.findViewById(R.id.tb_TempControl_GlobalControl);
        ImageView image = temp.findViewById(R.id.iv_Temp_Image);
        Host.waitFor("status", () -> !text(temp, R.id.tv_Temperature).equals("--"));
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertEquals(R.drawable.temp_off, shadowOf(image.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        // Switching on sets only the label; the icon comes from the gateway's status and readings
        // (the master heats), which arrive by TCP only: MQTT pushes are skipped on the LAN.
        Host.waitFor("heating icon", () -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.temp_off);
        int icon = shadowOf(image.getDrawable()).getCreatedFromResId();
        assertTrue(icon == R.drawable.heating_on || icon == R.drawable.heating_off);
        assertEquals("ON", text(temp, R.id.tv_Temp_GlobalControl));
    }
    /** Registers with GwTransferService a callback whose process has gone, as the first client. */
    private static void registerDeadClient() throws InterruptedException {
        ITransferAidlInterface dead = new ITransferAidlInterface.Stub() {
            public void gwOn(HgwBean gw) throws RemoteException {
                throw new DeadObjectException();
            }

            public void gwOff(HgwBean gw) throws RemoteException {
                throw new DeadObjectException();
            }

            public void response(String gwId, String devId, int type, int seq, int code, String data) throws RemoteException {
                throw new DeadObjectException();
            }

            public String getAppId() {
                return "dead";
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        AtomicBoolean registered = new AtomicBoolean();
        app.bindService(new Intent(app, GwTransferService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    ITransferServiceAidlInterface.Stub.asInterface(binder).registerCallback(dead);
                    registered.set(true);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.waitFor("the dead client registered", registered::get);
    }

    /** Waits for a row of the device list showing the status, and taps it. */
    private static DeviceActivity openGateway(MainActivity main, String status) throws InterruptedException {
        ListView list = main.findViewById(R.id.rsv_Device_list);
        AtomicReference<View> row = new AtomicReference<>();
        Host.waitFor(status, () -> {
            View decor = main.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.tv_device_status);
                if (text != null && text.getText().toString().equals(status)) row.set(list.getChildAt(i));
            }
            return row.get() != null;
        });
        int pos = list.getPositionForView(row.get());
        list.performItemClick(row.get(), pos, list.getItemIdAtPosition(pos));
        return Host.startNext(DeviceActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
