package com.caldato.inkbirdsmartcontroller.InputFragments;

import android.view.View;
import android.widget.NumberPicker;

import com.caldato.inkbirdsmartcontroller.HexUtil;
import com.caldato.inkbirdsmartcontroller.R;

/**
 * Countdown of the time settings (tv_Time_CountDown_Input), written as "HH:MM" (hours 0..255, one
 * byte on the wire), which SetTimeParams splits at the ':'.
 */
public class TimeInputFragment extends InputFragment {
    private NumberPicker hour, minute;

    public TimeInputFragment() {
        super(R.layout.fragment_time_input, R.id.btn_TimeInput_Confirm, R.id.btn_TimeInput_Cancel, R.id.tv_Time_CountDown_Input);
    }

    @Override
    void init(View v, String current) {
        String[] p = current.split(":");
        hour = picker(v, R.id.np_Hour_Input, 0, 255, (int) parse(p[0], 0));
        minute = picker(v, R.id.np_Minute_Input, 0, 59, p.length > 1 ? (int) parse(p[1], 0) : 0);
    }

    @Override
    String value() {
        return HexUtil.InputToString(hour.getValue()) + ":" + HexUtil.InputToString(minute.getValue());
    }
}
