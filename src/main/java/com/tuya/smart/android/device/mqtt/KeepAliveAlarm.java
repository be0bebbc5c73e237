/*
 * Sets a wake-up alarm that triggers an MQTT reconnect through MqttModel.connect. start registers
 * an AlarmReceiver for a custom action, builds the broadcast PendingIntent and sets the first
 * alarm 3000 ms ahead. schedule sets later alarms with the same PendingIntent, and stop cancels
 * the alarm and unregisters the receiver. start must run before schedule, since schedule uses the
 * PendingIntent that start creates.
 */
package com.tuya.smart.android.device.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.tuya.smart.android.device.model.MqttModel;

public class KeepAliveAlarm {
    final static String TAG = "KeepAliveAlarmggg";
    public final static String INTENT_ACTION_KEEP_ALIVE = "com.tuya.intent.action.KEEP_ALIVE";
    private volatile boolean hasStarted = false;
    private Context mContext;
    private PendingIntent pendingIntent;
    private BroadcastReceiver alarmReceiver;
    private MqttModel mMqttModel;

    public KeepAliveAlarm(Context context, MqttModel mqttModel) {
        mContext = context;
        mMqttModel = mqttModel;
        alarmReceiver = new AlarmReceiver();
    }

    public void start() {
        mContext.registerReceiver(this.alarmReceiver, new IntentFilter(INTENT_ACTION_KEEP_ALIVE));
        // Request code 0 and FLAG_UPDATE_CURRENT keep a single PendingIntent for this action, so
        // each schedule call replaces the previous alarm rather than adding another.
        pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(INTENT_ACTION_KEEP_ALIVE),
                PendingIntent.FLAG_UPDATE_CURRENT);

        schedule(3000L);

        this.hasStarted = true;
    }


    public void stop() {
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);

        Log.d(TAG, "Unregister alarmreceiver");

        // The receiver is unregistered only after start. An IllegalArgumentException for a
        // receiver that is not registered is ignored.
        if (hasStarted) {
            this.hasStarted = false;
            try {
                mContext.unregisterReceiver(this.alarmReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    public void schedule(long delayInMilliseconds) {
        long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
        Log.d(TAG, "Schedule next alarm at " + nextAlarmInMilliseconds);

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP uses wall-clock time and wakes the device if it is asleep. set fires once per
        // call.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
    }


    class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_ALARM_COUNT reads as -1 when absent and is only logged.
            int mPingsWithoutData = intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, -1);
            Log.d(TAG, "Ping " + mPingsWithoutData + " times.");
            Log.d(TAG, "Check time :" + System.currentTimeMillis());
            if (mMqttModel != null) {
                mMqttModel.connect();
            }
        }

    }
}
