/*
 * Drives the temperature, humidity, cooking and time parameter screens under Robolectric against
 * the server Host.start returns. Each test opens a mode screen from the gateway screen prepared in
 * signIn, then its parameter screen, and enters values through picker dialogs. It saves them,
 * checks the server's controller objects by reflection, and reads them back from the next status
 * after the mode screen is restarted. Every activity is built through start, which records its
 * controller in started so close can destroy them newest first. The helpers nest: temp, integer
 * and fillTask call dialog and date, which call open to click a row and fetch the dialog's views,
 * while ctl, value and field read server state.
 */
package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tuya.smart.android.device.TuyaSmartDevice;
import com.tuya.smart.android.device.bean.GwWrapperBean;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.GwRecord;
import standin.StandInServer;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 12: the parameter screens of the four modes, their input dialogs, Config, and the
 * temperature tasks, against the stand-in gateway (cloud path).
 */
@RunWith(RobolectricTestRunner.class)
public class ParamsTest {
    /**
     * Controller indexes used by both mode(), which clicks the master row for 0 and slave row i -
     * 1 otherwise, and ctl(), so one constant names the same controller on screen and on the
     * server.
     */
    private static final int TEMP = 0, HUM = 1, COOK = 2, TIME = 3;
    /**
     * Every controller built by start, in build order, including screens already finished; close
     * walks it backwards so screens opened on top are destroyed before the ones beneath them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Gateway record that addGatewayFor returned for this test's account; signIn waits on its
     * online flag, SDK lookups use its gwId, and ctl reaches the controller list through its sim
     * field.
     */
    private GwRecord gw;
    /**
     * The gateway's controller screen, left resumed by signIn; mode() clicks in it and then pauses
     * and stops it.
     */
    private ActivityController<DeviceActivity> device;

    /** From the app's start: an account signed in, a gateway of its own, the device list loaded. */
    @Before
    public void signIn() throws Exception {
        StandInServer server = Host.start(false);
        // System.nanoTime keeps the address different for each test, so every test registers a new
        // account with a gateway of its own.
        String uid = Host.register("params" + System.nanoTime() + "@example.com", "secret12").getUid();
        gw = server.cloud().addGatewayFor(uid);
        // Waits until the server marks the gateway online before MainActivity is built, so the
        // list the app loads already includes it.
        Host.waitFor("gateway online", () -> gw.online);
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        // The SDK's cached gateway must exist and report cloud online before its row is clicked.
        Host.waitFor("gateway listed", () -> {
            GwWrapperBean g = TuyaSmartDevice.getInstance().getGw(gw.gwId);
            return g != null && g.isCloudOnline();
        });
        // The toast text is matched exactly, spelling included; waiting for it makes sure the
        // broker connection is up before the gateway screen opens.
        Host.waitFor("broker connection", () -> ShadowToast.showedToast("SeverConnectSuccess"));
        ListView gateways = (ListView) main.findViewById(R.id.rsv_Device_list);
        // A list that was never measured has no child views, so it is laid out first for
        // getChildAt to return a row.
        layout(gateways);
        gateways.performItemClick(gateways.getChildAt(1), 1, 0);
        // The intent MainActivity fired on the click becomes the gateway screen;
        // getNextStartedActivity also takes it off the queue.
        device = start(DeviceActivity.class, shadowOf(main).getNextStartedActivity());
        // Only the local reference is dropped; the list screen's controller stays in started and
        // is destroyed by close.
        main = null;
        DeviceActivity d = device.get();
        // lo_Master turns visible once the controller list has loaded; mode() clicks it or the
        // slave list below it.
        Host.waitFor("controller list", () -> d.findViewById(R.id.lo_Master).getVisibility() == View.VISIBLE);
    }

    /** MainActivity.onDestroy releases the SDK's device list and MQTT link for the next test. */
    @After
    public void close() {
        // Teardown runs newest first, the reverse of how the screens stacked, taking each
        // controller through pause, stop and destroy.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
    }

    @Test
    public void temperatureParamsShownSetAndSent() throws Exception {
        ActivityController<TempControlMode> mode = mode(TempControlMode.class, TEMP);
        SetTempParams p = params(mode, R.id.lo_TempControl_Set, SetTempParams.class);
        // Status arrives asynchronously, so the first value is awaited; once T1 shows 26.0 the
        // rest of the same status is asserted directly.
        Host.waitFor("current T1", () -> "26.0".equals(text(p, R.id.tv_Temp_T1)));
        assertEquals("24.0", text(p, R.id.tv_Temp_T2));
        assertEquals("0", text(p, R.id.tv_Temp_PT));
        assertEquals("0.0", text(p, R.id.tv_Temp_CA));
        assertEquals("0", text(p, R.id.tv_Task_Number));
        // Checked at the start; the click below unchecks it, and coolHeat 0 on the server later
        // pairs with the unchecked switch.
        assertTrue(((android.widget.Switch) p.findViewById(R.id.sw_Cool_Heat_Mode)).isChecked());

        p.findViewById(R.id.sw_Cool_Heat_Mode).performClick(); // cooling: PT is sent
        // temp() turns the whole and tenth pickers, so 30 and 5 enter 30.5; the screen always
        // shows one decimal, so 28 and 0 show 28.0.
        temp(p, R.id.lo_Temp_T1_Set, 30, 5);
        temp(p, R.id.lo_Temp_T2_Set, 28, 0);
        temp(p, R.id.lo_Temp_CA_Set, 1, 5);
        integer(p, R.id.lo_Temp_PT_Set, 3);
        assertEquals("30.5 28.0 1.5 3", text(p, R.id.tv_Temp_T1) + " " + text(p, R.id.tv_Temp_T2) + " "
                + text(p, R.id.tv_Temp_CA) + " " + text(p, R.id.tv_Temp_PT));

        p.findViewById(R.id.lo_TempParams_Config).performClick();
        Object c = ctl(TEMP);
        // The server stores temperatures in tenths: 30.5 becomes 305, 28.0 becomes 280 and CA 1.5
        // becomes 15, while PT 3 and coolHeat 0 stay whole.
        Host.waitFor("gateway T1", () -> field(c, "t1") == 305);
        assertEquals("280 15 3 0", field(c, "t2") + " " + field(c, "ca") + " " + field(c, "pt") + " " + field(c, "coolHeat"));

        // Here the screen is closed with its back button; the other modes' tests instead wait for
        // their screens to close after saving.
        p.findViewById(R.id.lo_TempParams_Back).performClick();
        assertTrue(p.isFinishing());
        // params() left the mode screen stopped; restart and resume bring it back to the front so
        // its set button opens a new parameter screen.
        mode.restart().resume();
        SetTempParams again = params(mode, R.id.lo_TempControl_Set, SetTempParams.class);
        // The new screen must show what the server now holds, so the values round-trip through the
        // next status, the unchecked switch included.
        Host.waitFor("next status", () -> "30.5".equals(text(again, R.id.tv_Temp_T1)));
        assertEquals("28.0 1.5 3", text(again, R.id.tv_Temp_T2) + " " + text(again, R.id.tv_Temp_CA) + " "
                + text(again, R.id.tv_Temp_PT));
        assertFalse(((android.widget.Switch) again.findViewById(R.id.sw_Cool_Heat_Mode)).isChecked());
    }

    @Test
    public void humidityParamsShownSetAndSent() throws Exception {
        ActivityController<HumidityControlMode> mode = mode(HumidityControlMode.class, HUM);
        SetHumParams p = params(mode, R.id.lo_HumControl_Set, SetHumParams.class);
        Host.waitFor("current H1", () -> "60".equals(text(p, R.id.tv_Hum_H1)));
        // Humidity values are whole numbers, shown without a decimal.
        assertEquals("40 0", text(p, R.id.tv_Hum_H2) + " " + text(p, R.id.tv_Hum_CA));

        integer(p, R.id.lo_Hum_H1_Set, 70);
        integer(p, R.id.lo_Hum_H2_Set, 45);
        // The CA dialog has a sign picker and a magnitude picker: sign value 1 with magnitude 3
        // yields -3, as asserted next.
        dialog(p, R.id.lo_Hum_CA_Set, R.id.btn_HumCAInput_Confirm, R.id.np_HumCA_Sign, 1, R.id.cy_Hum_CA_Input, 3);
        assertEquals("70 45 -3", text(p, R.id.tv_Hum_H1) + " " + text(p, R.id.tv_Hum_H2) + " " + text(p, R.id.tv_Hum_CA));

        // The id's spelling, Comfirm, is the one R declares.
        p.findViewById(R.id.lo_HumParams_Comfirm).performClick();
        Object c = ctl(HUM);
        // Humidity is not scaled: 70 on screen is 70 on the server, and humCa keeps its sign as
        // -3.
        Host.waitFor("gateway H1", () -> field(c, "h1") == 70);
        assertEquals("45 -3", field(c, "h2") + " " + field(c, "humCa"));
        // This screen finishes itself once the save succeeds, so the test waits for that instead
        // of pressing back.
        Host.waitFor("closed on success", p::isFinishing);

        mode.restart().resume();
        SetHumParams again = params(mode, R.id.lo_HumControl_Set, SetHumParams.class);
        Host.waitFor("next status", () -> "70".equals(text(again, R.id.tv_Hum_H1)));
        assertEquals("45 -3", text(again, R.id.tv_Hum_H2) + " " + text(again, R.id.tv_Hum_CA));
    }

    @Test
    public void cookingParamsShownSetAndSent() throws Exception {
        ActivityController<CookingMode> mode = mode(CookingMode.class, COOK);
        SetCookingParams p = params(mode, R.id.lo_Cook_Set, SetCookingParams.class);
        Host.waitFor("current TS", () -> "30".equals(text(p, R.id.tv_CookParams_TS)));
        assertEquals("110.0 100.0", text(p, R.id.tv_CookParams_AT) + " " + text(p, R.id.tv_CookParams_CT));

        // AT is entered as whole 120 and tenth 5, giving 120.5; CT as 95 and 0, giving 95.0. Both
        // dialogs share one confirm button and the same picker ids.
        dialog(p, R.id.lo_CookParams_AT_Set, R.id.btn_Cook_Input_Confirm, R.id.cv_Cook_Input_I, 120, R.id.cv_Cook_Input_D, 5);
        dialog(p, R.id.lo_CookParams_CT_Set, R.id.btn_Cook_Input_Confirm, R.id.cv_Cook_Input_I, 95, R.id.cv_Cook_Input_D, 0);
        integer(p, R.id.lo_CookParams_TS_Set, 45);
        assertEquals("120.5 95.0 45", text(p, R.id.tv_CookParams_AT) + " " + text(p, R.id.tv_CookParams_CT) + " "
                + text(p, R.id.tv_CookParams_TS));

        p.findViewById(R.id.lo_CookParams_Config).performClick();
        Object c = ctl(COOK);
        // AT and CT are stored in tenths, so 120.5 gives 1205 and 95.0 gives 950; TS stays whole
        // at 45.
        Host.waitFor("gateway AT", () -> field(c, "at") == 1205);
        assertEquals("950 45", field(c, "ct") + " " + field(c, "ts"));
        Host.waitFor("closed on success", p::isFinishing);

        mode.restart().resume();
        SetCookingParams again = params(mode, R.id.lo_Cook_Set, SetCookingParams.class);
        Host.waitFor("next status", () -> "120.5".equals(text(again, R.id.tv_CookParams_AT)));
        assertEquals("95.0 45", text(again, R.id.tv_CookParams_CT) + " " + text(again, R.id.tv_CookParams_TS));
    }

    @Test
    public void timeParamsSetAndSent() throws Exception {
        ActivityController<TimeControlMode> mode = mode(TimeControlMode.class, TIME);
        // The mode screen itself shows the countdown, zero padded as hours:minutes, before any
        // parameter screen opens.
        Host.waitFor("time shown", () -> "00:30".equals(text(mode.get(), R.id.tv_Time_CountDown)));
        SetTimeParams p = params(mode, R.id.lo_TimeControl_Set, SetTimeParams.class);
        Host.waitFor("current time", () -> "00:30".equals(text(p, R.id.tv_Time_CountDown_Input)));

        // Hour 1 and minute 15 show as 01:15.
        dialog(p, R.id.lo_Time_CountDown_Set, R.id.btn_TimeInput_Confirm, R.id.np_Hour_Input, 1, R.id.np_Minute_Input, 15);
        assertEquals("01:15", text(p, R.id.tv_Time_CountDown_Input));
        p.findViewById(R.id.lo_TimeSet_Config).performClick();
        Object c = ctl(TIME);
        // Hour and minute are separate server fields, awaited together in one condition.
        Host.waitFor("gateway time", () -> field(c, "hour") == 1 && field(c, "minute") == 15);
        Host.waitFor("closed on success", p::isFinishing);

        mode.restart().resume();
        // No parameter screen is reopened: the restarted mode screen's own countdown shows the new
        // time.
        Host.waitFor("next status", () -> "01:15".equals(text(mode.get(), R.id.tv_Time_CountDown)));
    }

    @Test
    public void tasksAddedEditedDeletedAndFollowed() throws Exception {
        ActivityController<TempControlMode> mode = mode(TempControlMode.class, TEMP);
        ImageView icon = (ImageView) mode.get().findViewById(R.id.iv_Temp_Image);
        // Before any task the mode screen shows the heating icon; image() compares the drawable's
        // resource id.
        Host.waitFor("heating by hand", () -> image(icon) == R.drawable.heating_on);
        SetTempParams p = params(mode, R.id.lo_TempControl_Set, SetTempParams.class);
        Host.waitFor("current T1", () -> "26.0".equals(text(p, R.id.tv_Temp_T1)));
        // Toggling the model button is what makes the later save send cMode 1 along with the task
        // list.
        p.findViewById(R.id.tb_TempControlModel).performClick();

        // The task list is started for its result; the same intent is passed back to receiveResult
        // when the list closes.
        ShadowActivity.IntentForResult open = open(p, R.id.lo_Task, TempTaskActivity.class);
        TempTaskActivity list = start(TempTaskActivity.class, open.intent).get();
        Calendar now = Calendar.getInstance();
        // PT 5, T1 20, T2 18, starting an hour ago and ending two hours ahead, so this task covers
        // the current time.
        addTask(list, 5, 20, 18, shift(now, -60), shift(now, 120));
        ListView rows = (ListView) list.findViewById(R.id.lv_TaskList);
        // The row shows the mode label, both temperatures with one decimal, and PT.
        assertEquals("Temperature|Cool 20.0 18.0 5", row(rows, 0, R.id.tv_TempControl_Model) + " "
                + row(rows, 0, R.id.tv_TempControl_T1) + " " + row(rows, 0, R.id.tv_TempControl_T2) + " "
                + row(rows, 0, R.id.tv_TempPT));

        // edited: T2 lowered
        layout(rows);
        // Clicking a row starts the add screen in edit mode, prefilled from that row.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(TempTaskAddActivity.class.getName(), edit.intent.getComponent().getClassName());
        TempTaskAddActivity e = start(TempTaskAddActivity.class, edit.intent).get();
        assertEquals("Edit Task 20.0 18.0 5", text(e, R.id.tv_Task_Title) + " " + text(e, R.id.tv_Task_T1) + " "
                + text(e, R.id.tv_Task_T2) + " " + text(e, R.id.tv_Task_TempPT));
        temp(e, R.id.lo_Task_T2_Set, 17, 0);
        e.findViewById(R.id.lo_TempTaskAdd_Config).performClick();
        // Controllers built separately do not pass results to each other, so the edit screen's
        // result code and intent are handed to the list by hand.
        shadowOf(list).receiveResult(edit.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        // Still one row: the edited task replaced the row clicked rather than being added.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("17.0", row(rows, 0, R.id.tv_TempControl_T2));

        // six more, in the days ahead: the seventh is refused
        for (int d = 1; d <= 6; d++) addTask(list, 0, 30, 28, shift(now, d * 1440), shift(now, d * 1440 + 60));
        // Each added task starts d days ahead and lasts an hour, so the list reaches 7 and none
        // overlaps the running task.
        assertEquals(7, rows.getAdapter().getCount());
        // With 7 tasks the back button refuses: the list stays open and the toast states the limit
        // of 6.
        list.findViewById(R.id.lo_TempTaskList_Back).performClick();
        assertFalse(list.isFinishing());
        assertEquals("The task number couldn't be more than 6", ShadowToast.getTextOfLatestToast());

        // swipe-deleted: the last row
        swipeDelete(rows, 6);
        // Deleting the last row brings the count to 6, and back now finishes the list.
        assertEquals(6, rows.getAdapter().getCount());
        list.findViewById(R.id.lo_TempTaskList_Back).performClick();
        assertTrue(list.isFinishing());
        // The list's result reaches the parameter screen, whose task counter then reads 6.
        shadowOf(p).receiveResult(open.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("6", text(p, R.id.tv_Task_Number));

        p.findViewById(R.id.lo_TempParams_Config).performClick();
        Object c = ctl(TEMP);
        // The save must carry cMode 1 and all 6 tasks; both are awaited in one condition.
        Host.waitFor("gateway tasks", () -> field(c, "cMode") == 1 && ((List<?>) value(c, "tasks")).size() == 6);
        p.findViewById(R.id.lo_TempParams_Back).performClick();
        mode.restart().resume();
        // The restarted mode screen follows the running task, a cooling task, so the icon turns to
        // cooling.
        Host.waitFor("cooling by the task", () -> image(icon) == R.drawable.cooling_on);

        // the next status lists the gateway's tasks, which the list screen shows again
        SetTempParams again = params(mode, R.id.lo_TempControl_Set, SetTempParams.class);
        // The new parameter screen learns the task count from the server's status, not from the
        // earlier list.
        Host.waitFor("gateway's tasks", () -> "6".equals(text(again, R.id.tv_Task_Number)));
        ShadowActivity.IntentForResult reopen = open(again, R.id.lo_Task, TempTaskActivity.class);
        TempTaskActivity shown = start(TempTaskActivity.class, reopen.intent).get();
        ListView back = (ListView) shown.findViewById(R.id.lv_TaskList);
        assertEquals(6, back.getAdapter().getCount());
        // rows still belongs to the first list screen; row() builds views straight from its
        // adapter, so its first row's times compare with the reopened list's, along with the
        // edited T2 of 17.0.
        assertEquals(row(rows, 0, R.id.tv_TempControl_StartTime) + " " + row(rows, 0, R.id.tv_TempControl_EndTime) + " 17.0",
                row(back, 0, R.id.tv_TempControl_StartTime) + " " + row(back, 0, R.id.tv_TempControl_EndTime) + " "
                        + row(back, 0, R.id.tv_TempControl_T2));

        // saved without the list returning: the gateway keeps its own tasks
        again.findViewById(R.id.sw_Cool_Heat_Mode).performClick();
        // Saving without visiting the list sends the new coolHeat and leaves the server's 6 tasks
        // in place.
        again.findViewById(R.id.lo_TempParams_Config).performClick();
        Host.waitFor("gateway cooling", () -> field(c, "coolHeat") == 0);
        assertEquals(6, ((List<?>) value(c, "tasks")).size());

        // the running task deleted: the temperature screen no longer follows it
        swipeDelete(back, 0);
        // Row 0, just removed, was the task running now; the list then closes with 5 tasks and
        // hands them to the parameter screen.
        shown.findViewById(R.id.lo_TempTaskList_Back).performClick();
        shadowOf(again).receiveResult(reopen.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        again.findViewById(R.id.lo_TempParams_Config).performClick();
        // The server ends up with the 5 tasks that all start a day or more ahead.
        Host.waitFor("gateway's five tasks", () -> ((List<?>) value(c, "tasks")).size() == 5);
        again.findViewById(R.id.lo_TempParams_Back).performClick();
        mode.restart().resume();
        // No task covers the current time any more, so the restarted mode screen shows the off
        // icon.
        Host.waitFor("off outside any task", () -> image(icon) == R.drawable.temp_off);

        // a list screen opened without the controller's tasks still takes a new one and returns it
        TempTaskActivity bare = start(TempTaskActivity.class, new Intent(again, TempTaskActivity.class)).get();
        // This intent carries no task extras, yet adding one task and going back still returns it.
        addTask(bare, 0, 30, 28, shift(now, 60), shift(now, 120));
        bare.findViewById(R.id.lo_TempTaskList_Back).performClick();
        // The result holds tasks as a string list under task_return; exactly one entry is
        // expected.
        assertEquals(1, shadowOf(bare).getResultIntent().getStringArrayListExtra("task_return").size());
    }

    @Test
    public void t2TooCloseToT1Refused() throws Exception {
        SetTempParams p = params(mode(TempControlMode.class, TEMP), R.id.lo_TempControl_Set, SetTempParams.class);
        Host.waitFor("current T1", () -> "26.0".equals(text(p, R.id.tv_Temp_T1)));
        // T2 25.6 is only 0.4 below T1 26.0, under the 0.5 degree gap the toast asks for.
        temp(p, R.id.lo_Temp_T2_Set, 25, 6);
        p.findViewById(R.id.lo_TempParams_Config).performClick();
        assertEquals("T1 must be 0.5 Celsius degree or 1 Fahrenheit degree higher(lower) than T2.",
                ShadowToast.getTextOfLatestToast());
        // After a second, the server's T2 is still 240, that is 24.0 in tenths, so nothing was
        // sent.
        Thread.sleep(1000);
        assertEquals(240, field(ctl(TEMP), "t2"));

        // a task's T2 likewise
        TempTaskActivity list = start(TempTaskActivity.class, open(p, R.id.lo_Task, TempTaskActivity.class).intent).get();
        // The add screen is opened from a list that itself came from the parameter screen.
        TempTaskAddActivity add = start(TempTaskAddActivity.class,
                open(list, R.id.lo_TempTaskList_Add, TempTaskAddActivity.class).intent).get();
        Calendar now = Calendar.getInstance();
        // A task with T1 20.0 and T2 19.8 has a gap of 0.2, so its save is refused too and the
        // screen stays open.
        fillTask(add, 0, 20, 19, 8, shift(now, 0), shift(now, 60));
        add.findViewById(R.id.lo_TempTaskAdd_Config).performClick();
        assertFalse(add.isFinishing());
        // The task screen's message words the rule differently from the parameter screen's, and
        // each is matched exactly.
        assertEquals("T1 must be 0.5 Celsius degree or 1 Fahrenheit degree higher or lower than T2.",
                ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** The mode screen of controller i (0 the master), opened from the gateway's controller list. */
    private <T extends Activity> ActivityController<T> mode(Class<T> screen, int i) throws Exception {
        DeviceActivity d = device.get();
        // Index 0 is the master row outside the slave list, so slave i sits at list position i -
        // 1; that click passes no child view.
        if (i == 0) d.findViewById(R.id.lo_Master).performClick();
        else ((ListView) d.findViewById(R.id.lv_SlaversList)).performItemClick(null, i - 1, 0);
        // The mode screen starts asynchronously; peek waits without taking the intent, which the
        // next line then takes.
        Host.waitFor("mode screen", () -> shadowOf(d).peekNextStartedActivity() != null);
        Intent intent = shadowOf(d).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The gateway screen is paused and stopped, as when the mode screen covers it.
        device.pause().stop();
        return start(screen, intent);
    }

    private <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume so it is ready for clicks.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        // Recording here is what lets close destroy every screen a test opened.
        started.add(c);
        return c;
    }

    /** The parameter screen the mode screen's set button opens; the mode screen stops under it. */
    private <T extends Activity> T params(ActivityController<?> mode, int set, Class<T> screen) {
        mode.get().findViewById(set).performClick();
        Intent next = shadowOf(mode.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The mode screen is stopped beneath the parameter screen; tests later bring it back with
        // restart().resume().
        mode.pause().stop();
        return start(screen, next).get();
    }

    /** The screen a click starts for its result. */
    private static ShadowActivity.IntentForResult open(Activity a, int click, Class<? extends Activity> screen) {
        a.findViewById(click).performClick();
        // The returned record keeps the request intent, which callers pass back to receiveResult.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        return r;
    }

    private void addTask(TempTaskActivity list, int pt, int t1, int t2, Calendar start, Calendar end) {
        ShadowActivity.IntentForResult add = open(list, R.id.lo_TempTaskList_Add, TempTaskAddActivity.class);
        TempTaskAddActivity a = start(TempTaskAddActivity.class, add.intent).get();
        // T2's tenth is 0 here, so every task added this way has whole-degree T1 and T2.
        fillTask(a, pt, t1, t2, 0, start, end);
        a.findViewById(R.id.lo_TempTaskAdd_Config).performClick();
        // Finishing shows the task passed the screen's checks; its result is then delivered to the
        // list by hand.
        assertTrue(a.isFinishing());
        shadowOf(list).receiveResult(add.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /** Cooling task: PT, T1 and T2 (whole degrees, T2 with a decimal), start and end picked. */
    private static void fillTask(TempTaskAddActivity a, int pt, int t1, int t2, int t2Tenth, Calendar start, Calendar end) {
        integer(a, R.id.lo_Task_TempPT_Set, pt);
        // T1 always gets tenth 0; only T2 takes a tenth.
        temp(a, R.id.lo_Task_T1_Set, t1, 0);
        temp(a, R.id.lo_Task_T2_Set, t2, t2Tenth);
        date(a, R.id.lo_TempTask_Start_Set, start);
        date(a, R.id.lo_TempTask_End_Set, end);
    }

    private static void temp(Activity a, int row, int whole, int tenth) {
        // The sign picker is set to 0 each time, and every temperature entered through here reads
        // back without a minus.
        dialog(a, row, R.id.btn_TempInput_Confirm, R.id.np_TempSign, 0, R.id.np_TempInput_I, whole, R.id.np_TempInput_D, tenth);
    }

    private static void integer(Activity a, int row, int n) {
        // Integers use one picker, so n is set directly.
        dialog(a, row, R.id.btn_Integer_Input_Confirm, R.id.cy_Integer_Input, n);
    }

    /** Opens the row's dialog, turns its pickers (id, value pairs) and confirms. */
    private static void dialog(Activity a, int row, int confirm, int... pickers) {
        View v = open(a, row);
        // Pickers come as id, value pairs; an odd count would throw once pickers[i + 1] runs past
        // the end.
        for (int i = 0; i < pickers.length; i += 2) ((NumberPicker) v.findViewById(pickers[i])).setValue(pickers[i + 1]);
        v.findViewById(confirm).performClick();
        // Idling the main looper runs what the confirm click posted, so the screen's text is
        // updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void date(Activity a, int row, Calendar c) {
        // Calendar.MONTH and DatePicker both count months from 0, so the fields pass straight
        // through.
        View v = open(a, row);
        ((DatePicker) v.findViewById(R.id.dp_DatePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = (TimePicker) v.findViewById(R.id.tp_TimePicker);
        // HOUR_OF_DAY gives 0 to 23, the range setHour takes.
        t.setHour(c.get(Calendar.HOUR_OF_DAY));
        t.setMinute(c.get(Calendar.MINUTE));
        v.findViewById(R.id.btn_DateChoose_Confirm).performClick();
        // Idling lets the confirm click's posted work finish before the next picker or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View open(Activity a, int row) {
        a.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is shown by a fragment transaction; executing pending transactions makes it
        // exist before getLatestDialog is read.
        a.getFragmentManager().executePendingTransactions();
        // Returning the decor view lets callers find the dialog's pickers and buttons by id.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static Calendar shift(Calendar c, int minutes) {
        // Cloning leaves the caller's calendar untouched, so many shifts from the same now stay
        // independent; shift(now, 1440) is exactly one day later.
        Calendar s = (Calendar) c.clone();
        s.add(Calendar.MINUTE, minutes);
        return s;
    }

    private static void layout(ListView list) {
        // A fixed 1080 by 4000 size makes the list create child views; getChildAt indexes those
        // children, which match adapter positions while the list sits at its top.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** Swipes row i open and presses its delete button. */
    private static void swipeDelete(ListView rows, int i) {
        layout(rows);
        ViewGroup row = (ViewGroup) rows.getChildAt(i);
        // Touch points are in the list's coordinates, at the row's vertical middle.
        int y = row.getTop() + row.getHeight() / 2;
        // A press at x 600, dragged left to 300 in two moves and lifted there, slides the row 300
        // pixels sideways.
        touch(rows, MotionEvent.ACTION_DOWN, 600, y);
        touch(rows, MotionEvent.ACTION_MOVE, 400, y);
        touch(rows, MotionEvent.ACTION_MOVE, 300, y);
        touch(rows, MotionEvent.ACTION_UP, 300, y);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
    }

    private static String row(ListView list, int i, int id) {
        // getView with no recycled view builds a fresh row from the adapter, so rows can be read
        // without layout and even after their screen has gone.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are 0; the event is recycled after dispatch,
        // returning it to the pool.
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(ImageView v) {
        // 0 stands for no image; otherwise the result is the resource id Robolectric recorded when
        // the drawable was loaded, comparable with R.drawable ids.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The stand-in gateway's controller i (0 master/temperature, 1 humidity, 2 cooking, 3 time). */
    private Object ctl(int i) {
        // The controllers live in a field named ctls, read by reflection and indexed by TEMP, HUM,
        // COOK or TIME.
        return ((List<?>) value(gw.sim, "ctls")).get(i);
    }

    private static Object value(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not at inherited fields.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError so callers, lambdas passed to waitFor
            // included, need not declare checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static int field(Object o, String name) {
        // The cast unboxes, so a field that is not an Integer fails with ClassCastException and a
        // null one with NullPointerException.
        return (Integer) value(o, name);
    }
}
