/*
 * Drives the app through Robolectric against a local gateway that is registered to a fresh account
 * and reached without its LAN side. The device list opens the gateway screen, and each controller
 * row opens its mode screen, whose readings, charts, toggles, mode hand-overs, countdowns and
 * alarm sounds are checked. The test changes the gateway's controllers by reflection on the
 * gateway's own executor. It then pumps the main looper with Host.waitFor until the screens catch
 * up. Reflection helpers at the end reach the private fields and methods of the app and the
 * gateway.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tuya.smart.android.device.bean.GwWrapperBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import standin.GwRecord;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issues 8 and 11 from the app's start over the cloud path: the gateway screen lists the master and
 * the slaves of the stand-in gateway and resyncs, each controller opens its mode screen, which shows
 * its live value and chart, follows on/off and mode changes, and runs the countdowns to their alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayScreensTest {
    static {
        // 30 stand-in minutes take 10 s.
        System.setProperty("standin.minuteMs", "333");
    }

    /**
     * Filled by the media player create listener and scanned by played(); the copy-on-write list
     * lets a scan run while new players are added.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Set once the account is registered; open() and rowOf() compare intents and list items
     * against its gwId.
     */
    private GwRecord gw;

    @Test
    public void gatewayScreenAndModeScreensRunAgainstTheGateway() throws Exception {
        // false keeps the server's LAN side off, so the app must reach the gateway over the cloud
        // and broker path.
        StandInServer server = Host.start(false);
        // Gives every data source a 600000 ms length and no preparation delay, so any sound the
        // app loads can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        gw = server.cloud().addGatewayFor(Host.register("screens@example.com", "secret12").getUid());
        Host.waitFor("gateway online", () -> gw.online);

        // The device list opens the gateway as MainActivity does.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView gateways = main.findViewById(R.id.rsv_Device_list);
        // A one-element array lets the lambda hand back the row it found.
        int[] row = {-1};
        Host.waitFor("gateway row", () -> (row[0] = rowOf(gateways)) >= 0);
        // The row is tapped only after the app's broker-connected toast, so the gateway screen
        // opens with a live connection.
        Host.waitFor("broker connection", () -> ShadowToast.showedToast("SeverConnectSuccess"));
        click(gateways, row[0]);
        // getNextStartedActivity consumes the intent, so each later call sees only newer starts.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<DeviceActivity> devCtl = Robolectric.buildActivity(DeviceActivity.class, open).setup();
        DeviceActivity dev = devCtl.get();
        ListView slaves = dev.findViewById(R.id.lv_SlaversList);
        // The gateway holds four controllers: index 0 is the master row and indexes 1 to 3 are the
        // three slave rows.
        Host.waitFor("device list", () -> dev.findViewById(R.id.lo_Master).getVisibility() == View.VISIBLE
                && slaves.getAdapter().getCount() == 3);

        // A pull and the refresh button resync the list with the gateway's controllers.
        List<Object> ctls = field(gw.sim, "ctls");
        // The fourth controller is kept so it can be put back after the pull.
        Object last = ctls.get(3);
        onGateway(() -> ctls.remove(last));
        SwipeRefreshLayout swipe = dev.findViewById(R.id.sr_Device_SwipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        Host.waitFor("list after pull", () -> slaves.getAdapter().getCount() == 2);
        onGateway(() -> ctls.add(last));
        dev.findViewById(R.id.lo_Device_Refresh).performClick();
        // The refresh button shows the spinner at once; the wait then needs both the restored
        // count of 3 and the spinner cleared.
        assertTrue(swipe.isRefreshing());
        Host.waitFor("list after refresh", () -> slaves.getAdapter().getCount() == 3 && !swipe.isRefreshing());

        // Tapping each controller opens the screen of its mode.
        Intent temp = open(dev, () -> dev.findViewById(R.id.lo_Master).performClick(), TempControlMode.class, 0, true, 1);
        Intent hum = open(dev, () -> click(slaves, 0), HumidityControlMode.class, 1, false, 1);
        Intent cook = open(dev, () -> click(slaves, 1), CookingMode.class, 2, false, 0);
        Intent time = open(dev, () -> click(slaves, 2), TimeControlMode.class, 3, false, 0);
        // The gateway screen is paused and stopped before the mode screens are built from the
        // saved intents.
        devCtl.pause().stop();

        // Temperature: the live reading and its chart; off reaches the gateway and the screen follows.
        ActivityController<TempControlMode> tc = Robolectric.buildActivity(TempControlMode.class, temp).setup();
        TextView tempValue = tc.get().findViewById(R.id.tv_Temperature);
        // A signed number with one decimal shows that a real reading replaced the placeholder.
        Host.waitFor("temperature", () -> tempValue.getText().toString().matches("-?\\d+\\.\\d"));
        // The gateway stores temp in tenths, e.g. 225 gives 22.5, and the screen must agree within
        // 1.0.
        assertEquals(this.<Integer>field(ctls.get(0), "temp") / 10.0, Double.parseDouble(tempValue.getText().toString()), 1.0);
        assertChartAt(tc.get(), R.id.yl_Temp_YLabels, Double.parseDouble(tempValue.getText().toString()));
        // The DP service, bound for this gateway, plots the same readings.
        ServiceController<DpIntentService> dp = Robolectric.buildService(DpIntentService.class,
                new Intent().putExtra("gwId", gw.gwId)).create().bind();
        Host.waitFor("plotted reading", () -> !dp.get().tempSeries.getXYMap().isEmpty());
        dp.destroy();
        ToggleButton tempOn = tc.get().findViewById(R.id.tb_TempControl_GlobalControl);
        assertTrue(tempOn.isChecked());
        tempOn.performClick();
        // The click must travel to the gateway, whose own on flag is polled, before the label is
        // checked.
        Host.waitFor("master off", () -> !this.<Boolean>field(ctls.get(0), "on"));
        assertEquals("OFF", text(tc.get(), R.id.tv_Temp_GlobalControl));
        close(tc);

        // Humidity: the live reading and chart; a mode change on the gateway switches the screen.
        ActivityController<HumidityControlMode> hc = Robolectric.buildActivity(HumidityControlMode.class, hum).setup();
        TextView humValue = hc.get().findViewById(R.id.tv_Humidity);
        Host.waitFor("humidity", () -> humValue.getText().toString().matches("\\d+\\.0"));
        // Humidity is whole numbers shown with ".0" and must match the gateway's hum within 2.
        assertEquals(this.<Integer>field(ctls.get(1), "hum"), Double.parseDouble(humValue.getText().toString()), 2.0);
        assertChartAt(hc.get(), R.id.yl_Hum_YLabels, Double.parseDouble(humValue.getText().toString()));
        Object humCtl = ctls.get(1);
        onGateway(() -> {
            // Mode 2 is the mode that open() mapped to CookingMode; pushing the new status from
            // the gateway thread lets the app learn of it as it would from the device.
            setField(humCtl, "mode", 2);
            call(gw.sim, "push", call(humCtl, "status"));
        });
        Intent switched = next(hc.get());
        assertEquals(CookingMode.class.getName(), switched.getComponent().getClassName());
        // The hand-over keeps the controller's devAdd, so the cooking screen addresses the same
        // controller.
        assertEquals(hum.getStringExtra("devAdd"), switched.getStringExtra("devAdd"));
        assertTrue(hc.get().isFinishing());
        close(hc);

        // Cooking: the live reading; on starts the cook, the alarm sounds above AT, the countdown
        // runs once CT is reached and the end sounds.
        Object cookCtl = ctls.get(2);
        // CT and AT are set before the cooking screen is built, so its first status already
        // carries them.
        onGateway(() -> {
            setField(cookCtl, "ct", 260);
            setField(cookCtl, "at", 250);
        });
        ActivityController<CookingMode> cc = Robolectric.buildActivity(CookingMode.class, cook).setup();
        TextView cookTemp = cc.get().findViewById(R.id.tv_Cook_Temp);
        // The label starts at "0"; any other text means a reading arrived.
        Host.waitFor("cooking temperature", () -> !cookTemp.getText().toString().equals("0"));
        assertEquals("22.0", cookTemp.getText().toString());
        assertChartAt(cc.get(), R.id.yl_Cooking_YLabels, 22.0);
        ((ToggleButton) cc.get().findViewById(R.id.tb_Cook_GlobalControl)).performClick();
        Host.waitFor("cook on", () -> this.<Boolean>field(cookCtl, "on"));
        Host.waitFor("cook alarm", () -> played(R.raw.alarm));
        Host.waitFor("cook countdown", () -> text(cc.get(), R.id.tv_Cook_Time).equals("00:15"));
        Host.waitFor("cook end", () -> played(R.raw.endcooking));
        // Once the cook ends, the toggle is back off without a tap.
        assertFalse(((ToggleButton) cc.get().findViewById(R.id.tb_Cook_GlobalControl)).isChecked());
        close(cc);

        // A temperature screen that finds its controller in time mode hands over and closes.
        ActivityController<TempControlMode> handover = Robolectric.buildActivity(TempControlMode.class, time).setup();
        assertEquals(TimeControlMode.class.getName(), next(handover.get()).getComponent().getClassName());
        assertTrue(handover.get().isFinishing());
        close(handover);

        // Time: on reaches the gateway, the countdown runs and time-up sounds.
        ActivityController<TimeControlMode> mc = Robolectric.buildActivity(TimeControlMode.class, time).setup();
        // With 333 ms per minute, as set in the static block, 00:30 runs down to 00:15 in about 5
        // s.
        Host.waitFor("time set", () -> text(mc.get(), R.id.tv_Time_CountDown).equals("00:30"));
        ToggleButton timeOn = mc.get().findViewById(R.id.tb_TimeControl_GlobalControl);
        timeOn.performClick();
        Host.waitFor("time on", () -> this.<Boolean>field(ctls.get(3), "on"));
        assertEquals("ON", text(mc.get(), R.id.tv_Time_GlobalControl));
        Host.waitFor("time countdown", () -> text(mc.get(), R.id.tv_Time_CountDown).equals("00:15"));
        Host.waitFor("time up", () -> played(R.raw.timeup));
        assertFalse(timeOn.isChecked());
        close(mc);
    }

    /** Taps a controller on the gateway screen and answers the mode screen it opens. */
    private Intent open(Activity dev, Runnable tap, Class<?> screen, int mode, boolean master, int status) throws Exception {
        tap.run();
        Intent i = next(dev);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        assertEquals(gw.gwId, i.getStringExtra("gwId"));
        // devAdd is the gwId hash as eight hex digits followed by mode + 1 as eight more, e.g.
        // mode 0 ends in "00000001".
        assertEquals(String.format("%08X%08X", gw.gwId.hashCode(), mode + 1), i.getStringExtra("devAdd"));
        // The default is the opposite of the expected value, so a missing extra fails.
        assertEquals(master, i.getBooleanExtra("isMaster", !master));
        assertEquals(status, i.getIntExtra("status", -1));
        return i;
    }

    private static Intent next(Activity a) throws InterruptedException {
        Intent[] i = {null};
        // Polls until an intent is started and consumes it.
        Host.waitFor("next screen", () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /** The chart's y range is padded around the readings plotted so far (here one or a few). */
    private void assertChartAt(Activity a, int yLabels, double value) throws Exception {
        Host.waitFor("chart", () -> {
            double[] r = field(a.findViewById(yLabels), "mYRange");
            // Indexes 2 and 3 of mYRange are compared as the low and high ends of the range; for a
            // reading of 22.0 the low end must lie in (-3, 2] and the high end in [52, 57).
            return r[2] <= value - 20 && r[2] > value - 25 && r[3] >= value + 30 && r[3] < value + 35;
        });
    }

    private boolean played(int raw) {
        for (ShadowMediaPlayer p : players) {
            // A player counts only while it is in STARTED with this raw resource.
            if (p.getSourceResId() == raw && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
        }
        return false;
    }

    private int rowOf(ListView list) {
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            // A row counts only if it is this gateway and reports it is cloud online, so -1 also
            // covers an offline gateway.
            if (item instanceof GwWrapperBean && ((GwWrapperBean) item).getGwId().equals(gw.gwId)
                    && ((GwWrapperBean) item).isCloudOnline()) return p;
        }
        return -1;
    }

    private static void click(ListView list, int position) {
        ListAdapter a = list.getAdapter();
        // A fresh row view is built from the adapter because performItemClick needs one and the
        // list may not have laid out its children.
        list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void close(ActivityController<?> c) {
        // Ends the screen in the order Android would before the next one is built.
        c.pause().stop().destroy();
    }

    /** Runs a change on the stand-in gateway's own thread, as the device would make it. */
    private void onGateway(Runnable change) throws Exception {
        // get() blocks until the change has run on the gateway's executor, so the next step sees
        // it; an exception in the change comes back wrapped in ExecutionException.
        this.<ExecutorService>field(gw.sim, "executor").submit(change).get();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object o, String name) {
        try {
            // Walks up the superclass chain until the field is found; at the top the
            // NoSuchFieldException is rethrown and wrapped.
            for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    // The cast is unchecked, so a wrong T fails only where the caller uses the
                    // value.
                    return (T) f.get(o);
                } catch (NoSuchFieldException e) {
                    if (c.getSuperclass() == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object o, String name, int value) {
        try {
            // Only fields declared on the object's own class are looked up, and only int values
            // are written.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object o, String name, Object... args) {
        try {
            for (Method m : o.getClass().getDeclaredMethods()) {
                // Matches on name and argument count only, taking the first declared method of the
                // object's own class that fits.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
            }
            // Thrown here so that a missing method ends in the same IllegalStateException as a
            // failed invoke.
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
