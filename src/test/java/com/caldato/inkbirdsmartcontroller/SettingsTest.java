package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: the settings screen (unit, help, reset password) from the device list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * From the device list: settings show the unit; Fahrenheit chosen there is kept over a
     * restart of the app, and the next temperature screen, its parameter screen and a parameter
     * dialog use ℉ (values converted). Help opens the shipped page and its back closes it; reset
     * password opens its screen.
     */
    @Test
    public void settings() throws Exception {
        StandInServer server = Host.start(false);
        // addGatewayFor creates an active gateway owned by this uid, starts its sim and publishes
        // an "add" on the user topic, so the device list has a gateway to show.
        server.cloud().addGatewayFor(Host.register("unit@example.com", "secret12").getUid());
        MainActivity main = Host.startApp();
        SystemSettingsActivity settings = next(main, R.id.lo_Main_Setting, SystemSettingsActivity.class);
        TextView unit = settings.findViewById(R.id.tv_Temp_Unit);
        // Before any choice, the settings screen shows Celsius.
        assertEquals("Celsius", unit.getText().toString());

        HelpActivity help = next(settings, R.id.lo_Help, HelpActivity.class);
        assertEquals("file:///android_asset/help.html",
                shadowOf((WebView) help.findViewById(R.id.wv_Help)).getLastLoadedUrl());
        // Checks that the loaded URL points at a real asset that holds HTML, not just that a URL
        // was set.
        try (InputStream page = help.getAssets().open("help.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<html"));
        }
        help.findViewById(R.id.lo_Help_Back).performClick();
        assertTrue(help.isFinishing());
        assertNotNull(next(settings, R.id.tv_Setting_ResetPassword, ResetPassword.class)
                .findViewById(R.id.et_Reset_Email));

        // Opens the unit dialog, then waits until dialog() finds it, clicks Fahrenheit and waits
        // until no dialog with a view is left.
        settings.findViewById(R.id.lo_Unit_Select).performClick();
        Host.waitFor("unit dialog", () -> dialog(settings) != null);
        dialog(settings).getView().findViewById(R.id.tv_Unit_Fahrenheit).performClick();
        Host.waitFor("dialog closed", () -> dialog(settings) == null);
        settings.findViewById(R.id.lo_Settings_Back).performClick();
        assertTrue(settings.isFinishing());

        // A restart: the process's unit is gone, only the preferences remain.
        InkbirdSmartController.setUnit(null);
        main.finish();
        main = Host.startApp();
        // Because setUnit(null) cleared the value held in the process, ℉ here can only come from
        // what the settings screen stored.
        assertEquals("℉", InkbirdSmartController.getUnit());
        assertEquals("Fahrenheit", ((TextView) next(main, R.id.lo_Main_Setting, SystemSettingsActivity.class)
                .findViewById(R.id.tv_Temp_Unit)).getText().toString());

        DeviceActivity device = openGateway(main);
        // The controller row becomes visible only once the gateway has reported; clicking it
        // earlier would do nothing.
        Host.waitFor("controller list", () -> device.findViewById(R.id.lo_Master).getVisibility() == View.VISIBLE);
        device.findViewById(R.id.lo_Master).performClick();
        // Waits until the click has started an activity before taking it as the temperature
        // screen.
        Host.waitFor("temperature screen", () -> Host.peek() != null);
        TempControlMode temp = Host.startNext(TempControlMode.class);
        assertEquals("℉", text(temp, R.id.tv_Temp_Graph_Unit));
        // The reading shows "--" until the first value arrives, so the text can be parsed only
        // after this wait.
        Host.waitFor("a reading", () -> !text(temp, R.id.tv_Temperature).equals("--"));
        assertEquals("℉", text(temp, R.id.tv_Temp_TempUnit));
        // The stand-in's controller works in ℃ (about 22 to 30); shown in ℉.
        double shown = Double.parseDouble(text(temp, R.id.tv_Temperature));
        // 22 ℃ is 71.6 ℉ and 30 ℃ is 86 ℉, so a converted reading falls between 70 and 90, while
        // an unconverted one would not.
        assertTrue("reading " + shown, shown > 70 && shown < 90);

        temp.findViewById(R.id.lo_TempControl_Set).performClick();
        SetTempParams params = Host.startNext(SetTempParams.class);
        assertEquals("℉", text(params, R.id.tv_Temp_T1_Unit));
        // T1 of the controller is 26.0 ℃.
        Host.waitFor("parameters", () -> text(params, R.id.tv_Temp_T1).equals("78.8"));
        params.findViewById(R.id.lo_Temp_T1_Set).performClick();
        Host.waitFor("T1 dialog", () -> dialog(params) != null);
        View input = dialog(params).getView();
        assertEquals("℉", ((TextView) input.findViewById(R.id.tv_TempUnit)).getText().toString());
        assertEquals(78, ((NumberPicker) input.findViewById(R.id.np_TempInput_I)).getValue());
        assertEquals(248, ((NumberPicker) input.findViewById(R.id.np_TempInput_I)).getMaxValue());
    }
    /**
     * Clicks the view with id clicked in from, then returns the activity of class cls that the
     * click started.
     */
    private static <T extends Activity> T next(Activity from, int clicked, Class<T> cls) {
        from.findViewById(clicked).performClick();
        return Host.startNext(cls);
    }
    /**
     * Returns the DeviceActivity opened by clicking the first list row whose status starts with
     * "Status: Cloud OnLine".
     */
    private static DeviceActivity openGateway(MainActivity main) throws InterruptedException {
        ListView list = main.findViewById(R.id.rsv_Device_list);
        List<View> rows = new ArrayList<>();
        Host.waitFor("gateway online", () -> {
            // The condition runs on every poll, so rows found on an earlier try are dropped.
            rows.clear();
            // Lays out the activity so the ListView has child rows to inspect; only rows that are
            // laid out are checked.
            Host.layout(main);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView status = row.findViewById(R.id.tv_device_status);
                if (status != null && status.getText().toString().startsWith("Status: Cloud OnLine")) rows.add(row);
            }
            return !rows.isEmpty();
        });
        View row = rows.get(0);
        // Maps the child view back to its adapter position, because a child's index differs from
        // its position once the list has scrolled.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        return Host.startNext(DeviceActivity.class);
    }
    private static DialogFragment dialog(Activity a) {
        // Runs the fragment transactions a click has committed, so a dialog that was just shown or
        // dismissed is reflected before the search.
        a.getFragmentManager().executePendingTransactions();
        for (Fragment f : a.getFragmentManager().getFragments()) {
            // Returns the first added DialogFragment that has a view, or null; callers use this
            // both to wait for a dialog to open and to wait for it to close.
            if (f instanceof DialogFragment && f.isAdded() && f.getView() != null) return (DialogFragment) f;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
